package tv.scene.extscreenad.net.bean;

/**
 * Where an ad image sits in its container (1-9) and its offsets, in design pixels.
 */
public class AdLocation {
    private int location;
    private int offset_x;
    private int offset_y;

    public int getLocation() {
        return location;
    }

    public void setLocation(int location) {
        this.location = location;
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
}
