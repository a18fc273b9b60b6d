/*
 * Sends ad exposure URLs through the AdRequester singleton. Monitor URLs are sent at once, one
 * request per non-empty entry. Timed URLs are posted to a lazily created Handler and sent after a
 * delay of each entry's time in seconds.
 */
package tv.scene.extscreenad.opensdk.exposure.tracking;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;

import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.net.bean.AdTm;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.request.config.AdRequester;

public class UrlExposureReporter {

    /**
     * Created on the first timed report and reused afterwards; the no-argument Handler binds to
     * the calling thread's Looper, so that first call must come from a Looper thread.
     */
    private Handler handler = null;

    /**
     * 上报系统的URL 不包括监测
     *
     */
    public void reportTracking(AdExt adExt) {
        // Sends only the timed list, tm; the immediate pm list is left for reportMonitors.
        if (adExt == null)
            return;
        //时间段上报监测
        reportTimedUrls(adExt.getTm());
    }

    /**
     * 上报 URL监测
     *
     */
    public void reportMonitors(AdExt adExt) {
        if (adExt == null)
            return;
        reportUrls(adExt.getPm());
    }

    /**
     * 具有时间段的URL上报
     *
     */
    public void reportTimedUrls(List<AdTm> tmList) {
        if (tmList == null) {
            return;
        }

        for (AdTm item : tmList) {
            if (item == null || TextUtils.isEmpty(item.getUrl())) {
                AdLog.d("the item url is null");
            } else {
                AdLog.d("center exposure url=" + item.getUrl());
                // Created inside the loop so that a list with no usable URLs never creates a
                // Handler.
                if (handler == null) {
                    handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            sendUrl((String) msg.obj);
                        }
                    };
                }

                Message msg = Message.obtain();
                msg.obj = item.getUrl();
                // Each entry's time in seconds becomes the delay in milliseconds. Example: t = 15
                // posts the send 15000 ms later.
                handler.sendMessageDelayed(msg, item.getT() * 1000);
            }
        }

    }

    /**
     * URL列表立即上报
     *
     */
    public void reportUrls(List<String> urls) {
        if (urls == null) {
            return;
        }
        for (String s : urls) {
            if (TextUtils.isEmpty(s)) {
                AdLog.d("the item url is null");
            } else {
                AdLog.d(" exposure url=" + s);
                sendUrl(s);
            }
        }
    }

    /**
     * sendUrl is the single path that hands a URL to AdRequester; both the immediate and the
     * delayed sends end here.
     */
    protected void sendUrl(String url) {
        AdRequester.getInstance().reportExposure(url);
    }
}
