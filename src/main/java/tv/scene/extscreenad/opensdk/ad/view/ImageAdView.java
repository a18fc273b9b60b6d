/*
 * Shows a single image ad, either static or animated, inside the parent container. Sizes and
 * offsets given on a 1920×1080 layout are scaled to the device and to the parent's share of that
 * layout. show builds the image view and wraps it with any text prompts. It then adds the ad to
 * the parent and loads the picture asynchronously; the load callbacks report onStart or onError.
 * onResize rebuilds the children through show with relayoutPending set, so the ad is not added to
 * the parent a second time and the timer and exposure are not restarted. Completion notifies the
 * listener and posts release, which recycles the bitmap and empties both this view and the parent.
 */
package tv.scene.extscreenad.opensdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import tv.scene.extscreenad.net.bean.AdFlag;
import tv.scene.extscreenad.net.bean.AdLocation;
import tv.scene.extscreenad.net.bean.AdTextPrompt;
import tv.scene.extscreenad.net.bean.NormalImageInfo;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.adapi.view.DynamicImageView;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.DeviceInfo;
import tv.scene.extscreenad.opensdk.image.ImageLoader;

/**
 * 图片广告
 */
public class ImageAdView extends AdBaseView {

    private ImageView imageView;
    private DynamicImageView dynamicView;
    private NormalImageInfo imageInfo;
    private ImageLoader imageLoader;
    /**
     * True only while onResize is re-running show. show then skips adding this view to the parent
     * and skips starting the timer and exposure tracking, and clears the flag when it ends.
     */
    private boolean relayoutPending = false;

    public ImageAdView(Context context) {
        super(context);
    }

    @Override
    protected boolean isInteractive() {
        return false;
    }

    @Override
    protected void initPlayer() {

    }

