package cz.garrolix.android.activity

import android.content.Context
import android.content.Intent
import cz.garrolix.android.collector.reporter.PushNotificationReporter
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.util.PinBus
import cz.garrolix.android.common.util.transferDeepLinkInto
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.repository.profile.ProfileBus
import cz.garrolix.android.repository.service.PinLockManager
import cz.garrolix.android.repository.service.UserService
import cz.garrolix.android.screenmanager.MainActivityScreenManager
import cz.garrolix.android.screenmanager.screens.PinCheckScreenFactory
import cz.garrolix.android.screenmanager.screens.VideoScreenFactory
import cz.garrolix.android.screenmanager.screens.VodAllCategoriesScreenFactory
import cz.garrolix.android.screenmanager.screens.VodEntriesScreenFactory
import cz.garrolix.android.screenmanager.screens.VodShoppingItemScreenFactory
import cz.garrolix.android.screenmanager.screens.VodShoppingItemsScreenFactory
import cz.garrolix.android.screenmanager.screens.WebViewDialogScreenFactory
import cz.garrolix.android.screens.rate_app.RatingSheetManager
import cz.garrolix.android.vast.volume.VolumeChangedObserver
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainerActivity
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), PresenterRetainerActivity {

    companion object {

        // Builds an intent for this activity that carries over the deep link of the given intent.
        fun getIntent(context: Context, intent: Intent): Intent {
            // An explicit component always targets this activity, whatever the source intent was
            // aimed at.
            val newIntent = Intent(context, MainActivity::class.java)
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // If a MainActivity already exists in the task, the activities above it are closed
            // instead of stacking another copy on top.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The new intent starts empty, so only what is transferred here reaches the activity.
            intent.transferDeepLinkInto(newIntent)
            return newIntent
        }

    }

    /**
     * Reading any of these lateinit fields before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var screenManager: MainActivityScreenManager
    @Inject lateinit var videoScreenFactory: VideoScreenFactory
    @Inject lateinit var vodEntriesScreenFactory: VodEntriesScreenFactory
    @Inject lateinit var webViewDialogScreenFactory: WebViewDialogScreenFactory
    @Inject lateinit var vodAllCategoriesScreenFactory: VodAllCategoriesScreenFactory
    @Inject lateinit var userService: UserService
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var restartWrapper: RestartWrapper
    @Inject lateinit var volumeChangedObserver: VolumeChangedObserver
    @Inject lateinit var pinBus: PinBus
    @Inject lateinit var profileBus: ProfileBus
    @Inject lateinit var pinCheckScreenFactory: PinCheckScreenFactory
    @Inject lateinit var pinLockManager: PinLockManager
    @Inject lateinit var preferences: Preferences
    @Inject lateinit var pushNotificationReporter: PushNotificationReporter
    @Inject lateinit var ratingSheetManager: RatingSheetManager
    @Inject lateinit var vodShoppingItemsScreenFactory: VodShoppingItemsScreenFactory
    @Inject lateinit var vodShoppingItemScreenFactory: VodShoppingItemScreenFactory
}
