/*
 * Shows a loading screen named after the app while the engine opens the virtual app on an I/O
 * thread, and closes itself once that work ends. The AppModel travels in the launching intent as a
 * serializable extra under EXTRA_APP, and launchUsbApp builds that intent. onCreate finishes at
 * once, before any layout, when the extra is missing or is not an AppModel.
 */
package com.jalrevio.runtime.helper.virtual.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.jalrevio.runtime.helper.download.utils.Logger
import com.jalrevio.runtime.helper.virtual.AppModel
import com.jalrevio.runtime.helper.virtual.VApkManager
import com.sunrain.toolkit.utils.ThreadUtils
import net.yc.zhushou.R

/**
 * Opens a virtual app (a USB app, or a cloud app) through the engine: shows loading while
 * VApkManager.openApp runs off the main thread, then finishes.
 */
class UsbAppLaunchActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = intent.getSerializableExtra(EXTRA_APP) as? AppModel
        if (app == null) {
            finish()
            return
        }
        setContentView(R.layout.usb_app_launch)
        // The label falls back to the package name when the app has no name.
        findViewById<TextView>(R.id.tv_name).text = getString(R.string.home_app_loading, app.appName ?: app.packageName)
        ThreadUtils.executeByIo(object : ThreadUtils.Task<Boolean>() {
            override fun doInBackground(): Boolean = VApkManager.openApp(app.packageName, app.type)

            // The activity finishes whether openApp returned true or false; the result is only
            // logged.
            override fun onSuccess(result: Boolean) {
                Logger.d("launchUsbApp -- ${app.packageName} opened : $result")
                finish()
            }

            override fun onCancel() {
                finish()
            }

            override fun onFail(t: Throwable) {
                Logger.e("launchUsbApp -- error : ${t.localizedMessage}")
                finish()
            }
        })
    }

    companion object {
        private const val EXTRA_APP = "app_model"

        fun launchUsbApp(context: Context, appModel: AppModel) {
            val intent = Intent(context, UsbAppLaunchActivity::class.java).putExtra(EXTRA_APP, appModel)
            if (context !is Activity) {
                // Android refuses to start an activity from a non-Activity context, such as the
                // application, unless the new-task flag is set.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
