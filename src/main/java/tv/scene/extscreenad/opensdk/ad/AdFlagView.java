/*
 * Shows an ad badge next to an ad by adding a separate ImageView or TextView to the given parent
 * container. The badge is an image taken from the image cache or downloaded, with a text label as
 * the fallback. Construction copies position settings from the AdFlag data and then takes the
 * image path or the text path. Both paths build RelativeLayout params from location, offsets and
 * the anchored flag, and sizes are multiplied by the larger device scale. setScale later scales
 * whichever badge view was created, keeping its top-left corner fixed.
 */
package tv.scene.extscreenad.opensdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import tv.scene.extscreenad.loader.download.DownloadManager;
import tv.scene.extscreenad.loader.download.ImageDownloadListener;
import tv.scene.extscreenad.net.bean.AdFlag;
import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.CacheFileUtil;
import tv.scene.extscreenad.opensdk.image.DeviceInfo;

public class AdFlagView extends View {
    /**
     * Defaults for the text badge, used when AdFlag leaves the matching field empty or zero;
     * colors are six hex digits without '#', which is added at parse time.
     */
    private String text = "广告";
    private int textSize = 30;
    private String textColor = "FFFFFF";
    private String backgroundColor = "000000";
    /**
     * Set only by addTextFlag: half the scaled text size on the left and right, zero on the top
     * and bottom.
     */
    private int[] padding;
    /**
     * Margins in pixels; loadFlag replaces a default only with a nonzero AdFlag offset, so a
     * configured zero keeps 20 or 10.
     */
    private int offsetX = 20;
    private int offsetY = 10;
    /**
     * Corner the badge sits in, as createLayoutParams maps it: 1 top-left, 2 top-right, 3
     * bottom-left, 4 bottom-right.
     */
    private int location = 1;
    /**
     * Id of the sibling view the badge aligns to when anchored is true; with false the badge
     * aligns to the parent's edges instead.
     */
    protected int anchorId = 1;
    private boolean anchored;

    protected AdFlag adFlag;
    /**
     * Normally only one of these two is created for a badge; setScale checks imageView first.
     */
    protected ImageView imageView;
    protected TextView textView;
    /**
     * 角标所添加到的父容器
     */
    protected ViewGroup parent;
    private Context context;

    /**
     * @param adFlag   广告角标数据
     * @param anchored 是否锚定View
     */
    public AdFlagView(Context context, ViewGroup parent, AdFlag adFlag, boolean anchored, int textSize) {
        super(context);
        this.context = context;
        this.adFlag = adFlag;
        this.anchored = anchored;
        this.textSize = textSize;
        this.parent = parent; //哪个父容器添加view
        // Runs last because it reads context, adFlag, anchored and parent; the textSize argument
        // is only a fallback for a zero AdFlag text size. The badge may be added here or later
        // from a download callback.
        loadFlag();
    }

    /**
     * Uses the larger axis scale, or 1 without a context; with a width scale of 1.5 and a height
     * scale of 1.2 the result is 1.5.
     */
    private double getScale() {
        if (context == null) {
            return 1;
        }
        return Math.max(DeviceInfo.getWidthScale(context), DeviceInfo.getHeightScale(context));
    }

