package cz.garrolix.android.preferences

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Values kept for the logged-in account only; cleared on log-out.
 */
@Singleton
class AccountPreferences @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.getSharedPreferences("account", Context.MODE_PRIVATE)

    fun clear() = prefs.edit().clear().apply()
}
