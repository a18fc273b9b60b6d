/*
 * Holds an ad's flag badge settings, carried by AdSourceDescription; it stores values and checks
 * none of them. AdBaseView reads two of them. A non-empty image makes show() build an AdFlagView
 * badge over the ad. A non-empty text is the string by which showTextFlag finds the matching text
 * prompt views to show or hide.
 */
package tv.scene.extscreenad.net.bean;

/**
 * The corner badge that marks an ad: a text (colours as hex without '#') or an image named by its
 * md5; location 1-4 is top-left, top-right, bottom-left, bottom-right.
 */
public class AdFlag {
    /**
     * Also the key for showTextFlag: every TextPromptView whose text equals this string, anywhere
     * in the ad view's tree, is shown or hidden with the flag.
     */
    private String text;
    private String text_color;
    private String background_color;
    private int text_size;
    private int offset_x;
    private int offset_y;
    private int location;
    private int width;
    private int height;
    /**
     * When non-empty, AdBaseView.show builds the image badge from this flag; when null or empty,
     * show builds no badge.
     */
    private String image;
    private String image_md5;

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

    public int getOffset_x() {
        return offset_x;
    }

    public void setOffset_x(int offset_x) {
        this.offset_x = offset_x;
    }

    public int getOffset_y() {
        return offset_y;
    }

    public void setOffset_y(int offset_y) {
        this.offset_y = offset_y;
    }

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_md5() {
        return image_md5;
    }

    public void setImage_md5(String image_md5) {
        this.image_md5 = image_md5;
    }
}
