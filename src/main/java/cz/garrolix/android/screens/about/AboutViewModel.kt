/*
 * Backs the about screen: it builds the version and user-name texts, forwards back presses to the
 * shared event bus, and counts taps on the version entry to switch on debug mode. The tap count
 * lives in the view model, so it starts from zero whenever the view model is created. Each tap
 * cancels the previous toast before choosing the next message. Enabling debug mode writes the
 * preference and then requests a restart.
 */
package cz.garrolix.android.screens.about

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast

import androidx.lifecycle.ViewModel

import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.util.getPackageInfoCompat
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.utils.ToastFactory

import dagger.hilt.android.qualifiers.ApplicationContext

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import timber.log.Timber

@HiltViewModel
class AboutViewModel @Inject constructor(
        @ApplicationContext
        private val appContext: Context,
        private val stringProvider: StringProvider,
        private val accountInfo: AccountInfo,
        private val restartWrapper: RestartWrapper,
        private val toastFactory: ToastFactory,
        private val preferences: Preferences,
        private val mainRxBus: MainRxBus
) : ViewModel() {
    /**
     * Taps on the version entry so far; drives the countdown and the tenth-tap switch.
     */
    private var appVersionClickCount = 0

    /**
     * The toast last shown, kept so the next tap can cancel it instead of stacking messages.
     */
    private var lastToast: Toast? = null

    @Suppress("DEPRECATION")
    fun getVersionText(): String {
        try {
            val packageInfo = appContext.getPackageInfoCompat()
            // API 28 and up read the long version code; older releases use the deprecated int
            // field, hence the suppression on the function.
            return (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.versionName + " " + packageInfo.longVersionCode
            } else {
                packageInfo.versionName + " " + packageInfo.versionCode
            }) + " j-1737"
        } catch (notFound: PackageManager.NameNotFoundException) {
            Timber.e(notFound, "Version code was not found")
            // An empty string still lets the screen render when package info cannot be read.
            return ""
        }
    }

    /**
     * Falls back to the translated unknown label when there is no user or the user has no name.
     */
    fun getUserNameText(): String = accountInfo.toUser()?.userName ?: stringProvider.translate(
            Translation.UNKNOWN)

    fun onAboutVersionClicked() {
        cancelLastToast()
        if (preferences.isDebugModeEnabled()) {
            displayDebugModeAlreadyEnabledMsg()
        } else if (++appVersionClickCount > 10) {
            displayDebugModeAlreadyEnabledMsg()
        } else if (appVersionClickCount == 10) {
            lastToast = toastFactory.make("Debug mode has been enabled.", Toast.LENGTH_LONG)
            lastToast!!.show()
            enableDebugMode()
        } else if (appVersionClickCount >= 5) {
            val remainingClicks = 10 - appVersionClickCount
            lastToast = toastFactory.make("$remainingClicks more click(s) to enable debug mode.",
                    Toast.LENGTH_LONG)
            lastToast!!.show()
        }
    }

    private fun cancelLastToast() {
        if (lastToast != null) {
            lastToast!!.cancel()
            lastToast = null
        }
    }

    private fun displayDebugModeAlreadyEnabledMsg() {
        lastToast = toastFactory.make("Debug mode is already enabled.", Toast.LENGTH_LONG)
        lastToast!!.show()
    }

    private fun enableDebugMode() {
        Timber.i("Enabled debug mode.")
        preferences.setDebugModeEnabled(true)
        // The preference is written before the restart is requested, so the flag is stored first.
        restartWrapper.restart(false)
    }

    fun onBackPressed() {
        mainRxBus.goBackEvent.post()
    }
}
