package tv.scene.extscreenad.opensdk.basecallback;

import android.view.View;

import tv.scene.extscreenad.opensdk.INormAd;

/**
 * What the caller hears of an ad: loaded, started, completed, timed out, or an error code.
 */
public interface IAdListener {
    void onError(int code, String msg);

    void onLoadAd(INormAd ad);

    void onStart(View view);

    void onComplete(View view);

    void onTimeout();
}
