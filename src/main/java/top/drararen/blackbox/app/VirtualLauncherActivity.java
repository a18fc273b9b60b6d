/*
 * Shows a loading screen with the target app's label while a background thread asks BlackBoxCore's
 * activity manager to start the wrapped intent for a given user. launch packs that intent, its
 * package and the user id into extras; onCreate reads them back and finishes at once if there is
 * no intent or the package is not installed for that user. The screen closes once it has been
 * paused and then resumed, or when it is stopped, and stopping also dismisses any SystemWindow
 * overlay.
 */
package top.drararen.blackbox.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import top.drararen.blackbox.BlackBoxCore;
import top.drararen.blackbox.R;
import top.drararen.blackbox.utils.Slog;

public class VirtualLauncherActivity extends Activity {
    /**
     * These extra keys are written by launch and read back in onCreate, so both sides must use the
     * same names.
     */
    public static final String KEY_INTENT = "launch_intent";
    public static final String KEY_USER_ID = "launch_user_id";
    public static final String KEY_PKG = "launch_pkg";
    public static final String TAG = "VirtualLauncherActivity";
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static final boolean isAppStore = false;

    private boolean enableSystemWindow;
    private boolean isRunning = false;

    private void showLoadingToast() {
        Toast.makeText(this, "云应用打开中，请耐心等待～", Toast.LENGTH_LONG).show();
    }

    /**
     * Started from BlackBoxCore's context rather than an Activity, hence FLAG_ACTIVITY_NEW_TASK.
     * The package extra comes from intent.getPackage(), so an intent with no package set passes
     * null on to onCreate's lookup.
     */
    public static void launch(Intent intent, int userId) {
        Intent launcherIntent = new Intent();
        launcherIntent.setClass(BlackBoxCore.getContext(), VirtualLauncherActivity.class);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcherIntent.putExtra(KEY_INTENT, intent);
        launcherIntent.putExtra(KEY_PKG, intent.getPackage());
        launcherIntent.putExtra(KEY_USER_ID, userId);
        BlackBoxCore.getContext().startActivity(launcherIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        Intent launchIntent = intent.getParcelableExtra(KEY_INTENT);
        String pkg = intent.getStringExtra(KEY_PKG);
        // Falls back to user 0 when the extra is absent.
        int userId = intent.getIntExtra(KEY_USER_ID, 0);
        // Looked up in the virtual package manager for that user; null means the package is not
        // installed there.
        PackageInfo packageInfo = BlackBoxCore.getBPackageManager().getPackageInfo(pkg, 0, userId);
        if (packageInfo == null) {
            Slog.e(TAG, pkg + " not installed!");
            finish();
            return;
        }

        String appName = packageInfo.applicationInfo
                .loadLabel(BlackBoxCore.getPackageManager()).toString();

        Log.d(TAG, "onCreate: enableSystemWindow = " + enableSystemWindow);

        setContentView(R.layout.virtual_activity_launcher_yc);
        TextView textView = findViewById(R.id.app_name);
        textView.setText("正在加载 " + appName);

        // Runs off the main thread, so the loading layout can show while the start call runs.
        new Thread(() -> {
            BlackBoxCore.getBActivityManager().startActivity(launchIntent, userId);
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on the first pause, e.g. when the launched app covers this screen, so the next
        // onResume closes it rather than leaving it behind.
        isRunning = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isRunning) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The handler is static and shared by every instance, so this clears messages posted by
        // any of them.
        handler.removeCallbacksAndMessages(null);
        finish();
        Log.d(TAG, "onStop: dismiss");
        SystemWindow.get().dismiss();
    }
}
