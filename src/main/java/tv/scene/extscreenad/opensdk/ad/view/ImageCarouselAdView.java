/*
 * Shows a sequence of image ads, static or animated, one at a time. setupContent creates the
 * loader and the first display view from the first ad. show() adds this view to the container,
 * loads the current image and starts the base timer. The base play position is compared with the
 * summed durations up to the current image; when reached, the view advances, loops, stays or
 * completes and hides. The position field is shared by these steps and by the asynchronous load
 * callbacks.
 */
package tv.scene.extscreenad.opensdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.scene.extscreenad.net.bean.AdExt;
import tv.scene.extscreenad.net.bean.NormalImageInfo;
import tv.scene.extscreenad.opensdk.AdSlot;
import tv.scene.extscreenad.opensdk.adapi.view.DynamicImageView;
import tv.scene.extscreenad.opensdk.adapi.view.StaticImageView;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.DeviceInfo;
import tv.scene.extscreenad.opensdk.image.ImageLoader;

public class ImageCarouselAdView extends AdBaseView {
    private ImageView imageView;
    private ImageLoader imageLoader;
    /**
     * Index into adInfos of the image on screen; it advances one step at a time and returns to 0
     * when play loops.
     */
    private int position = 0;
    /**
     * Created only when an animated image has to be shown; it can exist beside the static
     * imageView, and each is added to the layout once.
     */
    private DynamicImageView dynamicView;

    public ImageCarouselAdView(Context context) {
        super(context);
    }

    // region View创建&内容设置
    /**
     * 重置播放位置为初始状态
     */
    private void resetPosition() {
        position = 0;
    }

    /**
     * 初始化动态图视图
     */
    private void setupDynamicView() {
        // Sizes the animated view from the image at the current position and overlays the flag and
        // description prompts from getTextPrompt().
        dynamicView = new DynamicImageView(getContext());
        dynamicView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        dynamicView.setId(viewId);
        dynamicView.setScaleType(ImageView.ScaleType.FIT_XY);

        // 设置布局参数
        NormalImageInfo normalImageInfo = adInfos.get(position).getImage();
        RelativeLayout.LayoutParams layoutParams = buildLayoutParams(adSlot, normalImageInfo);
        dynamicView.setLayoutParams(layoutParams);
        addView(wrapWithPrompts(dynamicView, getTextPrompt()));
        setFocusable(true);
        setClickable(true);
    }

