package cz.garrolix.android.util.extensions

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation

/**
 * Opens the page in a browser tab; without a browser the user is told so.
 */
fun showUrlCustomInTab(context: Context, url: String, stringProvider: StringProvider) {
    try {
        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(context, stringProvider.translate(Translation.ERROR), Toast.LENGTH_SHORT).show()
    }
}
