/*
 * Supplies Google Cast's options when the cast framework asks for them, naming the receiver
 * application from BuildConfig and adding no session providers of its own.
 */
package cz.garrolix.android.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import cz.garrolix.android.BuildConfig

/**
 * Google Cast's options (named in the manifest): the app's own receiver.
 */
class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions =
        CastOptions.Builder().setReceiverApplicationId(BuildConfig.CHROMECAST_RECEIVER_APP_ID).build()

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
