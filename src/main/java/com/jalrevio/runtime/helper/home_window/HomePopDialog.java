/*
 * AlertDialog used as a transparent full-screen host for popup content. onCreate inflates a
 * layout, keeps its container and then sets up the window. Views added through addView are aligned
 * to the container's bottom. The public constructor fixes the translucent theme and records an
 * enter animation id and duration.
 */
package com.jalrevio.runtime.helper.home_window;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.yc.zhushou.R;

public class HomePopDialog extends AlertDialog {

    private RelativeLayout container;
    private int enterAnimator = -1;
    private long duration = 500;

    public HomePopDialog(Context context, int enterAnimator, long duration) {
        this(context, R.style.Theme_Runtime_Translucent);
        this.enterAnimator = enterAnimator;
        this.duration = duration;
    }

    private HomePopDialog(Context context, int theme) {
        super(context, theme);
    }

    private void init() {
        // BACK can cancel the dialog but touches outside cannot. The window fills the screen with
        // no dim, a transparent background and the full-screen flag, and its system-alert type
        // lets it appear over other apps.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.dimAmount = 0f;
            layoutParams.gravity = Gravity.BOTTOM;

            getWindow().setAttributes(layoutParams);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

    }


    /**
     * Does nothing before onCreate has run, since container is assigned there. Views are
     * wrap-content and aligned to the container's bottom.
     */
    public void addView(View view) {
        if (container != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(view, layoutParams);
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_home_container);
        container = findViewById(R.id.container);
        // Window setup runs after setContentView, once the window has its content.
        init();
    }

}
