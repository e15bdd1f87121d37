/*
 * Builds toasts on the application context that Hilt injects, so callers need no Context of their
 * own.
 */
package cz.garrolix.android.utils

import android.content.Context
import android.widget.Toast
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class ToastFactory @Inject constructor(@ApplicationContext private val context: Context) {
    fun make(text: String, duration: Int): Toast = Toast.makeText(context, text, duration)
}
