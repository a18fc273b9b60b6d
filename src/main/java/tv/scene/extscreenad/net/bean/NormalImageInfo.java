/*
 * Describes an image creative of an AdInfo, with no logic; w and h default to 0 and dynamicImage
 * to false until set.
 */
package tv.scene.extscreenad.net.bean;

/**
 * An ad image (a GIF when dynamicImage), its size in design pixels and how long it shows, in
 * seconds.
 */
public class NormalImageInfo {
    private String url;
    private String md5;
    private int w;
    private int h;
    /**
     * Whole seconds as an int, so a fractional length cannot be stored.
     */
    private int duration;
    private boolean dynamicImage;
    /**
     * An ext for the image itself, separate from AdInfo.ext; nothing here ties the two together.
     */
    private AdExt adExt;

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

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isDynamicImage() {
        return dynamicImage;
    }

    public void setDynamicImage(boolean dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    public AdExt getAdExt() {
        return adExt;
    }

    public void setAdExt(AdExt adExt) {
        this.adExt = adExt;
    }
}
