/*
 * Handles a gated ad click in two steps. It first sends the click tracking URLs from AdExt through
 * UrlExposureReporter. It then opens a landing activity chosen by the dp type: 1 for image, 2 for
 * video, 3 for a web page. An optional ClickCallback is told before the launch. hasJumpTarget
 * applies the same condition that decides whether navigation is attempted.
 */
package tv.scene.extscreenad.opensdk.adapi.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import tv.scene.extscreenad.net.bean.AdDpInfo;
import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.activity.DisplayImageActivity;
import tv.scene.extscreenad.opensdk.activity.DisplayVideoActivity;
import tv.scene.extscreenad.opensdk.activity.WebViewAdActivity;
import tv.scene.extscreenad.opensdk.exposure.tracking.UrlExposureReporter;
import tv.scene.extscreenad.opensdk.image.AdLog;

/**
 * 点击跳转处理
 */
public class AdJumpClickHandler extends AdClickHandler {

    private Context context;
    private AdExt adExt;
    private String codeId;
    private AdSlot adSlot;
    private ClickCallback clickCallback;
    private UrlExposureReporter clickReporter;
    public AdJumpClickHandler(Context context, AdExt adExt, AdSlot adSlot) {
        this.context = context;
        this.adExt = adExt;
        // adSlot must not be null, because getCodeId is called on it here.
        this.codeId = adSlot.getCodeId();
        this.adSlot = adSlot;
        this.clickReporter = new UrlExposureReporter();
    }

    private void reportClickUrls() {
        List<String> clickUrls = adExt.getCm();
        clickReporter.reportUrls(clickUrls);
    }
    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void handleClick(View view) {
        if (adExt == null) {
            return;
        }
        // Tracking is sent before navigation and outside the try block, so it happens even if a
        // launch throws. Launch exceptions are caught and only logged.
        reportClickUrls();
        try {
            AdLog.debug( "will handle junp into");
            jumpByDpType(view);
        } catch (Exception e) {
            AdLog.debug( "click happen exception:" + e);
        }
    }

    private void jumpByDpType(View view) {
        if (adExt == null) {
            return;
        }
        AdDpInfo dp = adExt.getDp();
        if (dp == null) {
            return;
        }

        // ldp_type ‌ 1：为   图片，2：为 视频，3：为  网站    （1  2需要解析的类型从 ext里面  ，3 url外面有）
        if (dp.getLdp_type() > 0) {
            // The callback fires for any positive type. That includes values outside 1 to 3, which
            // launch nothing, and type 3 with an empty URL.
            if (null != clickCallback) {
                clickCallback.onClick(view);
            }
            AdLog.debug( "the dp type==>" + dp.getLdp_type());
            switch (dp.getLdp_type()) {
                case 1:
                    Intent intent = new Intent(context, DisplayImageActivity.class);
                    intent.putExtra("adid", codeId);
                    // Passing AdExt as an extra requires it to be Serializable or Parcelable. The
                    // receiving activity reads it back under the key "adext".
                    intent.putExtra("adext", adExt);
                    context.startActivity(intent);
                    break;
                case 2:
                    Intent videoIntent = new Intent(context, DisplayVideoActivity.class);
                    videoIntent.putExtra("adid", codeId);
                    videoIntent.putExtra("adext", adExt);
                    if (this.adSlot != null) {
                        // The video flag is added only when a slot exists; otherwise the receiving
                        // activity gets no value for that key.
                        videoIntent.putExtra("useVideoServerResource", this.adSlot.isUseVideoServerResource());
                    }
                    context.startActivity(videoIntent);
                    break;
                case 3:
                    // Type 3 uses the ldp URL directly. When it is empty no activity opens, though
                    // the callback has already run.
                    if (!TextUtils.isEmpty(dp.getLdp())) {
                        Intent it = new Intent(context, WebViewAdActivity.class);
                        it.putExtra("url", dp.getLdp());
                        AdLog.debug( "the url=" + dp.getLdp());
                        context.startActivity(it);
                    }
                    break;
            }
        } else {
            AdLog.debug( "the dp info is null ,dong junp");
        }
    }
    public boolean hasJumpTarget() {
        // True when adExt and dp both exist and the type is positive. For example, type 4 returns
        // true even though jumpByDpType opens nothing for it.
        return !(this.adExt == null || this.adExt.getDp() == null) && this.adExt.getDp().getLdp_type() > 0;
    }
}
