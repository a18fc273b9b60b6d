/*
 * A loading cover that switches its tv_info text to the load-error message if it is still showing
 * ten seconds after inflation, or at once when d receives an EsException. b cancels anything
 * pending and removes the view from its parent, and detaching also cancels.
 */
package com.jalrevio.runtime.views.cover;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eskit.sdk.support.EsException;
import eskit.sdk.support.cover.a_2;

import java.io.Serializable;

import net.yc.zhushou.R;

public class LoadingCoverView extends RelativeLayout implements a_2, Runnable {

    private final int timeoutMillis = 10000;
    /**
     * Created with the constructing thread's looper, so the timeout and the error runnable run on
     * that thread.
     */
    private final Handler handler = new Handler();

    public LoadingCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handler.postDelayed(this, timeoutMillis);
    }

    @Override
    public void a(Serializable data) {}

    @Override
    public void b() {
        // Clears the timeout and any queued error post; the view must be attached, since getParent
        // is cast and dereferenced.
        handler.removeCallbacksAndMessages(null);
        ViewGroup vp = (ViewGroup) getParent();
        vp.removeView(this);
    }

    @Override
    public void c(String data) {}

    @Override
    public void d(EsException data) {
        handler.post(this);
    }

    @Override
    public void e() {}

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        showLoadError();
    }

    private void showLoadError() {
        TextView textView = findViewById(R.id.tv_info);
        // A layout without tv_info leaves the cover unchanged.
        if (textView == null) return;
        textView.setText(R.string.es_load_err_msg);
    }
}
