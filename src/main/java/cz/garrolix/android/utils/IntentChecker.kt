package cz.garrolix.android.utils

import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Whether some installed activity can handle an intent, so starting it will not throw.
 */
class IntentChecker @Inject constructor(@ApplicationContext private val context: Context) {
    fun checkIntent(intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null
}
