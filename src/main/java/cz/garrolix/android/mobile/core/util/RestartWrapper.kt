package cz.garrolix.android.mobile.core.util

import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.system.exitProcess

/**
 * Starts the app anew from its launcher activity, e.g. after a language change.
 */
open class RestartWrapper @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * With endProcess, the process ends too, so every singleton starts fresh.
     */
    open fun restart(endProcess: Boolean = true) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        if (endProcess) exitProcess(0)
    }
}
