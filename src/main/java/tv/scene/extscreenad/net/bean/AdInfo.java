/*
 * One entry of AdSourceDescription's ad list, with no checks or defaults beyond Java's 0 and null.
 */
package tv.scene.extscreenad.net.bean;

/**
 * One ad: its creative (an image or a video), its monitors and landing page, and where it sits.
 */
public class AdInfo {
    private int show_style;
    /**
     * Image and video are separate fields, and nothing here stops both, or neither, from being
     * set; the code that reads the ad decides which one it uses.
     */
    private NormalImageInfo image;
    private NormalVideoInfo video;
    private AdExt ext;
    /**
     * Separate from the response-wide AdSourceDescription.adControlBean; this class does not merge
     * the two.
     */
    private AdControlBean adcontrol;
    private String creative_id;
    private AdLocation ad_location;

    public int getShow_style() {
        return show_style;
    }

    public void setShow_style(int show_style) {
        this.show_style = show_style;
    }

    public NormalImageInfo getImage() {
        return image;
    }

    public void setImage(NormalImageInfo image) {
        this.image = image;
    }

    public NormalVideoInfo getVideo() {
        return video;
    }

    public void setVideo(NormalVideoInfo video) {
        this.video = video;
    }

    public AdExt getExt() {
        return ext;
    }

    public void setExt(AdExt ext) {
        this.ext = ext;
    }

    public AdControlBean getAdcontrol() {
        return adcontrol;
    }

    public void setAdcontrol(AdControlBean adcontrol) {
        this.adcontrol = adcontrol;
    }

    public String getCreative_id() {
        return creative_id;
    }

    public void setCreative_id(String creative_id) {
        this.creative_id = creative_id;
    }

    public AdLocation getAd_location() {
        return ad_location;
    }

    public void setAd_location(AdLocation ad_location) {
        this.ad_location = ad_location;
    }
}