    /**
     * Adds nothing when AdFlag is null or has no text. Example: a text size of 30 at scale 1.5
     * becomes 45 px, and padding is 45 / 2 = 22 px on each side.
     */
    private void addTextFlag() {
        if (adFlag != null && !TextUtils.isEmpty(adFlag.getText())) {
            text = adFlag.getText();

            if (adFlag.getText_size() != 0) {
                textSize = adFlag.getText_size();
            }
            if (!TextUtils.isEmpty(adFlag.getText_color())) {
                textColor = adFlag.getText_color();
            }
            if (!TextUtils.isEmpty(adFlag.getBackground_color())) {
                backgroundColor = adFlag.getBackground_color();
            }

            textSize = (int) (textSize * getScale());

            textView = new TextView(context);
            // A malformed color string makes Color.parseColor throw IllegalArgumentException.
            textView.setBackgroundColor(Color.parseColor("#" + backgroundColor));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//字体的大小
            textView.setTextColor(Color.parseColor("#" + textColor));//字体颜色
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);

            padding = new int[]{textSize / 2, 0, textSize / 2, 0};
            textView.setPadding(padding[0], padding[1], padding[2], padding[3]);

            parent.addView(textView, createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    protected void loadFlag() {
        if (adFlag == null) {
            return;
        }

        if (adFlag.getOffset_x() != 0) {
            offsetX = adFlag.getOffset_x();
        }
        if (adFlag.getOffset_y() != 0) {
            offsetY = adFlag.getOffset_y();
        }
        // A location outside 1..4 keeps the default top-left corner.
        if (adFlag.getLocation() >= 1 && adFlag.getLocation() <= 4) {
            location = adFlag.getLocation();
        }
        // The image path needs both a URL and an md5; the md5 is the cache file name. Any
        // exception thrown inside the try falls back to the text badge.
        if (!TextUtils.isEmpty(adFlag.getImage()) && !TextUtils.isEmpty(adFlag.getImage_md5())) {
            try {
                File file = new File(CacheFileUtil.getImageCacheDir(context) + "/" + adFlag.getImage_md5());
                // An empty cached file (a failed download) is downloaded again.
                if (file.exists() && file.length() > 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_4444 stores two bytes per pixel instead of the four used by ARGB_8888.
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    // A cached file that does not decode (a truncated download) falls back to the
                    // text badge.
                    if (bitmap != null) {
                        addImageFlag(bitmap);
                    } else {
                        addTextFlag();
                    }
                } else {
                    // On a cache miss the badge appears only when the listener fires: the
                    // downloaded image on success, the text badge on failure.
                    DownloadManager.getInstance(context).downloadImage(adFlag.getImage(), CacheFileUtil.getImageCacheDir(context), adFlag.getImage_md5(), Bitmap.Config.ARGB_4444, new ImageDownloadListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            addImageFlag(bitmap);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            addTextFlag();
                            AdLog.d("download adFlagImage exception : " + e);
                        }
                    });
                }
            } catch (Exception e) {
                addTextFlag();
                AdLog.d("addFlag exception : " + e);
            }
        } else {
            addTextFlag();
        }
    }

    /**
     * Width and height come from AdFlag in pixels when nonzero and otherwise wrap content; a width
     * of 80 at scale 1.5 becomes 120.
     */
    private void addImageFlag(Bitmap bitmap) {

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (adFlag != null && adFlag.getWidth() != 0) {
            width = adFlag.getWidth();
        }
        if (adFlag != null && adFlag.getHeight() != 0) {
            height = adFlag.getHeight();
        }

        // Only a configured size is scaled; the wrap-content marker stays as it is.
        if (width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = (int) (width * getScale());
        }
        if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = (int) (height * getScale());
        }

        imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        parent.addView(imageView, createLayoutParams(width, height));
    }

    /**
     * Does nothing while no badge view exists yet, for example while its image is still
     * downloading; a pivot of 0,0 keeps the top-left corner in place.
     */
    protected void setScale(float sx, float sy) {
        if (imageView != null) {
            imageView.setPivotX(0);
            imageView.setPivotY(0);
            imageView.setScaleX(sx);
            imageView.setScaleY(sy);
        } else if (textView != null) {
            textView.setPivotX(0);
            textView.setPivotY(0);
            textView.setScaleX(sx);
            textView.setScaleY(sy);
        }
    }

    /**
     * Each location adds two alignment rules, against anchorId when anchored and against the
     * parent's edges otherwise, and puts offsetX on the horizontal edge and offsetY on the
     * vertical edge. Example: location 4, unanchored, offsets 20 and 10, places the badge 20 px
     * from the right and 10 px from the bottom.
     */
    private RelativeLayout.LayoutParams createLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
        switch (location) {
            case 1: {
                if (anchored) {
                    param.addRule(RelativeLayout.ALIGN_TOP, anchorId);
                    param.addRule(RelativeLayout.ALIGN_LEFT, anchorId);
                } else {
                    param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                param.topMargin = offsetY;
                param.leftMargin = offsetX;
                break;
            }
            case 2: {
                if (anchored) {
                    param.addRule(RelativeLayout.ALIGN_TOP, anchorId);
                    param.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
                } else {
                    param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                param.topMargin = offsetY;
                param.rightMargin = offsetX;
                break;
            }
            case 3: {
                if (anchored) {
                    param.addRule(RelativeLayout.ALIGN_LEFT, anchorId);
                    param.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
                } else {
                    param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                param.leftMargin = offsetX;
                param.bottomMargin = offsetY;
                break;
            }
            case 4: {
                if (anchored) {
                    param.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
                    param.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
                } else {
                    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                param.rightMargin = offsetX;
                param.bottomMargin = offsetY;
                break;
            }
        }
        return param;
    }


}
