package top.drararen.blackbox.manager

import android.content.Context
import top.drararen.blackbox.BlackBoxCore

/**
 * Attaches the virtual-app engine to the host app and starts it, from the host's
 * attachBaseContext and onCreate (through BlackBoxAdapter).
 */
object AppManager {

    fun doAttachBaseContext(context: Context) {
        BlackBoxCore.get().doAttachBaseContext(context)
    }

    fun doOnCreate(context: Context) {
        BlackBoxCore.get().doCreate()
    }
}
