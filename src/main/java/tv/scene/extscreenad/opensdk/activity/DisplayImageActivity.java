package tv.scene.extscreenad.opensdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import tv.scene.extscreenad.loader.download.DownloadManager;
import tv.scene.extscreenad.loader.download.ImageDownloadListener;
import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;
import tv.scene.extscreenad.opensdk.image.HashUtil;

/**
 * An ad's landing page that is an image (ldp_type 1): the image at the ext's ldp, full screen,
 * downloaded into the image cache of the ad's code id (extra adid). Back leaves it.
 */
public class DisplayImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        AdExt adExt = (AdExt) getIntent().getSerializableExtra("adext");
        String url = adExt.getDp().getLdp();
        DownloadManager.getInstance(this).downloadImage(url, CacheFileUtil.getCacheDir(this, getIntent().getStringExtra("adid")),
                HashUtil.md5(url), Bitmap.Config.ARGB_8888, new ImageDownloadListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        AdLog.d("landing image failed: " + e);
                        finish();
                    }
                });
    }
}
