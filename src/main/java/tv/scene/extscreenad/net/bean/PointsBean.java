package tv.scene.extscreenad.net.bean;

import java.util.ArrayList;

/**
 * The point server's answer: the points of the host's video at which ads show.
 */
public class PointsBean {
    public int code;
    public String message;
    public ArrayList<PointInfo> data;
}
