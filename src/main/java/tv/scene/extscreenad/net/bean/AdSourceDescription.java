/*
 * Holds one ad response as LoadCallback receives it in onSuccess. When the slot has a power-on
 * path, LoadCallback passes this object to PowerOnAd; otherwise it passes it to VideoPreloader and
 * then to NormalAdImpl. Apart from its fields, it does no work of its own.
 */
package tv.scene.extscreenad.net.bean;

import java.util.List;

/**
 * The ad server's answer to an ad request: its code, the ads and how to show them.
 */
public class AdSourceDescription {
    private int code;
    private String message;
    private String adId;
    private String req_id;
    /**
     * Null until set; nothing here replaces null with an empty list, so a reader has to handle
     * both null and an empty list.
     */
    private List<AdInfo> adInfos;
    /**
     * The ad control and flag for the whole response; each AdInfo may also carry its own
     * adcontrol.
     */
    private AdControlBean adControlBean;
    private AdFlag adFlag;
    private List<AdTextPrompt> ad_text_prompt;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public List<AdInfo> getAdInfos() {
        return adInfos;
    }

    public void setAdInfos(List<AdInfo> adInfos) {
        this.adInfos = adInfos;
    }

    public AdControlBean getAdControlBean() {
        return adControlBean;
    }

    public void setAdControlBean(AdControlBean adControlBean) {
        this.adControlBean = adControlBean;
    }

    public AdFlag getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(AdFlag adFlag) {
        this.adFlag = adFlag;
    }

    public List<AdTextPrompt> getAd_text_prompt() {
        return ad_text_prompt;
    }

    public void setAd_text_prompt(List<AdTextPrompt> ad_text_prompt) {
        this.ad_text_prompt = ad_text_prompt;
    }
}
