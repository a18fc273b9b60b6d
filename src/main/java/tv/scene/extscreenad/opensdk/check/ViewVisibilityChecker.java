/*
 * Detects ad containers that hide or shrink the ad. checkViewSize compares the container's
 * laid-out size with the real ad size. checkViewVisible first checks that the ad lies on screen
 * and, unless partial exposure is allowed, is fully visible. It then walks up the ancestors,
 * failing on any invisible parent or on any opaque view drawn over enough of the ad. Each failure
 * writes a view_abnormal_info entry into the caller's remarkObj.
 */
package tv.scene.extscreenad.opensdk.check;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import tv.scene.extscreenad.opensdk.image.AdLog;
import tv.scene.extscreenad.opensdk.image.DeviceInfo;

/**
 * 隐藏广告父容器检测
 * 只要满足下面的任意一项 即为广告父容器隐藏
 * 1. 广告父容器的size与实际广告view的size相差超出允许比例
 * 2. 广告view不在屏幕内、未完整可见、其父容器不可见，或被其上层的兄弟视图遮挡
 */
public class ViewVisibilityChecker {

    //广告view被遮挡的占比
    private static float coverRatio = 0.5f;

    /**
     * 检测传递进来view，是否存在隐藏广告情况
     *
     *
     * @param adParentView 广告父容器
     * @param width        真实广告widtht
     * @param height       真实广告height
     */
    public static final boolean checkViewSize(View adParentView, int width, int height, float allowAdViewOverSizeRatio, JSONObject remarkObj) {
        // 无广告不做校验
        if (width == 0 || height == 0) {
            // A zero width or height means there is no ad to compare against, so the check passes
            // without reading the view.
            return true;
        }

        boolean result = true;
        try {
            int adParentWidth = adParentView.getWidth();
            int adParentHeight = adParentView.getHeight();

            // The slack is measured as a share of the container. Example: a container 1000 wide
            // and an ad 800 wide give (1000-800)/1000 = 0.2, which passes at the default 0.2
            // ratio, while an ad 700 wide gives 0.3 and fails. An ad wider than its container
            // gives a negative share and always passes.
            boolean isWidthOK = (adParentWidth - width) / (float) adParentWidth <= allowAdViewOverSizeRatio;
            boolean isHeightOK = (adParentHeight - height) / (float) adParentHeight <= allowAdViewOverSizeRatio;
            result = isWidthOK && isHeightOK;

            if (!result) {
                JSONObject abnormalObj = new JSONObject();
                abnormalObj.put("ad_view_width", adParentWidth);
                abnormalObj.put("ad_view_height", adParentHeight);

                abnormalObj.put("will_show_width", width);
                abnormalObj.put("will_show_height", height);

                remarkObj.put("view_abnormal_info", abnormalObj);
            }
        } catch (Exception ignore) {
        }

        // Any exception thrown after the zero check is swallowed, and result keeps whatever value
        // it last held, true unless the failure happened after it was set false.
        return result;
    }

