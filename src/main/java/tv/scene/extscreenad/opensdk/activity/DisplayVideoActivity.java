package tv.scene.extscreenad.opensdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import tv.scene.extscreenad.loader.download.DownloadListener;
import tv.scene.extscreenad.loader.download.DownloadManager;
import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.opensdk.core.player.media.IApplyMedia;
import tv.scene.extscreenad.opensdk.core.player.media.MediaPlayerView;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;
import tv.scene.extscreenad.opensdk.image.HashUtil;

/**
 * An ad's landing page that is a video (ldp_type 2): the video at the ext's ldp, full screen. With
 * useVideoServerResource it plays from the server; else from a copy in the video cache of the
 * ad's code id (extra adid), downloaded first when missing. It closes when the video ends or
 * fails.
 */
public class DisplayVideoActivity extends Activity implements IApplyMedia {
    private MediaPlayerView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new MediaPlayerView(this, true);
        player.apply(this);
        setContentView(player);
        AdExt adExt = (AdExt) getIntent().getSerializableExtra("adext");
        String url = adExt.getDp().getLdp();
        String codeId = getIntent().getStringExtra("adid");
        String cached = CacheFileUtil.getCachedVideoPath(this, HashUtil.md5(url), codeId);
        if (getIntent().getBooleanExtra("useVideoServerResource", false)) {
            player.playStart(url);
        } else if (!TextUtils.isEmpty(cached)) {
            player.playStart(cached);
        } else {
            DownloadManager.getInstance(this).download(url, CacheFileUtil.getVideoCacheDir(this, codeId), HashUtil.md5(url),
                    new DownloadListener() {
                        @Override
                        public void onSuccess(String filePath) {
                            if (!isDestroyed()) {
                                player.playStart(filePath);
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            AdLog.d("landing video failed: " + e);
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public void onPlayComplete() {
        finish();
    }

    @Override
    public void onPlayError(int what, int extra) {
        finish();
    }

    @Override
    public void onStartPlay() {
    }

    @Override
    public void onTimeOut() {
        finish();
    }
}
