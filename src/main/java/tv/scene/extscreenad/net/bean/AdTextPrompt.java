/*
 * Holds the settings for one text prompt listed in the response's ad_text_prompt; it only stores
 * them. The margin and padding arrays follow the side order given in the class comment. This class
 * neither checks their length nor fills in missing sides.
 */
package tv.scene.extscreenad.net.bean;

/**
 * A text shown with an ad: its look, location 1-6 and whether it is laid out beside the ad
 * (view_location 1) or over it (2); margin and padding are left, top, right, bottom.
 */
public class AdTextPrompt {
    private String text;
    private String text_color;
    private String background_color;
    private int text_size;
    /**
     * The 1-6 range is not checked here; any int is stored as given.
     */
    private int location;
    private int view_location;
    private int width;
    private int height;
    /**
     * Shared, not copied: setMargin and setPadding store the caller's array itself, and the
     * getters return that same array. Changing an array after setting it therefore changes this
     * prompt too.
     */
    private int[] margin;
    private int[] padding;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText_color() {
        return text_color;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public int getText_size() {
        return text_size;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public int getView_location() {
        return view_location;
    }

    public void setView_location(int view_location) {
        this.view_location = view_location;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int[] getMargin() {
        return margin;
    }

    public void setMargin(int[] margin) {
        this.margin = margin;
    }

    public int[] getPadding() {
        return padding;
    }

    public void setPadding(int[] padding) {
        this.padding = padding;
    }
}
