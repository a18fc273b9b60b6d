/*
 * Fakes upload progress for a single listener held in this singleton. Start resets the count to 0
 * and reports it on the caller's thread, then polls every 200 ms on Dispatchers.Default, adding 1
 * per tick and capping at 98. Stop reports 100 and clears the listener.
 */
package tv.huan.cloud.manager

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import tv.huan.cloud.inf.IProgressListener
import tv.huan.cloud.utils.LogUtils

object SimulationProgressManager {

    private const val maxPercent = 98
    private var percent = 0
    private var listener: IProgressListener? = null
    private var job: Job? = null
    /**
     * Job is reassigned here to the inner launch, so cancelling either the outer or inner job ends
     * polling.
     */
    private suspend fun poll(period: Long = 10, context: CoroutineContext = Dispatchers.Default)  {
        coroutineScope {
            job = launch(context) {
                while (isActive) {
                    delay(period)
                    percent++
                    if (percent >= maxPercent) {
                        percent = maxPercent
                    }
                    listener?.progress(percent)
                    LogUtils.e("Simulation poll ---- percent = $percent")
                }
            }
            job?.join()
        }
    }

    fun start(mListener: IProgressListener?) {
        if (mListener == null) return
        LogUtils.e("Simulation start ---- percent = $percent")
        percent = 0
        listener = mListener
        mListener.progress(percent)
        // A second start cancels the earlier poll, so only one loop feeds the shared percent.
        job?.cancel()
        job = null
        job = CoroutineScope(Dispatchers.Default).launch {
            poll(200)
        }
    }

    fun stop() {
        percent = 0
        // Sends 100 before dropping the listener, since the capped poll never reaches it.
        listener?.progress(100)
        LogUtils.e("Simulation stop ---- percent = 100")
        listener = null
        job?.cancel()
        job = null
    }
}
