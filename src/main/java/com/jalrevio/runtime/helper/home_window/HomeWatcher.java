/*
 * Listens for the system close-system-dialogs broadcast and turns its reason extra into home-key
 * callbacks. setOnHomePressedListener creates the receiver, so it must run before startWatch;
 * without it, startWatch and stopWatch do nothing. The "homekey" reason calls onHomePressed and
 * "recentapps" calls onHomeLongPressed. Any other reason, including "globalactions", is only
 * logged.
 */
package com.jalrevio.runtime.helper.home_window;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeWatcher {

    private static final String TAG = "HomeWatcher";

    private Context mContext;

    private IntentFilter mFilter;//系统广播

    private OnHomePressedListener mListener;

    private InnerReceiver mReceiver;

    public HomeWatcher(Context context) {
        mContext = context;

        //通过Intent过滤器过滤出Home键事件广播
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public interface OnHomePressedListener {
        public void onHomePressed();

        public void onHomeLongPressed();
    }

    /**
     * Call this before startWatch and not again while watching. Each call replaces the receiver,
     * and stopWatch would then unregister the new, unregistered one.
     */
    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        mReceiver = new InnerReceiver();
    }


    public void startWatch() {
        Log.e(TAG, "开始监听，注册广播");
        if (mReceiver != null) {
            // Registered on the constructor's context; stopWatch must unregister this same
            // receiver.
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        //SYSTEM_DIALOG_REASON_KEY:广播的参数，其值是一个字符串
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reasons are compared exactly, and a missing reason or listener leads to no callback.
            String action = intent.getAction();
            Log.e(TAG, "收到广播 === action:" + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    Log.e(TAG, "action:" + action + ",reason:" + reason);
                    if (mListener != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            //短按Home键
                            mListener.onHomePressed();
                        } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                            //长按HOME键
                            mListener.onHomeLongPressed();
                        }
                    }
                }

            }

        }
    }

}
