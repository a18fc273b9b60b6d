/*
 * Collects the caller's request settings in one mutable object that the SDK reads while loading
 * and showing an ad. LoadCallback checks getPowerOnAdPath: a non-empty path sends the response to
 * PowerOnAd, and any other slot goes through VideoPreloader to a NormalAdImpl. AdBaseView reads
 * rules and the two margins to place its countdown, and passes the slot to the countdown builder
 * and to AdJumpClickHandler. Both classes keep the slot by reference, so a later change is seen by
 * any later read.
 */
package tv.scene.extscreenad.opensdk;

import android.graphics.Bitmap;

import tv.scene.extscreenad.net.bean.PointInfo;
import tv.scene.extscreenad.opensdk.core.player.media.AbsMedia;

/**
 * What the caller asks an ad for: the slot (code id), how many ads, the video it plays and how the
 * ad is to be shown. Sizes are pixels, text sizes sp, colours ARGB; 0 means the SDK's default.
 */
public class AdSlot {
    /**
     * Stored as given; a null code id is not rejected here.
     */
    private String codeId;
    /**
     * Defaults to 1 rather than 0; no bound is enforced here, so 0 or a negative count is stored
     * as given.
     */
    private int adCount = 1;
    /**
     * Null or empty means a normal ad; LoadCallback tests this field with TextUtils.isEmpty, so an
     * empty string counts as unset.
     */
    private String powerOnAdPath;
    private boolean useVideoServerResource;
    /**
     * Defaults to true, unlike the other boolean fields, which start false.
     */
    private boolean display = true;
    private boolean mute;
    private int playerType;
    private AbsMedia media;
    private int playView;
    private int playTimeoutSeconds;
    private int imgAcceptedWidth;
    private int imgAcceptedHeight;
    private Bitmap.Config bitmapOptionsInPreferredConfig;
    private int countDownTextSize;
    private int countDownTextColor;
    private int countDownTextBackGroundColor;
    private int topOrBottomMargin;
    private int leftOrRightMargin;
    private int rules;
    private PointInfo pointInfo;
    private String extPackageName;
    /**
     * Like key, the tag array is stored and returned as the same object, not a copy.
     */
    private String[] tag;
    private String[] key;
    private int type;
    private String mediaId;
    /**
     * Text, not a number: nothing here checks that it parses.
     */
    private String playProgress;
    /**
     * Stored as given; nothing here restricts it to the three listed values.
     */
    private String adCreativesProtocol;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    /**
     * Where a power-on (boot) ad's video is to be saved, e.g. /sdcard/ad/boot.mp4.
     */
    public String getPowerOnAdPath() {
        return powerOnAdPath;
    }

    public void setPowerOnAdPath(String powerOnAdPath) {
        this.powerOnAdPath = powerOnAdPath;
    }

    public boolean isUseVideoServerResource() {
        return useVideoServerResource;
    }

    public void setUseVideoServerResource(boolean useVideoServerResource) {
        this.useVideoServerResource = useVideoServerResource;
    }

    /**
     * False loads and counts the ad without showing it.
     */
    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /**
     * The caller's own player for video ads, or null for the SDK's.
     */
    public AbsMedia getMedia() {
        return media;
    }

    public void setMedia(AbsMedia media) {
        this.media = media;
    }

    /**
     * 1002 plays video ads without a SurfaceView.
     */
    public int getPlayView() {
        return playView;
    }

    public void setPlayView(int playView) {
        this.playView = playView;
    }

    public int getPlayTimeoutSeconds() {
        return playTimeoutSeconds;
    }

    public void setPlayTimeoutSeconds(int playTimeoutSeconds) {
        this.playTimeoutSeconds = playTimeoutSeconds;
    }

    public int getImgAcceptedWidth() {
        return imgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return imgAcceptedHeight;
    }

    /**
     * Width and height can be set only together; there is no setter for either one alone.
     */
    public void setImgAcceptedSize(int width, int height) {
        this.imgAcceptedWidth = width;
        this.imgAcceptedHeight = height;
    }

    public Bitmap.Config getBitmapOptionsInPreferredConfig() {
        return bitmapOptionsInPreferredConfig;
    }

    public void setBitmapOptionsInPreferredConfig(Bitmap.Config bitmapOptionsInPreferredConfig) {
        this.bitmapOptionsInPreferredConfig = bitmapOptionsInPreferredConfig;
    }

    public int getCountDownTextSize() {
        return countDownTextSize;
    }

    public void setCountDownTextSize(int countDownTextSize) {
        this.countDownTextSize = countDownTextSize;
    }

    public int getCountDownTextColor() {
        return countDownTextColor;
    }

    public void setCountDownTextColor(int countDownTextColor) {
        this.countDownTextColor = countDownTextColor;
    }

    public int getCountDownTextBackGroundColor() {
        return countDownTextBackGroundColor;
    }

    public void setCountDownTextBackGroundColor(int countDownTextBackGroundColor) {
        this.countDownTextBackGroundColor = countDownTextBackGroundColor;
    }

    public int getTopOrBottomMargin() {
        return topOrBottomMargin;
    }

    /**
     * AdBaseView applies this value to both the top and the bottom margin of the countdown, and
     * leftOrRightMargin to both its left and right margins.
     */
    public void setTopOrBottomMargin(int topOrBottomMargin) {
        this.topOrBottomMargin = topOrBottomMargin;
    }

    public int getLeftOrRightMargin() {
        return leftOrRightMargin;
    }

    public void setLeftOrRightMargin(int leftOrRightMargin) {
        this.leftOrRightMargin = leftOrRightMargin;
    }

    /**
     * The countdown's corner: 0 top-right, 1 top-left, 2 bottom-right, 3 bottom-left.
     */
    public int getRules() {
        return rules;
    }

    /**
     * AdBaseView tests only two things: 1 or 3 means left, and 2 or more means bottom. Any other
     * value falls back to right and top. For example, 5 gives bottom-right and -1 gives top-right.
     */
    public void setRules(int rules) {
        this.rules = rules;
    }

    public PointInfo getPointInfo() {
        return pointInfo;
    }

    public void setPointInfo(PointInfo pointInfo) {
        this.pointInfo = pointInfo;
    }

    public String getExtPackageName() {
        return extPackageName;
    }

    public void setExtPackageName(String extPackageName) {
        this.extPackageName = extPackageName;
    }

    public String[] getTag() {
        return tag;
    }

    public void setTag(String[] tag) {
        this.tag = tag;
    }

    public String[] getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    /**
     * Key and type are set only together; type has no setter of its own, so changing the type
     * means passing the key again.
     */
    public void setKey(String[] key, int type) {
        this.key = key;
        this.type = type;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * The caller's play position in seconds, as text.
     */
    public String getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(String playProgress) {
        this.playProgress = playProgress;
    }

    /**
     * The creative protocols the caller accepts: "https", "http" or "all".
     */
    public String getAdCreativesProtocol() {
        return adCreativesProtocol;
    }

    public void setAdCreativesProtocol(String adCreativesProtocol) {
        this.adCreativesProtocol = adCreativesProtocol;
    }
}