    /**
     * 检测this view真正的位置，是否可视，是否可以被用户全屏看到
     *
     *
     */
    public static final boolean checkViewVisible(View view, boolean allowPartExposure, float allowAdViewCoverRatio, JSONObject remarkObj) {

        boolean isValid = false;
        try {
            boolean oneOfPartVisible;
            boolean totalHeightVisible;
            boolean totalWidthVisible;
            // coverRatio is a static field that checkViewCover reads, so it must be set here
            // before the cover checks run, and every caller shares it.
            coverRatio = allowAdViewCoverRatio;
            Rect r = new Rect();
            // 获取view在屏幕坐标系中的可见区域
            oneOfPartVisible = view.getGlobalVisibleRect(r);

            // getGlobalVisibleRect returns the clipped on-screen part, so a visible height at
            // least equal to the measured height means no rows are clipped.
            totalHeightVisible = (r.bottom - r.top) >= view.getMeasuredHeight();

            totalWidthVisible = (r.right - r.left) >= view.getMeasuredWidth();

            // view是否完全在屏幕内
            boolean rightExceedScreen = view.getMeasuredWidth() + r.left > DeviceInfo.getScreenWidth(view.getContext());
            // The edge test adds the measured size to the visible top-left corner. Example: on a
            // screen 1920 wide, a view 500 wide whose visible left is 1500 reaches 2000 and is
            // treated as exceeding the screen.
            boolean bottomExceedScreen = view.getMeasuredHeight() + r.top > DeviceInfo.getScreenHeight(view.getContext());

            isValid = !(rightExceedScreen || bottomExceedScreen);
            // Full visibility in both directions is demanded only when partial exposure is not
            // allowed.
            if (isValid && !allowPartExposure && !(totalHeightVisible && totalWidthVisible)) {
                isValid = false;
            }

            if (!isValid) {
                JSONObject result = new JSONObject();
                result.put("part_visible", oneOfPartVisible);
                result.put("total_height_visible", totalHeightVisible);
                result.put("total_width_visible", totalWidthVisible);

                remarkObj.put("view_abnormal_info", result);
                return false;
            }
            // This is the ad's on-screen rectangle, the fixed area that every overlapping view is
            // measured against at each ancestor level.
            Rect localRect = new Rect();
            view.getGlobalVisibleRect(localRect);

            // The walk climbs one level per pass and stops when the parent is no longer a
            // ViewGroup, at the top of the view tree.
            while (view.getParent() instanceof ViewGroup) {
                ViewGroup currentParent = (ViewGroup) view.getParent();
                int visibility = currentParent.getVisibility();
                if (visibility != View.VISIBLE) {
                    JSONObject result = new JSONObject();
                    result.put("current_parent", currentParent.toString());
                    result.put("current_parent_visible", visibility);
                    remarkObj.put("view_abnormal_info", result);
                    return false;
                }

                // 只检查绘制在当前view之上的兄弟视图
                int start = -1;
                // Only siblings after the current view in child order are checked, since start
                // stays -1 until the view itself is found; earlier siblings are drawn beneath it
                // under default ordering.
                for (int i = 0; i < currentParent.getChildCount(); i++) {
                    View child = currentParent.getChildAt(i);
                    if (child == view) {
                        start = i;
                        continue;
                    }

                    if (start == -1) {
                        continue;
                    }

                    if (child.getVisibility() != View.VISIBLE) {
                        continue;
                    }

                    if (!checkViewCover(child, localRect, remarkObj)) {
                        return false;
                    }

                    // A visible group that covers too little can still hold a descendant that
                    // covers enough, so its subtree is searched as well.
                    if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                        if (!checkChildrenCover((ViewGroup) child, localRect, remarkObj)) {
                            return false;
                        }
                    }

                }
                // Moving up one level makes the parent the view whose later siblings are checked
                // next.
                view = currentParent;
            }
        } catch (Exception ignore) {
        }
        // True is also returned when an exception is swallowed partway through the walk.
        return true;
    }

    /**
     * @param behindView 可遮挡的最深view
     */
    private static boolean checkChildrenCover(ViewGroup viewGroup, Rect behindView, JSONObject remarkObj) throws JSONException {
        // Does a depth-first search with no child-order filter, since everything inside a view
        // drawn above the ad is also drawn above it; the first covering descendant ends the
        // search.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (!checkViewCover(child, behindView, remarkObj)) {
                return false;
            }
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                if (!checkChildrenCover((ViewGroup) child, behindView, remarkObj)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean checkViewCover(View checkView, Rect behindView, JSONObject remarkObj) throws JSONException {
        Rect r = new Rect();
        checkView.getGlobalVisibleRect(r);

        // A zero-area ad rectangle makes the ratio below a division by zero in float, which gives
        // NaN or Infinity rather than throwing.
        float behindViewArea = (behindView.right - behindView.left) * (behindView.bottom - behindView.top);
        float coverViewArea = intersectionArea(behindView, r);
        // Example: a 100x100 ad and an overlap of 60x100 give 6000/10000 = 0.6, which counts as
        // covered at the default 0.5.
        float coverViewAreaPreset = coverViewArea / behindViewArea;

        Drawable bg = checkView.getBackground();
        if (Rect.intersects(behindView, r) && coverViewAreaPreset >= coverRatio) {
            // A view with no background is treated as see-through, so it does not fail the check
            // however much it overlaps.
            if (bg == null) {
                AdLog.d("is cover. but drawable is null");
                return true;
            }
            // Only a ColorDrawable whose color is 0 (fully transparent) is let through; any other
            // drawable that covers enough fails the check.
            if (bg instanceof ColorDrawable) {
                int color = ((ColorDrawable) (bg)).getColor();
                if (color == 0) {
                    AdLog.d("is cover. but drawable is transparent");
                    return true;
                }
            }

            JSONObject result = new JSONObject();
            result.put("cover_view_area_present", coverViewAreaPreset);
            remarkObj.put("view_abnormal_info", result);
            return false;
        }

        return true;
    }

    /**
     * Each side's overlap is clamped at 0, so rectangles that do not meet give 0. Example:
     * (0,0,100,100) and (40,0,200,100) give 100 * 60 = 6000.
     */
    private static int intersectionArea(Rect r1, Rect r2) {
        return Math.max(0, Math.min(r1.bottom, r2.bottom) - Math.max(r1.top, r2.top)) *
                Math.max(0, Math.min(r1.right, r2.right) - Math.max(r2.left, r1.left));
    }

}
