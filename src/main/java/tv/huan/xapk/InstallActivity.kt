/*
 * Writes all the given APK files of one app into a single full-install PackageInstaller session on
 * an IO coroutine, then waits. A broadcast from the session's PendingIntent opens the system
 * confirmation screen, and the session callback reports the final success or failure. The outcome
 * leaves through finishWith, which posts it on EventBus and closes the activity. The receiver and
 * callback registered in onCreate are removed in onDestroy.
 */
package tv.huan.xapk

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import com.jalrevio.runtime.helper.usb.UsbFilesUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Installs the split APKs of an .xapk (extra "apk_path") in one PackageInstaller session, showing
 * the app's icon from StringHolder, and posts the outcome as InstallStatus on EventBus.
 */
class InstallActivity : Activity() {

    /**
     * Written on the IO thread by commitSession and read on the main thread by the callback. It
     * stays -1 until a session exists, so no finish event can match before then.
     */
    @Volatile
    private var sessionId = -1

    private val sessionCallback = object : PackageInstaller.SessionCallback() {
        override fun onCreated(sessionId: Int) {}
        override fun onBadgingChanged(sessionId: Int) {}
        override fun onActiveChanged(sessionId: Int, active: Boolean) {}
        override fun onProgressChanged(sessionId: Int, progress: Float) {}
        override fun onFinished(sessionId: Int, success: Boolean) {
            // This callback also fires for other sessions of the installer, so only this
            // activity's session counts.
            if (sessionId == this@InstallActivity.sessionId) {
                finishWith(if (success) INSTALL_SUCCESS else INSTALL_FAILED)
            }
        }
    }

    /** The installer's status: it asks the user to confirm; the outcome reaches sessionCallback. */
    private val statusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing status reads as failure and is ignored here; failure is reported through
            // onFinished.
            if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
                == PackageInstaller.STATUS_PENDING_USER_ACTION
            ) {
                // Starts the confirmation screen the installer put in EXTRA_INTENT. This activity
                // stays open until the session finishes.
                startActivity(intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(this).apply {
            // Shows the icon that StringHolder holds as Base64 while the install runs.
            setImageBitmap(UsbFilesUtil.base64ToBitmap(StringHolder.getValue()))
        })
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 a receiver registered at runtime must declare whether it is exported.
            // Not exported means other apps can't send it this action.
            registerReceiver(statusReceiver, IntentFilter(ACTION_STATUS), RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(statusReceiver, IntentFilter(ACTION_STATUS))
        }
        // Registered before the session exists, so no finish event is missed. The main-thread
        // Handler runs onFinished on the same thread as the UI work in finishWith.
        packageManager.packageInstaller.registerSessionCallback(sessionCallback, Handler(Looper.getMainLooper()))
        val apkPaths = intent.getStringArrayListExtra("apk_path")
        if (apkPaths.isNullOrEmpty()) {
            // A missing or empty list is reported as a failure at once.
            finishWith(INSTALL_FAILED)
            return
        }
        // Copying the APKs is file IO, so it runs off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                commitSession(apkPaths)
            } catch (e: Exception) {
                Log.e(TAG, "install $apkPaths", e)
                // finishWith calls finish, so the coroutine switches back to the main thread
                // first.
                withContext(Dispatchers.Main) { finishWith(INSTALL_FAILED) }
            }
        }
    }

    private fun commitSession(apkPaths: List<String>) {
        val installer = packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // Set before any write, so a finish event from this session already matches.
        sessionId = installer.createSession(params)
        installer.openSession(sessionId).use { session ->
            apkPaths.map { File(it) }.forEach { apk ->
                apk.inputStream().use { input ->
                    session.openWrite(apk.name, 0, apk.length()).use { output ->
                        input.copyTo(output)
                        // fsync forces the bytes to storage before the stream closes, so the
                        // commit works on complete files.
                        session.fsync(output)
                    }
                }
            }
            // The explicit package means only this app's statusReceiver gets the status broadcast.
            val status = Intent(ACTION_STATUS).setPackage(packageName)
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                    // From API 31 a PendingIntent must declare its mutability. Mutable lets the
                    // installer add EXTRA_STATUS and EXTRA_INTENT to the broadcast.
                    if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0
            // Using sessionId as the request code gives each session its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes a matching one left from an earlier run.
            session.commit(PendingIntent.getBroadcast(this, sessionId, status, flags).intentSender)
        }
    }

    private fun finishWith(code: Int) {
        Log.d(TAG, "install finished: code = $code")
        // Subscribers learn the outcome through EventBus; the activity sets no result of its own.
        EventBus.getDefault().post(InstallStatus(code))
        finish()
    }

    override fun onDestroy() {
        // Undoes both registrations from onCreate. If the activity is destroyed before its session
        // ends, it posts no outcome.
        packageManager.packageInstaller.unregisterSessionCallback(sessionCallback)
        unregisterReceiver(statusReceiver)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "InstallActivity"
        private const val ACTION_STATUS = "tv.huan.xapk.INSTALL_STATUS"
    }
}
