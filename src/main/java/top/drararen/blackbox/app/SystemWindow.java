/*
 * Shows one overlay window at a time over other apps, either a caller's view filling the screen or
 * a grey rounded text bubble near the bottom, and removes it after a given delay. popView and
 * toast both dismiss any overlay already shown, build the view, add it through configWindow and
 * post a delayed dismiss on the main-thread handler. view, windowManager and isShow are the shared
 * state that dismiss checks and resets. canDrawOverlays gates both; without the permission toast
 * falls back to a plain system Toast and popView shows nothing.
 */
package top.drararen.blackbox.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

public class SystemWindow {
    /**
     * Runs the delayed dismiss; dismiss empties its queue, so a timer left by a shown overlay
     * cannot remove the next one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private View view;
    private WindowManager windowManager;

    /**
     * True only between adding a view and dismiss; while it is false dismiss does nothing, so a
     * second dismiss call has no effect.
     */
    private volatile boolean isShow = false;

    private static class Holder {
        public static final SystemWindow INSTANCE = new SystemWindow();
    }

    public static SystemWindow get() {
        return Holder.INSTANCE;
    }

    /**
     * Window margins are fractions of the screen, so the pixel margin is divided by the display
     * size: margin 40 on a 2000-pixel-high screen gives verticalMargin 0.02. LEFT or RIGHT set
     * only the horizontal margin, TOP or BOTTOM only the vertical one, and any other value,
     * combined gravities included, sets both. Needs windowManager already assigned, as
     * configWindow does before calling it.
     */
    private void setMargin(int gravity, WindowManager.LayoutParams params, int margin) {
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int width = point.x;
        int height = point.y;

        switch (gravity) {
            case Gravity.RIGHT:
            case Gravity.LEFT:
                params.horizontalMargin = 1f * margin / width;
                break;
            case Gravity.TOP:
            case Gravity.BOTTOM:
                params.verticalMargin = 1f * margin / height;
                break;
            default:
                params.horizontalMargin = 1f * margin / width;
                params.verticalMargin = 1f * margin / height;
                break;
        }
    }

    private void configWindow(Context context, int width, int height, int gravity, int margin) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params.packageName = context.getPackageName();
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it; the two
        // layout flags let the window be placed against the full screen, decor areas included.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // From Android 8.0 apps must use TYPE_APPLICATION_OVERLAY for such windows; older releases
        // take TYPE_SYSTEM_ALERT.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        if (margin > 0) {
            setMargin(gravity, params, margin);
        }

        // Adds whatever the view field holds, so popView and toast assign it before calling.
        windowManager.addView(view, params);
    }

    public void dismiss() {
        if (windowManager != null
                && view != null
                && isShow) {
            windowManager.removeView(view);
            windowManager = null;
            view = null;
            isShow = false;

            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Fills the screen with the caller's view and removes it after duration milliseconds; without
     * overlay permission nothing is shown.
     */
    public synchronized void popView(Context context, View view, long duration) {
        if (canDrawOverlays(context)) {
            // The overlay shown before, and its pending dismiss, go first.
            dismiss();
            this.view = view;
            configWindow(context, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, Gravity.CENTER, 0);
            isShow = true;

            handler.postDelayed(this::dismiss, duration);
        }
    }

    /**
     * duration is in milliseconds for the overlay; the fallback Toast ignores it and always uses
     * LENGTH_LONG.
     */
    public synchronized void toast(Context context, String notice, int duration) {
        if (canDrawOverlays(context)) {
            // The overlay shown before, and its pending dismiss, go first.
            dismiss();
            TextView textView = new TextView(context);
            view = textView;
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(16);
            textView.setText(notice);
            textView.setGravity(Gravity.CENTER);
            // Padding values are raw pixels, while the text size of 16 is in sp.
            textView.setPadding(34, 18, 34, 18);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(Color.parseColor("#515151"));
            gradientDrawable.setCornerRadius(32F);
            view.setBackground(gradientDrawable);

            // Gravity.BOTTOM with margin 40 goes through setMargin, which lifts the bubble 40
            // pixels off the bottom edge as a vertical margin fraction.
            configWindow(context, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 40);
            isShow = true;

            handler.postDelayed(this::dismiss, duration);
        } else {
            Toast.makeText(context, notice, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Below API 23 the permission needs no runtime grant, so true is returned; from 27 the
     * Settings answer is returned directly. On 23 to 26 a false Settings answer is checked again
     * by adding and at once removing an invisible zero-size window: success gives true, a missing
     * WindowManager or any exception gives false.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < 23)
            return true;
        if (Build.VERSION.SDK_INT >= 27) {
            return Settings.canDrawOverlays(context);
        } else {
            if (Settings.canDrawOverlays(context))
                return true;
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return false;
                } else {
                    View view = new View(context);
                    WindowManager.LayoutParams params;
                    if (Build.VERSION.SDK_INT >= 26) {
                        params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                PixelFormat.TRANSPARENT);
                    } else {
                        params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                PixelFormat.TRANSPARENT);
                    }
                    view.setLayoutParams(params);
                    windowManager.addView(view, params);
                    windowManager.removeView(view);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private SystemWindow() {
    }
}
