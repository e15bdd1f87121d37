package cz.garrolix.android.util

import android.content.Context
import android.widget.Toast
import cz.garrolix.android.mobile.core.event.ShowMessageEvent
import dagger.hilt.android.qualifiers.ActivityContext
import javax.inject.Inject

/**
 * Shows a message for the user as a toast: warnings long, notices short.
 */
class MessageHandler @Inject constructor(@ActivityContext private val context: Context) {
    fun handle(event: ShowMessageEvent) {
        val length = if (event.type == ShowMessageEvent.Type.WARNING) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        Toast.makeText(context, event.text, length).show()
    }
}
