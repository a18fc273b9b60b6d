package tv.scene.extscreenad.net.bean;

import java.io.Serializable;

/**
 * A URL to send when the ad has played t seconds.
 */
public class AdTm implements Serializable {
    private int t;
    private String url;

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
