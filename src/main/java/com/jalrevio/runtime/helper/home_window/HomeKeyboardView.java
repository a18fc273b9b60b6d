/*
 * Bottom popup panel that lists apps from AppTopManager and launches the one the user clicks.
 * loadData fetches the list on an IO thread, fills HomeKeyboardAdapter and starts a ten-second
 * countdown that closes the popup unless a key is pressed first. dispatchKeyEvent drives the rest:
 * DPAD down starts a grow animation whose fraction onMeasure reads to interpolate the height, MENU
 * pins the selected app to the front, and BACK or ESC closes. Each closing path calls destroy
 * before HomePopManager's dismiss, and destroy nulls the adapter, which later callbacks check
 * before doing any work.
 */
package com.jalrevio.runtime.helper.home_window;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrevio.runtime.databinding.HomeKeyboardViewBinding;
import com.jalrevio.runtime.helper.download.utils.Logger;
import com.jalrevio.runtime.helper.install.PackageUtil;
import com.jalrevio.runtime.helper.virtual.AppModel;
import com.jalrevio.runtime.helper.virtual.AppTopManager;
import com.jalrevio.runtime.helper.virtual.ReportManager;
import com.jalrevio.runtime.helper.virtual.ui.UsbAppLaunchActivity;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.sunrain.toolkit.utils.ThreadUtils;

import java.util.List;

import net.yc.zhushou.R;

public class HomeKeyboardView extends RelativeLayout {

    private HomeKeyboardViewBinding binding;
    private HomeKeyboardAdapter mAdapter;
    private boolean isFullScreen = false;
    /**
     * Progress of the grow animation, 0 to 1. doUpAnimator's listener writes it and onMeasure
     * reads it, but only while isFullScreen is true.
     */
    private float popFraction = 0;
    private ValueAnimator valueAnimator;
    /**
     * Set by startDelayTime and cancelled and cleared in destroy; dispatchKeyEvent cancels it but
     * keeps the reference.
     */
    private AdTimer countDownTimer;
    /**
     * Set on the first key down and never cleared, so the countdown that loadData would start
     * after the data arrives is skipped.
     */
    private boolean keyPressed = false;

    public HomeKeyboardView(Context context) {
        super(context);
        initView();
    }

    /**
     * Each call builds a new 500 ms linear animator from 0 to 1. On every frame it stores the
     * fraction and calls requestLayout, so onMeasure recomputes the height; at fraction 1 the tip
     * view is hidden.
     */
    private void doUpAnimator() {
        this.valueAnimator = ValueAnimator.ofFloat(0, 1);
        this.valueAnimator.setInterpolator(new LinearInterpolator());
        this.valueAnimator.setDuration(500);
        this.valueAnimator.addUpdateListener(animation -> {
            popFraction = animation.getAnimatedFraction();
            if (popFraction == 1)
                binding.tipView.setVisibility(GONE);
            requestLayout();
        });
        this.valueAnimator.start();
    }

    private void initView() {
        binding = HomeKeyboardViewBinding.inflate(LayoutInflater.from(getContext()), this, true);
        //Item 展示监听
        binding.recyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            // Item losing selection: the name is dimmed, the focus frame is hidden and the item
            // scales back to 1 over 50 ms.
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                ((TextView) itemView.findViewById(R.id.tv_name)).setTextColor(Color.parseColor("#9BA9B7"));
                itemView.findViewById(R.id.iv_focus).setVisibility(View.INVISIBLE);
                itemView.animate().scaleX(1f).scaleY(1f).setDuration(50).start();
            }

