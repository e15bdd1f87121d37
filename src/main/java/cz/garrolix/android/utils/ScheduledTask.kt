package cz.garrolix.android.utils

import android.os.Handler
import android.os.Looper
import javax.inject.Inject

/**
 * A task run on the main thread after a delay and then at a period, until cancelled; starting it
 * again cancels the previous run.
 */
class ScheduledTask @Inject constructor() {
    private val handler = Handler(Looper.getMainLooper())
    private var tick: Runnable? = null

    fun runDelayedRepeating(delayMs: Int, periodMs: Int, task: Runnable) {
        cancel()
        tick = object : Runnable {
            override fun run() {
                task.run()
                handler.postDelayed(this, periodMs.toLong())
            }
        }.also { handler.postDelayed(it, delayMs.toLong()) }
    }

    fun cancel() {
        tick?.let { handler.removeCallbacks(it) }
        tick = null
    }
}
