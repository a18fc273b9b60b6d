package tv.scene.extscreenad.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An ad's tracking and landing page: click URLs (cm), monitor URLs sent at exposure (pm), URLs
 * sent at given seconds (tm), and the landing page (dp). It travels in Intent extras.
 */
public class AdExt implements Serializable {
    private List<String> cm;
    private List<String> pm;
    private List<AdTm> tm;
    private AdDpInfo dp;

    public List<String> getCm() {
        return cm;
    }

    public void setCm(List<String> cm) {
        this.cm = cm;
    }

    public List<String> getPm() {
        return pm;
    }

    public void setPm(List<String> pm) {
        this.pm = pm;
    }

    public List<AdTm> getTm() {
        return tm;
    }

    public void setTm(List<AdTm> tm) {
        this.tm = tm;
    }

    public AdDpInfo getDp() {
        return dp;
    }

    public void setDp(AdDpInfo dp) {
        this.dp = dp;
    }
}
