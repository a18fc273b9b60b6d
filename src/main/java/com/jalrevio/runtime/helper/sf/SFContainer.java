/*
 * Shows the preloaded JsView from JsViewHelper in a full-screen, transparent dialog that slides
 * down from the top. show() displays the window, then polls the helper every 100 ms until loading
 * ends; it adds the view on success and closes on failure. dismiss() only starts the slide-up, and
 * the real dismiss and close event come when that ends. Focus changes become resume and pause
 * events for the view. Detaching sends stop and frees the view for reuse, and an activity
 * onDestroy releases the manager and resets the helper.
 */
package com.jalrevio.runtime.helper.sf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.jalrevio.runtime.databinding.SfLayoutBinding;
import com.sunrain.toolkit.utils.ScreenUtils;
import com.sunrain.toolkit.utils.log.L;

import org.jetbrains.annotations.NotNull;

import eskit.sdk.core.jsview.JsView;
import eskit.sdk.core.jsview.JsViewManager;
import eskit.sdk.core.utils.EsLifecycleObserver;
import eskit.sdk.core.utils.EsLifecycleObserverDefaults;
import eskit.sdk.support.core.EsProxy;

import net.yc.zhushou.R;

public class SFContainer extends Dialog implements EsLifecycleObserver {

    private SfLayoutBinding binding;
    private final Context context;
    /**
     * Static and on the main looper, so load polls from every instance share it;
     * onDetachedFromWindow clears all of its pending callbacks.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public SFContainer(@NonNull Context context) {
        super(context, R.style.TransDialogTheme);
        this.context = context;
        attachLifecycle(context);
    }

    /**
     * Only a LifecycleOwner context is observed; with any other context, onDestroy never runs for
     * this dialog.
     */
    private void attachLifecycle(Context context) {
        if (!(context instanceof LifecycleOwner)) {
            L.logEF("init context is  not ComponentActivity, can not auto dismiss when activity destroyed");
            return;
        }
        //自动关联activity生命周期
        ((LifecycleOwner) context).getLifecycle().addObserver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除 titleBar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //全屏 去掉状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestFeature above must run before setContentView, since Android rejects it once
        // content is set.
        binding = SfLayoutBinding.inflate(LayoutInflater.from(getContext()));
        setCanceledOnTouchOutside(false);
        // Stays GONE until tryAddJsCacheView adds the loaded view.
        binding.container.setVisibility(View.GONE);
        setContentView(binding.getRoot());
        //全透明背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        //设置背景变暗程度
        p.dimAmount = 0.8f;
        //取消dialog背景动画
        p.windowAnimations = 0;
        getWindow().setWindowAnimations(0);
    }

    /**
     * Closes at once through Dialog's own dismiss, skipping the slide, after releasing the JS
     * runtime for this context and resetting the shared helper so the next preload starts from
     * loading.
     */
    public void onDestroy(@NotNull LifecycleOwner owner) {
        // binding is null while the dialog was never shown, since onCreate has not run.
        if (binding != null)
            binding.container.clearAnimation();
        JsViewManager.get().release(context);
        JsViewHelper.get().reset();
        super.dismiss();
        owner.getLifecycle().removeObserver(this);
        EsLifecycleObserverDefaults.onDestroy(this,owner);
        EsProxy.get().sendNativeEventAll("second_floor_close",null);
    }

    /**
     * Showing runs the container from one screen height above to 0. Hiding gives a single value,
     * so it animates from the current translation up to -screenHeight. On a 1080 px screen the
     * show runs from -1080 to 0 over 200 ms.
     */
    private void doAnimation(boolean isShow) {
        int screenHeight = ScreenUtils.getAppScreenHeight();
        ObjectAnimator animator;
        if (isShow) {
            animator = ObjectAnimator.ofFloat(binding.container, "translationY", -screenHeight, 0);
        } else {
            animator = ObjectAnimator.ofFloat(binding.container, "translationY", -screenHeight);
        }
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only the hide path finishes closing. It calls Dialog.dismiss directly, because
                // this class's dismiss would just animate again.
                if (!isShow) {
                    SFContainer.super.dismiss();
                    EsProxy.get().sendNativeEventAll("second_floor_close",null);
                }
            }
        });
        animator.start();
    }

    /**
     * Runs after super.show(), so onCreate has set binding. While loading, it re-posts itself
     * every 100 ms. A failed load shows the error text and starts the closing animation. Success
     * hides the tip and spinner, adds the view full size and slides it in.
     */
    private void tryAddJsCacheView(){
        JsViewHelper jsViewHelper = JsViewHelper.get();
        if(jsViewHelper.isLoading()){
            handler.postDelayed(this::tryAddJsCacheView,100);
            return;
        }

        if(!jsViewHelper.isLoadSuccess()){
            binding.tipText.setText("加载失败，请稍后重试");
            dismiss();
            return;
        }

        binding.tipText.setVisibility(View.GONE);
        binding.loadingView.setVisibility(View.GONE);

        JsView view = jsViewHelper.getJsView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        binding.container.setVisibility(View.VISIBLE);
        binding.container.addView(view,params);

        //用于通知回调
        EsProxy.get().sendNativeEventAll("second_floor_open",null);
        L.logEF("------------------ show");
        doAnimation(true);
    }

    @Override
    public void show() {
        super.show();
        tryAddJsCacheView();
    }

    @Override
    public void dismiss() {
        doAnimation(false);
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        if (JsViewHelper.get().getJsView() != null) {
            JsViewHelper.get().dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * These lifecycle callbacks only forward to the default implementations.
     */
    public void onStart(@NotNull LifecycleOwner owner) {
        EsLifecycleObserverDefaults.onStart(this,owner);
    }

    public void onStop(@NotNull LifecycleOwner owner) {
        EsLifecycleObserverDefaults.onStop(this,owner);
    }

    public void onCreate(@NotNull LifecycleOwner owner) {
        EsLifecycleObserverDefaults.onCreate(this,owner);
    }

    public void onPause(@NotNull LifecycleOwner owner) {
        EsLifecycleObserverDefaults.onPause(this,owner);
    }

    public void onResume(@NotNull LifecycleOwner owner) {
        EsLifecycleObserverDefaults.onResume(this,owner);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        L.logEF("------------------ onDetachedFromWindow");
        JsViewHelper.get().sendStopEvent();
        JsViewHelper.get().onRemoveJsView();
        handler.removeCallbacksAndMessages(null);
        // A closed second floor stops following the activity, so its onDestroy cleanup and close
        // event do not run again for it later.
        if (context instanceof LifecycleOwner) {
            ((LifecycleOwner) context).getLifecycle().removeObserver(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            L.logEF("------------------ onResume");
            JsViewHelper.get().sendResumeEvent();
        } else {
            L.logEF("------------------ onPause");
            JsViewHelper.get().sendPauseEvent();
        }
    }
}
