/*
 * Each subclass builds one RemoteAction for the picture-in-picture window, and tapping it sends a
 * broadcast that only the app's own package receives. Disabled keeps an intent action on the
 * PendingIntent and turns the RemoteAction off, so it shows the play icon and title but cannot be
 * tapped.
 */
package cz.garrolix.android.media

import android.app.PendingIntent
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import cz.garrolix.android.R

/**
 * The one action of the picture-in-picture window; a tap broadcasts it to the main activity.
 */
sealed class PipAction(context: Context, action: String?, title: String, icon: Int) {
    /**
     * The request code is the title's hash, so Play and Disabled share one request code because
     * both use "Play". Their intent actions differ, so Android still keeps them as two separate
     * PendingIntents. isEnabled is false only when no action is given, which is the Disabled case.
     */
    val remoteAction: RemoteAction = RemoteAction(
        Icon.createWithResource(context, icon), title, title,
        PendingIntent.getBroadcast(
            context, title.hashCode(),
            Intent(action ?: "cz.garrolix.android.PIP_DISABLED").setPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE
        )
    ).apply { isEnabled = action != null }

    class Play(context: Context) : PipAction(context, "cz.garrolix.android.PIP_PLAY", "Play", R.drawable.ic_pip_play)
    class Pause(context: Context) : PipAction(context, "cz.garrolix.android.PIP_PAUSE", "Pause", R.drawable.ic_pip_pause)
    class Stop(context: Context) : PipAction(context, "cz.garrolix.android.PIP_STOP", "Stop", R.drawable.ic_pip_stop)
    class Disabled(context: Context) : PipAction(context, null, "Play", R.drawable.ic_pip_play)
}
