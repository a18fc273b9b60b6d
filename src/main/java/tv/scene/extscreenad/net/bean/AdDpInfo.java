package tv.scene.extscreenad.net.bean;

import java.io.Serializable;

/**
 * An ad's landing page: ldp_type 1 an image, 2 a video, 3 the web page at ldp.
 */
public class AdDpInfo implements Serializable {
    private int ldp_type;
    private String ldp;

    public int getLdp_type() {
        return ldp_type;
    }

    public void setLdp_type(int ldp_type) {
        this.ldp_type = ldp_type;
    }

    public String getLdp() {
        return ldp;
    }

    public void setLdp(String ldp) {
        this.ldp = ldp;
    }
}