    /**
     * 加载广告图片资源
     */
    private void loadImage() {
        // 执行监测
        AdExt adExt = adInfos.get(position).getExt();
        // For the current position this reports monitoring, applies the ext settings and records
        // exposure, then loads either a bitmap or an animated file. After release the loader is
        // null, so nothing is loaded. onStart fires whenever position 0 finishes loading, so a
        // multi-image loop fires it again.
        reportMonitor(adExt);
        applyExt(adExt);
        trackExposure(position, parentContainer);
        NormalImageInfo normalImageInfo = adInfos.get(position).getImage();
        // 加载图片
        if (imageLoader != null) {
            // The kind of view is chosen per image, so one carousel can mix static and animated
            // items. The missing kind is created once here and reused afterwards.
            if (!normalImageInfo.isDynamicImage()) {
                // Created lazily when the first item was dynamic, as the dynamic view is below.
                if (imageView == null) {
                    imageView = new StaticImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setId(viewId);
                    imageView.setLayoutParams(buildLayoutParams(adSlot, normalImageInfo));
                    addView(wrapWithPrompts(imageView, getTextPrompt()));
                }
                // 普通图片
                imageLoader.loadBitmap(normalImageInfo.getUrl(), normalImageInfo.getMd5(), new ImageLoader.BitmapCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // Results arriving after release are ignored. Position is read when the
                        // load finishes, so if it moved meanwhile the onStart check uses the new
                        // value.
                        if (!released) {
                            imageView.setImageBitmap(bitmap);
                            onImageLoaded();
                            if (position == 0 && adListener != null) {
                                adListener.onStart(ImageCarouselAdView.this);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        AdLog.log("ImageAdView play Error " + code + "  , " + msg);
                        // Load errors only go to the listener; the view does not skip ahead on its
                        // own.
                        if (adListener != null) {
                            adListener.onError(code, msg);
                        }
                    }
                });
            } else {
                if (dynamicView == null) {
                    setupDynamicView();
                }
                // 动态图
                imageLoader.loadGif(normalImageInfo.getUrl(), normalImageInfo.getMd5(), new ImageLoader.FileCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        if (!released) {
                            dynamicView.setSource(filePath);
                            if (position == 0 && adListener != null) {
                                adListener.onStart(ImageCarouselAdView.this);
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        AdLog.log("ImageAdView play Error " + code + "  , " + msg);
                        if (adListener != null) {
                            adListener.onError(code, msg);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void setupContent() {
        // The first ad decides which view exists at start; the other kind is created later by
        // loadImage if needed. When the slot is not displayed, exposure for position 0 is recorded
        // here, because show() returns before loading.
        imageLoader = new ImageLoader(getContext(), adSlot);
        // 如果是获取了静态图的sourcedesc，展示视图则为静态图片
        NormalImageInfo imageInfo = adInfos.get(0).getImage();
        if (!adInfos.get(0).getImage().isDynamicImage()) {
            // 普通图片
            imageView = new StaticImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setId(viewId);
            // 设置布局参数
            RelativeLayout.LayoutParams layoutParams = buildLayoutParams(adSlot, imageInfo);
            imageView.setLayoutParams(layoutParams);
            addView(wrapWithPrompts(imageView, getTextPrompt()));
        } else {
            // 如果是获取了动图的sourcedesc，展示视图则为动态图片
            setupDynamicView();
        }
        if (!adSlot.isDisplay()) {
            trackExposure(position, parentContainer);
        }
    }
    // endregion

    // region 播放控制
    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    protected boolean isInteractive() {
        return true;
    }

    @Override
    protected int getPlayPositionWithTotal() {
        // Example with durations 5, 5, 5 and no loop: at 5 the view moves to position 1, at 10 to
        // position 2, and at 15 it calls onComplete and hides. With loop_play or style 11 it
        // instead calls onComplete, resets to 0 and returns 0; a single image is not reloaded.
        // Styles 8 and 12 stay on the last image without completing.
        int playPositionWithTotal = super.getPlayPositionWithTotal();
        if (isDurationReached(playPositionWithTotal)) {
            if (position == adInfos.size() - 1) {
                // 最后一张
                if (controlBean != null && (controlBean.isLoop_play() || getAdStyle() == 11)) {
                    // 循环播放
                    if (adListener != null) {
                        adListener.onComplete(ImageCarouselAdView.this);
                    }
                    // 重置位置，重新播放
                    resetPosition();
                    playPositionWithTotal = 0;
                    if (adInfos.size() != 1) {
                        loadImage();
                    }
                } else if (getAdStyle() == 8 || getAdStyle() == 12) {
                    // 什么也不做
                } else {
                    if (adListener != null) {
                        adListener.onComplete(ImageCarouselAdView.this);
                    }
                    hide();
                }
            } else {
                // 继续播放下一张图片
                position++;
                loadImage();
            }
        }
        return playPositionWithTotal;
    }
    // endregion

    // region 公共接口&资源释放
    @Override
    public void release() {
        AdLog.log("ImageAdView release");
        // super runs first, so exposure is flushed and released is set before the loader's
        // resources are recycled.
        super.release();
        if (imageLoader != null) {
            imageLoader.recycleAll();
            imageLoader = null;
        }
    }

    @Override
    public void show(ViewGroup adsp) {
        // 检查是否展示
        if (!adSlot.isDisplay()) {
            // A slot that is not displayed is never added to the container and never starts its
            // timer.
            return;
        }
        super.show(adsp);
        adsp.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadImage();
        startTimer(1000);
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        if (sourceDescription.getAdFlag() != null && !TextUtils.isEmpty(sourceDescription.getAdFlag().getImage())) {
            showTextFlag(false);
        }
    }
    // endregion

    // region 辅助方法
    /**
     * 检查当前播放时长是否达到要求
     *
     * @param posWithTotal 当前总播放位置
     * @return true-达到时长，false-未达到
     */
    private boolean isDurationReached(int posWithTotal) {
        // 获取当前位置图片要求的总播放时长
        int duration;
        // The target is the sum of durations from image 0 through the current one. Example:
        // durations 3, 4, 5 at position 2 give 12, so this is reached once the total position is
        // at least 12.
        if (position == 0) {
            duration = adInfos.get(0).getImage().getDuration();
        } else {
            duration = 0;
            for (int i = position; i >= 0; i--) {
                duration += adInfos.get(i).getImage().getDuration();
            }
        }
        AdLog.log("播放中: " + posWithTotal + "  总时长: " + duration);
        return posWithTotal >= duration;
    }

    @Override
    protected int getAdDuration(int index) {
        // Indexes adInfos directly, so index must lie in 0..size-1.
        return adInfos.get(index).getImage().getDuration();
    }

    private RelativeLayout.LayoutParams buildLayoutParams(AdSlot adSlot, NormalImageInfo imageInfo) {
        // Size priority: the slot's accepted size when both values are non-zero; fill the parent
        // when the image matches the design size; otherwise the image size times the device
        // scales. Example: a 960x540 image with scales of 2.0 becomes 1920x1080. A zero image size
        // keeps fill-parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        // 首先尝试应用 adSlot 中指定的尺寸
        if (adSlot.getImgAcceptedHeight() != 0 && adSlot.getImgAcceptedWidth() != 0) {
            layoutParams.width = adSlot.getImgAcceptedWidth();
            layoutParams.height = adSlot.getImgAcceptedHeight();
        }
        // 否则按照原始图片的尺寸进行设置
        else if (imageInfo != null && imageInfo.getW() == DeviceInfo.designWidth && imageInfo.getH() == DeviceInfo.designHeight) {
            if (getAdStyle() == 9) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        } else if (imageInfo != null && imageInfo.getW() != 0 && imageInfo.getH() != 0) {
            layoutParams.width = (int) ((double) imageInfo.getW() * DeviceInfo.getWidthScale(getContext()));
            layoutParams.height = (int) ((double) imageInfo.getH() * DeviceInfo.getHeightScale(getContext()));
            if (getAdStyle() == 9) {
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }

        // Every result is centred in the parent, whatever branch set its size.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }
    // endregion
}
