package tv.scene.extscreenad.opensdk.check;

/**
 * What a safety check found when an ad was exposed; its type goes out with the uploaded event.
 */
public class ValidExceptionInfo {
    public static final int SIMULATOR = 1;
    public static final int XPOSED = 2;
    public static final int AD_PARENT_SIZE = 3;
    public static final int AD_PARENT_COVER = 4;

    private final int abnormalType;

    public ValidExceptionInfo(int abnormalType) {
        this.abnormalType = abnormalType;
    }

    public int getAbnormalType() {
        return abnormalType;
    }
}
