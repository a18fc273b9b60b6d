/*
 * Plays the ad's videos in order in one player, taken from the slot or picked by device model and
 * slot settings. The player reports back through IApplyMedia callbacks. onStartPlay tracks
 * exposure and applies each item's ext, and onPlayComplete moves to the next index, loops, or
 * completes and releases. Errors and timeouts report to the listener and tear playback down. The
 * reported position adds up the durations of the videos already played.
 */
package tv.scene.extscreenad.opensdk.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import tv.scene.extscreenad.net.bean.NormalVideoInfo;
import tv.scene.extscreenad.opensdk.core.player.media.AbsMedia;
import tv.scene.extscreenad.opensdk.core.player.media.IApplyMedia;
import tv.scene.extscreenad.opensdk.core.player.media.MediaPlayerView;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.ConfigManager;

/**
 * 视频广告
 */

public class VideoAdView extends AdBaseView implements IApplyMedia {

    private int currentIndex = 0;
    private AbsMedia player;

    public VideoAdView(Context context) {
        super(context);
    }

    @Override
    public int getCurrentPosition() {
        return currentIndex;
    }

    @Override
    protected boolean isInteractive() {
        return true;
    }

    /**
     * The device model is read from config. A failure while reading it is logged, and the model
     * stays empty, so no model-based choice applies. A media view supplied by the slot always
     * wins. Three models get a non-surface MediaPlayerView, and otherwise a surface is used unless
     * the slot's play view is 1002. The timeout is applied only when it is positive.
     */
    protected AbsMedia getMediaView() {
        String model = "";
        try {
            model = ConfigManager.getInstance(appContext).getString("deviceModel", "");
            AdLog.log("device Model:" + model);
            // these models are forced onto player type 1 unless type 2 was requested
            if (!TextUtils.isEmpty(model)) {
                if (model.equals("CH-XCH96B-DTV-00-ICNTV")
                        || model.equals("CH-ZH99B-DTV-00-WASU")
                        || model.equals("TCL-CN-T972-D10")
                        || model.equals("TCL-CN-RT95-E5700A-UDM")
                        || model.equals("CH-ZLH85Gi-DTV-00-MG")) {

                    if (adSlot.getPlayerType() != 2) {
                        adSlot.setPlayerType(1);
                    }
                }
            }
        } catch (Exception e) {
            AdLog.log("initPlayer e:" + e);
        }
        AbsMedia playerView = null;
        if (adSlot.getMedia() != null) {
            playerView = adSlot.getMedia();
        } else if (!TextUtils.isEmpty(model) && (model.equals("TCL-CN-V811-X8S")
                || model.equals("KONKA Android TV V350") || model.equals("NMHZX1"))) {
            playerView = new MediaPlayerView(getContext(), false);
        } else {
            boolean isSurface = adSlot.getPlayView() != 1002;
            playerView = new MediaPlayerView(getContext(), isSurface);
        }
        if (adSlot.getPlayTimeoutSeconds() > 0) {
            playerView.setTimeOut(adSlot.getPlayTimeoutSeconds());
        }
        return playerView;
    }

    @Override
    protected void initPlayer() {
        player = getMediaView();
        // apply registers this view for the player's callbacks. A slot that is not displayed never
        // reaches show's playback, so exposure for the first item is recorded here with no
        // container.
        if (adSlot.isMute()) {
            player.setVolume(0, 0);
        }
        player.apply(this);
        this.addView(player, new ViewGroup.LayoutParams(-1, -1));
        if (!adSlot.isDisplay()) {
            trackExposure(currentIndex, null);
        }
    }

    @Override
    protected int getPlayPositionWithTotal() {
        //获取当前播放的时间
        int current = player.getCurrentPosition() / 1000;
        for (int i = currentIndex - 1; i >= 0; i--) {
            current += adInfos.get(i).getVideo().getDuration();
        }
        AdLog.log("播放中: " + current);
        return current;
    }

    private void resetIndex() {
        currentIndex = 0;
    }

    @Override
    public void onPlayComplete() {
        AdLog.log("视频播放完成");
        if (adInfos == null) return;
        // After the last video, playback loops for loop_play or ad styles 8, 11 and 12. Otherwise
        // it completes and releases.
        if (currentIndex == adInfos.size() - 1) {
            if (controlBean != null
                    && (controlBean.isLoop_play()
                    || getAdStyle() == 8
                    || getAdStyle() == 12
                    || getAdStyle() == 11)) {
                resetIndex();
                playCurrentVideo();
            } else {
                if (adListener != null) {
                    adListener.onComplete(this);
                }
                release();
            }
        } else {
            // Before the last item, the next index is played directly.
            currentIndex++;
            playCurrentVideo();
        }
    }

    @Override
    public void onPlayError(int errorCode, int extra) {
        AdLog.log(errorCode + " , " + extra + "  " + adSlot.getPlayerType());
        String model = ConfigManager.getInstance(appContext).getString("deviceModel", "");
        int playerType = adSlot.getPlayerType();
        // With a listener set, the player is released and dropped before the error is reported.
        if (adListener != null) {
            player.release();
            player = null;
            // the timer reads the player's position: it stops with the player
            super.hide();
            adListener.onError(errorCode, "video play error, extra:" + extra);
        }
    }

    private void playCurrentVideo() {
        NormalVideoInfo video = adInfos.get(currentIndex).getVideo();
        // An item with no video or an empty URL starts nothing.
        if (video != null && !TextUtils.isEmpty(video.getUrl())) {
            String url = video.getUrl();

            // A control volume of 0 mutes the player before each start, on top of the slot-level
            // mute set in initPlayer.
            if (controlBean != null && controlBean.getVolume() == 0)
                player.setVolume(0, 0);
            // Returning to index 0 on a loop schedules the check again. The timer starts first, so
            // that a start that fails at once stops it in onPlayError.
            if (currentIndex == 0) {
                startTimer(500);
            }
            player.playStart(url);
        }
    }

    @Override
    public void onStartPlay() {
        // Runs as each video starts, so ext and exposure follow currentIndex. Exceptions thrown by
        // the listener's onStart are swallowed.
        prepare();
        applyExt(adInfos.get(currentIndex).getExt());
        trackExposure(currentIndex,parentContainer);
        try {
            if (adListener != null) {
                adListener.onStart(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTimeOut() {
        if (adListener != null) {
            adListener.onTimeout();
        }
        release();
    }

    @Override
    public void release() {
        // The player is released and detached, but the field still holds it afterwards.
        super.release();
        if (player != null) {
            player.release();
            removeView(player);
        }
    }

    @Override
    protected void hide() {
        super.hide();
        setAdVisible(false);
    }

    @Override
    public void pause() {
        if (player != null) player.pausePlay();
    }

    @Override
    public void show(ViewGroup parent) {
        // A slot that is not displayed returns before super.show. Without ad infos, the base show
        // runs but nothing is added or played.
        if (!adSlot.isDisplay()) return;
        super.show(parent);
        if (adInfos == null) return;
        parent.addView(wrapWithPrompts(this), new ViewGroup.LayoutParams(-1, -1));
        playCurrentVideo();
    }

    @Override
    public void resume() {
        if (player != null) {
            player.resumePlay();
        }
    }

    /**
     * Each item's own video duration is returned. The index must be within adInfos.
     */
    @Override
    protected int getAdDuration(int index) {
        return adInfos.get(index).getVideo().getDuration();
    }
}
