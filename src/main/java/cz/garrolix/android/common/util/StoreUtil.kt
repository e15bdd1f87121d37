package cz.garrolix.android.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import cz.garrolix.android.utils.IntentChecker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class StoreUtil @Inject constructor(@ApplicationContext private val context: Context) {
    /**
     * The app's page in the store app, or on the store's web site when no store app handles it.
     */
    fun showAppOnStoreIntent(intentChecker: IntentChecker): Intent {
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
        return if (intentChecker.checkIntent(market)) market
        else Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName))
    }
}
