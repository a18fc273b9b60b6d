/*
 * Static helpers for the home popup: building enter and exit animators for a panel view, reading
 * installed launcher apps and their icons, and keeping an ordered list of pinned package names as
 * JSON in PrefsStore. saveTopApp reads the list through getTopAppList, moves the package to the
 * front and writes it back, so the most recently pinned package comes first. The Coordinate
 * constants are Gravity combinations that getAnimator compares to choose the slide direction.
 */
package com.jalrevio.runtime.helper.home_window;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.jalrevio.runtime.helper.download.utils.Logger;
import com.jalrevio.runtime.helper.install.LocalApp;
import com.jalrevio.runtime.helper.install.PackageUtil;
import com.jalrevio.runtime.utils.PrefsStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeUtils {
    //为窗口提供动画
    public static final int NONE = 0;
    public static final int ALPHA = 1;
    public static final int TRANSLATION_X = 2;//水平
    public static final int SCALE = 3;//缩放

    /**
     * Centre positions use a single Gravity edge, or CENTER. getAnimator compares these values
     * exactly, not as bit masks.
     */
    public static class Coordinate {
        //定义坐标
        public static final int LEFT_TOP = Gravity.LEFT | Gravity.TOP;
        public static final int CENTER_TOP = Gravity.TOP;
        public static final int RIGHT_TOP = Gravity.RIGHT | Gravity.TOP;

        public static final int CENTER_LEFT = Gravity.LEFT;
        public static final int CENTER = Gravity.CENTER;
        public static final int CENTER_RIGHT = Gravity.RIGHT;

        public static final int LEFT_BOTTOM = Gravity.LEFT | Gravity.BOTTOM;
        public static final int CENTER_BOTTOM = Gravity.BOTTOM;
        public static final int RIGHT_BOTTOM = Gravity.RIGHT | Gravity.BOTTOM;
    }

    /**
     * Returns an unstarted animator with no duration set. It returns null for NONE, for an unknown
     * type, or when an Exception or Error is thrown, so callers must check for null. With isEnter
     * true the values run alpha 1→0, scale 1→0 and translation 0→±shift; isEnter false reverses
     * each.
     */
    public static ValueAnimator getAnimator(View mPanelView, int type, int shift, int coordinate, boolean isEnter) {
        try {
            switch (type) {
                case NONE:
                    return null;
                case ALPHA:
                    float[] alphaProperty = isEnter ? new float[]{1f, 0f} : new float[]{0f, 1f};
                    return ObjectAnimator.ofFloat(mPanelView, "alpha", alphaProperty);
                case TRANSLATION_X:
                    int startX;
                    int endX;
                    // Left-anchored positions slide by -shift and every other position by +shift.
                    // With shift 200 at LEFT_TOP and isEnter true, translationX goes 0 → -200;
                    // with isEnter false it goes -200 → 0.
                    if (coordinate == Coordinate.LEFT_BOTTOM || coordinate == Coordinate.LEFT_TOP || coordinate == Coordinate.CENTER_LEFT) {
                        startX = isEnter ? 0 : -shift;
                        endX = isEnter ? -shift : 0;
                    } else {
                        startX = isEnter ? 0 : shift;
                        endX = isEnter ? shift : 0;
                    }
                    return ObjectAnimator.ofFloat(mPanelView, "translationX", startX, endX);
                case SCALE:
                    ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            if (mPanelView == null) return;
                            Float scale = (Float) valueAnimator.getAnimatedValue();
                            mPanelView.setScaleX(scale);
                            mPanelView.setScaleY(scale);
                        }
                    };
                    // One animated value drives both scale axes.
                    ValueAnimator animator = ValueAnimator.ofFloat(isEnter ? 1f : 0f, isEnter ? 0f : 1f);
                    animator.addUpdateListener(listener);
                    return animator;
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        } catch (Error error) {
            Logger.e(error.getMessage());
        }
        return null;
    }


    /**
     * Returns null, after printing the stack trace, when the package is not installed.
     */
    public static Drawable getLocalAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    //获取apk是在系统安装的apk, includeHide：是否包含隐藏AppID
    public static List<LocalApp> getLocalInstalledApps(Context context, boolean includeSystemApps, boolean includeHide) {

        // The flags are passed to PackageUtil in hide-then-system order, with a final false.
        List<PackageInfo> packageInfoList = PackageUtil.getAllAppsLauncher(context, includeHide, includeSystemApps, false);
        PackageManager packageManager = context.getPackageManager();
        List<LocalApp> results = new ArrayList<>();
        for (PackageInfo packageInfo : packageInfoList) {
            ApplicationInfo info;
            try {
                // A package that can no longer be found throws NameNotFoundException here or at
                // getApplicationIcon. It is then skipped and its stack trace printed.
                info = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                String packageName = packageInfo.packageName;
                int versionCode = packageInfo.versionCode;
                String versionName = packageInfo.versionName;
                Drawable icon = packageManager.getApplicationIcon(packageName);
                String publicSourceDir = packageInfo.applicationInfo.publicSourceDir;
                File file = new File(publicSourceDir);
                long fileSize = 0;
                // The size stays 0 when the APK path is empty or the file is missing.
                if (!TextUtils.isEmpty(publicSourceDir) && file.exists()) {
                    fileSize = (int) file.length();
                }
                String pkgLabel = PackageUtil.getPkgLabel(context, packageName);
                results.add(new LocalApp(packageName, versionName, versionCode, fileSize, pkgLabel));
                continue;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        Logger.d("results.size() = : " + results.size());
        return results;
    }

    public static LinkedList<String> getTopAppList() {
        // The parsed list can be null; saveTopApp handles that by starting a new list.
        String homeTopList = PrefsStore.getHomeTopList();
        Gson gson = new Gson();
        LinkedList<String> packageNames = gson.fromJson(homeTopList, new TypeToken<LinkedList<String>>() {
        }.getType());
        return packageNames;
    }

    public static void saveTopApp(String packageName) {
        LinkedList<String> oldList = getTopAppList();
        // A null or empty stored list starts fresh.
        if (oldList == null || oldList.size() == 0)
            oldList = new LinkedList<>();
        // Removing before inserting keeps each package once: saving "b" on [a, b, c] gives [b, a,
        // c].
        oldList.remove(packageName);
        oldList.add(0, packageName);
        String string = new Gson().toJson(oldList);
        Logger.e("saveTopApp ：{ " + string + " }");
        PrefsStore.setHomeTopList(string);
    }
}