    /**
     * Gives the parent's height as a fraction of a 1080-pixel layout times the device width scale,
     * rounded half-up to two decimals. With scale 1.0 and a parent 540 pixels tall the result is
     * 0.50. Without a parent container the result is 1.
     */
    private double getParentHeightPercent() {
        double heightPercent = 1;
        if (parentContainer != null) {
            heightPercent = parentContainer.getHeight() / (DeviceInfo.getWidthScale(context) * 1080.0);
            BigDecimal b = new BigDecimal(heightPercent);
            heightPercent = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return heightPercent;
    }

    /**
     * Gives the parent's width as a fraction of a 1920-pixel layout, scaled and rounded the same
     * way. With scale 1.0 and a 960-pixel-wide parent the result is 0.50, which toScaledWidth and
     * toScaledHeight both multiply in.
     */
    private double getParentWidthPercent() {
        double widthPercent = 1;
        if (parentContainer != null) {
            widthPercent = parentContainer.getWidth() / (DeviceInfo.getWidthScale(context) * 1920.0);
            BigDecimal b = new BigDecimal(widthPercent);
            widthPercent = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return widthPercent;
    }

    /**
     * The listener is told first. release is posted rather than called directly, so it runs after
     * getPlayPositionWithTotal has returned its value.
     */
    private void onPlayFinished() {
        if (adListener != null) {
            adListener.onComplete(this);
        }
        post(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
    }

    @Override
    protected int getPlayPositionWithTotal() {
        int position = super.getPlayPositionWithTotal();
        AdLog.log(position + "   " + imageInfo.getDuration());
        // Completion fires when the reported position equals the image duration. For example, a
        // duration of 5 fires on the tick that returns 5.
        if (position == imageInfo.getDuration()) {
            onPlayFinished();
        }
        return position;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    protected int getAdDuration(int index) {
        return 0;
    }


    @Override
    public void release() {
        super.release();
        if (imageView != null) {
            Drawable d = imageView.getDrawable();
            if (d != null && d instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                if (bmp != null) {
                    bmp.recycle();
                }
            }
            imageView.setImageBitmap(null);
            if (d != null) {
                d.setCallback(null);
            }
            imageView = null;
        }
        if (dynamicView != null) {
            dynamicView = null;
        }

        setOnClickListener(null);
        removeAllViews();
        if (parentContainer != null) {
            parentContainer.removeAllViews();
        }
    }

    /**
     * Multiplies by the device width scale and by the parent width fraction, then truncates. With
     * scale 1.0 and fraction 0.5, 400 becomes 200. Without a context the value passes through
     * unchanged.
     */
    private int toScaledWidth(int number) {
        if (context == null) return number;
        return (int) ((double) number * DeviceInfo.getWidthScale(context) * getParentWidthPercent());
    }

    /**
     * Uses the device height scale but the parent width fraction, then truncates toward zero.
     */
    private int toScaledHeight(int number) {
        if (context == null) return number;
        return (int) ((double) number * DeviceInfo.getHeightScale(context) * getParentWidthPercent());
    }

    @Override
    public void show(ViewGroup parent) {
        // Only the first ad info is shown. Prompts are computed before the views are built,
        // because the views are wrapped with them.
        super.show(parent);
        imageLoader = new ImageLoader(getContext(), adSlot, false);
        imageInfo = adInfos.get(0).getImage();
        List<AdTextPrompt> adTextPrompt = getTextPrompt();
        applyExt(imageInfo.getAdExt());
        if (adInfos.get(0).getImage().isDynamicImage()) {
            dynamicView = new DynamicImageView(getContext());
            dynamicView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            dynamicView.setId(viewId);
            dynamicView.setScaleType(ImageView.ScaleType.FIT_XY);
            dynamicView.setLayoutParams(createLayoutParams(adSlot, imageInfo));
            View view = wrapWithPrompts(dynamicView, adTextPrompt);
            view.setId(viewId);
            // wrapWithPrompts may return the image view itself or a wrapper. The image view keeps
            // the params already set on it. A wrapper gets wrap-content params positioned by the
            // ad location instead.
            if (view instanceof DynamicImageView) {
                addView(view);
            } else {
                addView(view, createDefaultLayoutParams(imageInfo));
            }
            // Only the animated branch makes this view focusable and clickable.
            setFocusable(true);
            setClickable(true);
        } else {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setId(viewId);
            imageView.setLayoutParams(createLayoutParams(adSlot, imageInfo));

            View view = wrapWithPrompts(imageView, adTextPrompt);
            view.setId(viewId);
            if (view instanceof ImageView) {
                addView(view);
            } else {
                addView(view, createDefaultLayoutParams(imageInfo));
            }
        }
        if (!relayoutPending) {
            parent.addView(this, new ViewGroup.LayoutParams(-1, -1));
        }
        if (imageInfo.isDynamicImage()) {
            imageLoader.loadGif(imageInfo.getUrl(), imageInfo.getMd5(), new ImageLoader.FileCallback() {
                @Override
                public void onSuccess(String path) {
                    // The load can finish after release(), which dropped the view.
                    if (released) {
                        return;
                    }
                    dynamicView.setSource(path);
                    // When the ad flag carries an image, the ad is made visible and resized to the
                    // parent fractions once the picture is in.
                    if (sourceDescription.getAdFlag() != null && !TextUtils.isEmpty(sourceDescription.getAdFlag().getImage())) {
                        relayout();
                    }
                    if (adListener != null) {
                        // onStart is reported only after a successful load, with a null argument.
                        adListener.onStart(null);
                    }
                }

                @Override
                public void onError(int code, String error) {
                    AdLog.log("AIAdView play Error " + code + "  , " + error);
                    if (adListener != null) {
                        adListener.onError(code, error);
                    }

                }
            });
        } else {
            imageLoader.loadBitmap(imageInfo.getUrl(), imageInfo.getMd5(), new ImageLoader.BitmapCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (released) {
                        return;
                    }
                    // imageView is set only in the static branch of show, which is the branch that
                    // uses this callback.
                    imageView.setImageBitmap(bitmap);
                    if (sourceDescription.getAdFlag() != null && !TextUtils.isEmpty(sourceDescription.getAdFlag().getImage())) {
                        relayout();
                    }
                    if (adListener != null) {
                        adListener.onStart(null);
                    }
                }

                @Override
                public void onError(int code, String error) {
                    AdLog.log("AIAdView play Error " + code + "  , " + error);
                    if (adListener != null) {
                        adListener.onError(code, error);
                    }
                }
            });
        }
        // A first show starts the timer at 1000 and records exposure against the parent. A resize
        // pass skips both, then clears the flag.
        if (!relayoutPending) {
            startTimer(1000);
            trackExposure(0, parentContainer);
        }
        relayoutPending = false;
    }

    @Override
    public void onResize(float widthScale, float heightScale) {
        removeAllViews();
        relayoutPending = true;
        show(parentContainer);
    }

    private void relayout() {
        setAdVisible(true);
        applySize((float) getParentWidthPercent(), (float) getParentHeightPercent());
    }

    /**
     * An image ad cannot be paused, so pausing releases it fully.
     */
    @Override
    public void pause() {
        super.pause();
        release();
    }

    /**
     * A slot's accepted size is used as raw pixels and is not positioned when both width and
     * height are nonzero. Otherwise the image's own size is scaled and positioned when both are
     * nonzero. If neither applies, the view matches the parent.
     */
    private RelativeLayout.LayoutParams createLayoutParams(AdSlot adSlot, NormalImageInfo imageInfo) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        if (adSlot.getImgAcceptedHeight() != 0 && adSlot.getImgAcceptedWidth() != 0) {
            //根据自定义的大小来显示
            layoutParams.width = adSlot.getImgAcceptedWidth();
            layoutParams.height = adSlot.getImgAcceptedHeight();
        } else {
            //auto
            if (imageInfo != null && imageInfo.getW() != 0 && imageInfo.getH() != 0) {
                layoutParams.width = toScaledWidth(imageInfo.getW());
                layoutParams.height = toScaledHeight(imageInfo.getH());
                layoutParams = applyLocation(layoutParams, adInfos.get(0).getAd_location());
            }
        }
        return layoutParams;
    }

    /**
     * The wrapper wraps its content. It is positioned by the ad location only when the image
     * reports both a width and a height.
     */
    private RelativeLayout.LayoutParams createDefaultLayoutParams(NormalImageInfo imageInfo) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        if (imageInfo != null && imageInfo.getW() != 0 && imageInfo.getH() != 0) {
            layoutParams = applyLocation(layoutParams, adInfos.get(0).getAd_location());
        }
        return layoutParams;
    }

