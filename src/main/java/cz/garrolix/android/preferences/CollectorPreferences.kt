package cz.garrolix.android.preferences

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Whether the app crashed last time, so the next start can offer a crash report.
 */
@Singleton
class CollectorPreferences @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("collector", Context.MODE_PRIVATE)

    fun isCrash() = prefs.getBoolean(KEY_CRASH, false)

    fun setCrash(crash: Boolean) = prefs.edit().putBoolean(KEY_CRASH, crash).commit()

    private companion object {
        const val KEY_CRASH = "crash"
    }
}
