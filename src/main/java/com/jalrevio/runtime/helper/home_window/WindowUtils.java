/*
 * Shows one view at a time as an overlay window at the bottom of the screen, through the
 * application WindowManager, and removes it again. Both methods share the static isShown flag and
 * mView. showPopupWindow refuses a second view while the flag is set. hidePopupWindow removes only
 * the stored view and clears the flag, so a new view can then be shown.
 */
package com.jalrevio.runtime.helper.home_window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalrevio.runtime.helper.download.utils.Logger;

import eskit.sdk.support.core.EsProxy;

public class WindowUtils {
    private static WindowManager mWindowManager;
    private static View mView;
    private static Boolean isShown = false;

    /*
        隐藏弹出窗口
     */
    public static void hidePopupWindow() {
        Logger.i("hide " + isShown + ", " + mView);
        if (isShown && mView != null) {
            Logger.i("hidePopupWindow");
            mWindowManager.removeView(mView);
            isShown = false;
        }
    }

    public static boolean isShown() {
        return isShown && mView != null;
    }

    /*
       显示弹出窗口
    */
    public static void showPopupWindow(View view, int time) {
        if (isShown) {
            Logger.i("return cause already shown");
            return;
        }
        // The flag is set before anything else, so a repeated call returns early.
        isShown = true;
        Logger.i("showPopupWindow");
        // 获取应用的Context
        Context context = EsProxy.get().getContext();
        // 获取WindowManager
        mWindowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        mView = view;
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        // 设置Window Type 设置window type
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                mLayoutParams.type = WindowManager.LayoutParams.TYPE_PRESENTATION;
            }
        }
        //设置背景透明
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // The translucent format lets the view's own transparency show through. Full width,
        // wrapped height and bottom gravity pin the view to the screen's bottom edge.
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.gravity = Gravity.BOTTOM;
        // 添加View到WindowManager中
        mWindowManager.addView(mView, mLayoutParams);
        Logger.i("add view");
    }
}
