/*
 * A Service that listens for the Home key through a HomeWatcher it creates in onCreate and stops
 * in onDestroy. Each press reads the stored home-key mode. Mode 1 opens the HomeKeyboardView popup
 * unless one is already shown, mode 2 launches the app saved as JSON, and mode 3 or any other
 * value does nothing. On Android O and later, onStartCommand makes the service foreground with a
 * low-importance channel.
 */
package com.jalrevio.runtime.helper.home_window;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jalrevio.runtime.helper.download.utils.Logger;
import com.jalrevio.runtime.helper.install.PackageUtil;
import com.jalrevio.runtime.helper.virtual.AppModel;
import com.jalrevio.runtime.helper.virtual.ReportManager;
import com.jalrevio.runtime.helper.virtual.ui.UsbAppLaunchActivity;
import com.jalrevio.runtime.utils.PrefsStore;
import com.google.gson.Gson;

public class HomeKeyboardService extends Service implements HomeWatcher.OnHomePressedListener {

    private static final String TAG = "HomeKeyboardService";
    private HomeWatcher mHomeWatcher;


    /**
     * The null check makes repeated init calls register only one watcher.
     */
    private void init() {
        if (mHomeWatcher == null) {
            mHomeWatcher = new HomeWatcher(this);
            mHomeWatcher.setOnHomePressedListener(this);
            mHomeWatcher.startWatch();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public void onDestroy() {
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: start....服务启动...");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel must exist before a notification can use it on O+. Recreating a channel
            // with the same id on each start command is allowed.
            NotificationChannel channel = new NotificationChannel("11110", getPackageName(), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), "11110");
            // Foreground id 1; the notification has no content set.
            startForeground(1, builder.build());
        }
        // Returns the Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onHomeLongPressed() {
        Logger.e("##### onHomeLongPressed #####");
    }

    @Override
    public void onHomePressed() {

        Logger.e("#### onHomePressed #####");
        // Posts the work so it runs after this callback returns. A new Handler binds to the
        // calling thread's Looper.
        new Handler().post(() -> {
            try {
                int value = PrefsStore.getHomeKeyMode();
                Logger.e("当前 home 键类型 : " + value);
                if (value == 1) {
                    Logger.e("弹出 home 键菜单");
                    HomePopManager pop = HomePopManager.Holder.manager;
                    // Only one popup is allowed at a time, so a second press while it is open is
                    // ignored.
                    if (pop.isShown()) {
                        Logger.e("弹窗已占用");
                        return;
                    }
                    HomeKeyboardView view = new HomeKeyboardView(this);
                    // The view is attached first so that loadData can fill an already-shown popup.
                    pop.pop(view, 1, 1);
                    view.loadData();
                    // Report event type 3 marks a popup opening; the type-2 branch instead reports
                    // the app's own type.
                    ReportManager.Companion.get().report(3, null, null, "1");
                } else if (value == 2) {
                    String json = PrefsStore.getHomeStartApp();
                    Logger.e("home 键一键拉起应用：" + json);
                    if (!TextUtils.isEmpty(json)) {
                        // A malformed stored JSON string throws. The catch below then shows the
                        // generic toast.
                        AppModel appModel = new Gson().fromJson(json, AppModel.class);
                        if (appModel != null) {
                            ReportManager.Companion.get().report(appModel.getType(), appModel.getPackageName(), appModel.getAppName(), "1");
                            // Type 1 is an installed app launched by package name. The other types
                            // go through UsbAppLaunchActivity using the application context.
                            if (appModel.getType() == 1) {
                                Toast.makeText(HomeKeyboardService.this, "正在努力打开第三方应用，请稍等...", Toast.LENGTH_LONG).show();
                                PackageUtil.runApp(this, appModel.getPackageName());
                            } else {
                                //USB创客应用或者网页应用
                                UsbAppLaunchActivity.Companion.launchUsbApp(getApplicationContext(), appModel);
                            }
                        }
                    }
                } else if (value == 3) {
                    Logger.e("home 键功能已关闭");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in the chosen mode ends here with a short toast.
                Toast.makeText(getApplicationContext(), "系统不支持打开【应用列表】", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