    private RelativeLayout.LayoutParams applyLocation(RelativeLayout.LayoutParams layoutParams, AdLocation location) {
        if (layoutParams == null) return null;
        // ALIGN_LEFT / ALIGN_RIGHT without an anchor fall back to the parent
        layoutParams.alignWithParent = true;
        // A null location leaves loc at -1. No case matches, so no rule or margin is added.
        int loc = -1;
        if (location != null) {
            loc = location.getLocation();
        }
        AdLog.log("loc:" + loc);
        // Offsets are scaled and applied as a margin on the edge being aligned to. For example,
        // location 2 with offset_x 40 and offset_y 20, at scale and fraction 1, gives a top margin
        // of 20 and a right margin of 40.
        int x = location != null ? toScaledWidth(location.getOffset_x()) : 0;
        int y = location != null ? toScaledHeight(location.getOffset_y()) : 0;
        switch (loc) {
            // Codes 1 to 4 are the corners, in the order top-left, top-right, bottom-left,
            // bottom-right. Codes 5 and 6 are the top and bottom centres, 7 and 8 are the left and
            // right vertical centres, and 9 is the dead centre with no offset. Any other code adds
            // no rule.
            case 1:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.setMargins(x, y, 0, 0);
                break;
            case 2:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
                layoutParams.setMargins(0, y, x, 0);
                break;
            case 3:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.setMargins(x, 0, 0, y);
                break;
            case 4:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
                layoutParams.setMargins(0, 0, x, y);
                break;
            case 5:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, y, 0, 0);
                break;
            case 6:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.setMargins(0, 0, 0, y);
                break;
            case 7:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.setMargins(x, 0, 0, 0);
                break;
            case 8:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.setMargins(0, 0, x, 0);
                break;
            case 9:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        }
        return layoutParams;
    }

    @Override
    public List<AdTextPrompt> getTextPrompt() {
        // The ad-flag prompt, when it has text, comes first. It is followed by copies of the
        // source's own prompts, so the order here is the order passed to wrapWithPrompts.
        List<AdTextPrompt> result = new ArrayList<>();
        AdFlag flag = sourceDescription.getAdFlag();
        if (flag != null) {
            String text = flag.getText();
            if (!TextUtils.isEmpty(text)) {
                AdTextPrompt prompt = new AdTextPrompt();
                prompt.setText(text);
                prompt.setText_color(flag.getText_color());
                prompt.setBackground_color(flag.getBackground_color());
                // The flag text size is first divided by scaledDensity, then width-scaled. For
                // example, 36 with scaledDensity 2 gives 18 before scaling.
                prompt.setText_size(
                        toScaledWidth((int) ((float) flag.getText_size() / getResources().getDisplayMetrics().scaledDensity)));
                prompt.setView_location(2);
                // Flag locations 1 to 4 map to prompt locations 1, 3, 4 and 6. Each puts its
                // offsets as margins on the matching corner's edges. Other flag locations set
                // neither location nor margin.
                switch (flag.getLocation()) {
                    case 1:
                        prompt.setLocation(1);
                        prompt.setMargin(
                                new int[]{toScaledWidth(flag.getOffset_x()), toScaledHeight(flag.getOffset_y()), 0, 0});
                        break;
                    case 2:
                        prompt.setLocation(3);
                        prompt.setMargin(
                                new int[]{0, toScaledHeight(flag.getOffset_y()), toScaledWidth(flag.getOffset_x()), 0});
                        break;
                    case 3:
                        prompt.setLocation(4);
                        prompt.setMargin(
                                new int[]{toScaledWidth(flag.getOffset_x()), 0, 0, toScaledHeight(flag.getOffset_y())});
                        break;
                    case 4:
                        prompt.setLocation(6);
                        prompt.setMargin(
                                new int[]{0, 0, toScaledWidth(flag.getOffset_x()), toScaledHeight(flag.getOffset_y())});
                        break;
                }
                // The flag prompt's padding of 8 is not scaled, unlike the paddings copied below.
                prompt.setPadding(new int[]{8, 8, 8, 8});
                result.add(prompt);
            }
        }
        List<AdTextPrompt> list = sourceDescription.getAd_text_prompt();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AdTextPrompt obj = list.get(i);
                // Each source prompt is copied into a new object rather than changed in place.
                // Horizontal values are scaled by width and vertical values by height. Margin and
                // padding arrays are read as left, top, right, bottom and must have at least four
                // entries.
                AdTextPrompt prompt = new AdTextPrompt();
                prompt.setText(obj.getText());
                prompt.setText_color(obj.getText_color());
                prompt.setLocation(obj.getLocation());
                prompt.setView_location(obj.getView_location());
                prompt.setBackground_color(obj.getBackground_color());
                prompt.setText_size(toScaledWidth(obj.getText_size()));
                int[] padding = obj.getPadding();
                int[] margin = obj.getMargin();
                prompt.setWidth(toScaledWidth(obj.getWidth()));
                prompt.setHeight(toScaledHeight(obj.getHeight()));
                if (margin != null) {
                    prompt.setMargin(new int[]{toScaledWidth(margin[0]), toScaledHeight(margin[1]), toScaledWidth(margin[2]), toScaledHeight(margin[3])});
                }
                if (padding != null) {
                    prompt.setPadding(new int[]{toScaledWidth(padding[0]), toScaledHeight(padding[1]), toScaledWidth(padding[2]), toScaledHeight(padding[3])});
                }
                result.add(prompt);
            }
        }
        return result;
    }
}
