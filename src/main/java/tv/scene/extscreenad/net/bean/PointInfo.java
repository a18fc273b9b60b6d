/*
 * Holds one ad point from the point server's list; AdSlot can carry one through setPointInfo. It
 * only stores values.
 */
package tv.scene.extscreenad.net.bean;

/**
 * A point of the host's video (point_time, in seconds) at which a point ad shows.
 */
public class PointInfo {
    /**
     * Whole seconds into the host's video; 0 is both the default and a valid start-of-video point,
     * so an unset value cannot be told apart here.
     */
    private int point_time;
    private String ad_id;
    private String v_id;
    private String h_id;
    private String tag_id;

    public int getPoint_time() {
        return point_time;
    }

    public void setPoint_time(int point_time) {
        this.point_time = point_time;
    }

    public String getAd_id() {
        return ad_id;
    }

    public void setAd_id(String ad_id) {
        this.ad_id = ad_id;
    }

    public String getV_id() {
        return v_id;
    }

    public void setV_id(String v_id) {
        this.v_id = v_id;
    }

    public String getH_id() {
        return h_id;
    }

    public void setH_id(String h_id) {
        this.h_id = h_id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }
}
