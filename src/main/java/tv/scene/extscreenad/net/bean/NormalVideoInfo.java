/*
 * Describes the video creative of an AdInfo; it stores the server's values, with duration 0 and
 * the strings null until set.
 */
package tv.scene.extscreenad.net.bean;

/**
 * An ad video and its length in seconds.
 */
public class NormalVideoInfo {
    private String url;
    private String md5;
    /**
     * Kept as a single string, just as it was set; no parsing happens here.
     */
    private String mimes;
    private int duration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMimes() {
        return mimes;
    }

    public void setMimes(String mimes) {
        this.mimes = mimes;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