            // Item gaining selection: the name turns white, the focus frame is shown and the item
            // scales up by 10% over 50 ms.
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                ((TextView) itemView.findViewById(R.id.tv_name)).setTextColor(Color.WHITE);
                itemView.findViewById(R.id.iv_focus).setVisibility(View.VISIBLE);
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(50).start();
            }

            //Item 点击事件
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Any exception in the click path is only logged, and the popup then stays open
                // because destroy and dismiss are skipped.
                try {
                    if (mAdapter != null) {
                        AppModel item = mAdapter.getItem(position);
                        // The click is reported with source "3". Type 1 items start as installed
                        // packages through PackageUtil, and every other type goes through
                        // UsbAppLaunchActivity.
                        ReportManager.Companion.get().report(item.getType(), item.getPackageName(), item.getAppName(), "3");
                        if (item.getType() == 1) {
                            Logger.e("本地应用跳转：{ " + item + " }");
                            PackageUtil.runApp(getContext(), item.getPackageName());
                        } else {
                            Logger.e("虚拟环境应用跳转：{ " + item + " }");
                            UsbAppLaunchActivity.Companion.launchUsbApp(getContext(), item);
                        }
                        // After a launch the view tears itself down first, then the popup is
                        // dismissed.
                        destroy();
                        HomePopManager.Holder.manager.dismiss();
                    }
                } catch (Exception e) {
                    Logger.e("onError : " + e.getMessage());
                }
            }
        });
        // The adapter starts empty; loadData fills it once the background load succeeds.
        mAdapter = new HomeKeyboardAdapter(null);
        binding.recyclerView.setAdapter(mAdapter);
    }

    /**
     * Guard for notifyTopItem; destroy resets it.
     */
    private volatile boolean doubleClick = false;

    //pinning the selected item to the top
    private synchronized void notifyTopItem() {
        // Pins the selected app through AppTopManager. Unless the app is already first, it moves
        // the item to the front in both the view and the adapter data, then reselects position 0
        // after 500 ms so the move animation can run first. For example, selecting position 3
        // moves it 3 → 0, and focus then slides to 0.
        if (mAdapter != null) {
            if (doubleClick) {
                Logger.e("操作过于频繁");
                return;
            }
            doubleClick = true;
            int selectedPosition = binding.recyclerView.getSelectedPosition();
            AppModel item = mAdapter.getItem(selectedPosition);
            if (item != null) {
                Logger.e("当前置顶的应用: " + item);
                AppTopManager.INSTANCE
                        .saveTopApp(item);
            }
            doubleClick = false;
            // Position 0 is already at the front, so only the save is needed.
            if (selectedPosition == 0) return;
            mAdapter.notifyItemMoved(selectedPosition, 0);
            mAdapter.changeData(selectedPosition, 0);
            binding.recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.recyclerView.setSelectionWithSmooth(0);
                }
            }, 500);

        }

    }

    private void setCloseTime(long second) {
        // Posting runs the text update on the label's UI thread, whatever thread calls this.
        binding.tvCloseTime.post(() -> {
            // 0 clears the label; dispatchKeyEvent uses it when a key stops the countdown.
            if (second == 0) {
                binding.tvCloseTime.setText(null);
                return;
            }
            SpannableString sb = new SpannableString(second + " 秒后自动关闭");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0ED981"));
            // Only the first two characters are coloured green, for example "10" of "10 秒后自动关闭".
            // For a single digit such as "9", the span also covers the space after it.
            sb.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            binding.tvCloseTime.setText(sb);
        });
    }

    private void startDelayTime() {
        // Shows 10 at once, then CountDownUtil ticks every 1000 ms for 10 counts. Each tick
        // updates the label through onNext, and completion closes the popup like BACK does.
        setCloseTime(10L);
        this.countDownTimer = CountDownUtil.start(1000L, 10, true, new CountDownUtil.CountDownCallback() {
            @Override
            public void onCompleted() {
                Logger.e("countDownTimer - onCompleted");
                destroy();
                HomePopManager.Holder.manager.dismiss();
            }

            @Override
            public void onError() {
                Logger.e("countDownTimer - onError");
            }

            @Override
            public void onNext(long countdown) {
                setCloseTime(countdown);
            }
        });
    }

    /**
     * Clears and drops the adapter, resets the guard and cancels the timer and animator. A repeat
     * call finds everything null and does nothing more.
     */
    public void destroy() {
        if (mAdapter != null)
            mAdapter.setData(null);
        mAdapter = null;
        doubleClick = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (valueAnimator != null) {
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Any key press stops the auto-close countdown and clears the label; nothing restarts
            // it, and a press before the list arrives keeps it from starting.
            keyPressed = true;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                setCloseTime(0L);
            }
            // Only the first DPAD down starts growing; later presses see isFullScreen already
            // true.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (!isFullScreen)
                    fullScreen(true);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                notifyTopItem();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                Logger.e("走到返回键这里了");
                destroy();
                HomePopManager.Holder.manager.dismiss();
            }
        }
        // The event always continues to the children, so the recycler view still moves focus and
        // handles clicks.
        return super.dispatchKeyEvent(event);
    }

    public void fullScreen(boolean fullScreen) {
        // The flag is set before the animator starts, so the first requestLayout already measures
        // in grow mode. Passing false still runs the animator, but onMeasure then uses the fixed
        // height.
        isFullScreen = fullScreen;
        doUpAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = eskit.sdk.support.chart.chart.utils.a_2.c(getContext());
        int heightSize = eskit.sdk.support.chart.chart.utils.a_2.b(getContext());
        widthSize = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.getMode(widthMeasureSpec));
        // While growing, the height goes linearly from the base value to the full height. With a
        // base of 600 and a full height of 1000, fraction 0.5 gives 600 + 400 × 0.5 = 800. At
        // fraction 1 the full height is used directly, and both branches keep the incoming spec's
        // mode.
        if (isFullScreen) {
            float minHeight = eskit.sdk.support.ui.a_2.a(getContext(), 400f);
            float maxExtraHeight = heightSize - eskit.sdk.support.ui.a_2.a(getContext(), 400f);
            if (popFraction == 1)
                heightSize = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.getMode(heightMeasureSpec));
            else {
                heightSize = MeasureSpec.makeMeasureSpec((int) (minHeight + maxExtraHeight * popFraction), MeasureSpec.getMode(heightMeasureSpec));
            }
        } else {
            heightSize = MeasureSpec.makeMeasureSpec(eskit.sdk.support.ui.a_2.a(getContext(), 400f), MeasureSpec.getMode(heightMeasureSpec));
        }
        setMeasuredDimension(widthSize, heightSize);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void loadData() {
        // start is captured by the task callbacks to log how long the load took.
        long start = System.currentTimeMillis();
        Logger.e("开始加载时间 --- " + start);
        ThreadUtils.executeByIo(new ThreadUtils.Task<List<AppModel>>() {
            @Override
            public List<AppModel> doInBackground() {
                // Runs on an IO thread and passes on only the application context.
                return AppTopManager.INSTANCE.getAllTopApps(getContext().getApplicationContext());
            }

            @Override
            public void onSuccess(List<AppModel> result) {
                long end = System.currentTimeMillis();
                Logger.e("耗时时间 --- " + (end - start) + " 毫秒");
                Logger.e("拿到的结果 ：" + result.toString());
                // mAdapter is null if destroy ran during loading, and the result is then dropped.
                // The countdown starts only once data has arrived and is shown, and not after a
                // key press; onCancel and onFail close the popup instead.
                if (mAdapter != null) {
                    if (!keyPressed)
                        startDelayTime();
                    mAdapter.setData(result);
                }
            }

            @Override
            public void onCancel() {
                // A cancelled or failed load closes the popup the same way BACK does.
                Logger.e("onCancel --");
                destroy();
                HomePopManager.Holder.manager.dismiss();
            }

            @Override
            public void onFail(Throwable t) {
                Logger.e("onFail -- " + t.getLocalizedMessage());
                destroy();
                HomePopManager.Holder.manager.dismiss();

            }
        });
    }

}
