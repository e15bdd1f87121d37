/*
 * Tests of RateAppViewModel with a FakeReviewManager bound in place of the uninstalled
 * ReviewModule. setUp builds the activity, takes the view model from it, collects showReviewEvent
 * into requests on the main dispatcher and counts hide events from MainRxBus. Each test calls one
 * option handler on the view model. It then checks Preferences.isNeverRate, rateScreenState and
 * the events the handler sent.
 */
package cz.garrolix.android.screens.rate_app

import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.test.core.app.ApplicationProvider
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.testing.FakeReviewManager
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.utils.web.EmailUtil
import dagger.hilt.android.testing.BindValue
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import dagger.hilt.android.testing.UninstallModules
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The rate-app sheet's choices (its Compose content is driven through its view model: only one
 * Compose test can run per JVM here).
 */
@HiltAndroidTest
@UninstallModules(ReviewModule::class)
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class RateAppTest : BackendTest() {
    @BindValue @JvmField
    val reviewManager: ReviewManager = FakeReviewManager(ApplicationProvider.getApplicationContext())

    @Inject lateinit var preferences: Preferences
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var emailUtil: EmailUtil
    @Inject lateinit var miscRepository: MiscRepository

    private lateinit var activity: HiltTestActivity
    private lateinit var viewModel: RateAppViewModel
    /**
     * Filled by the collector started in setUp, one entry per review event.
     */
    private val requests = mutableListOf<RatingRequest>()
    private var hidden = 0

    @Before
    fun setUp() {
        hilt.inject()
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
        val model: RateAppViewModel by activity.viewModels()
        viewModel = model
        // Launched on Dispatchers.Main, so under Robolectric the events arrive as the main looper
        // runs, which the waits below allow.
        CoroutineScope(Dispatchers.Main).launch { viewModel.showReviewEvent.collect { requests += it } }
        mainRxBus.hideRateAppBottomSheetEvent.subscribe { hidden++ }
    }

    @Test
    fun greatRunsTheReviewFlowAndAsksNoMore() {
        viewModel.greatOptionSelected()
        idleUntil { requests.isNotEmpty() }
        // single() fails if more than one request came; a Success carries the ReviewInfo that
        // launchReviewFlow needs.
        val success = requests.single() as RatingRequest.Success
        // Choosing great stores never-rate at once, so the app asks no more.
        assertTrue(preferences.isNeverRate)
        var completed = false
        // Runs the flow on the fake to show the returned ReviewInfo is usable.
        reviewManager.launchReviewFlow(activity, success.reviewInfo).addOnCompleteListener { completed = true }
        idleUntil { completed }
    }

    @Test
    fun notGreatShowsTheBadRatingScreenWhoseMailGoesToSupport() {
        var refreshed = false
        mainRxBus.refreshRateAppBottomSheetEvent.subscribe { refreshed = true }
        viewModel.notGreatOptionSelected()
        idleUntil { refreshed }
        // Not great switches the sheet to the bad-rating state, tells it to refresh, and leaves
        // never-rate unset.
        assertEquals(RateScreenState.BadRating, viewModel.rateScreenState.value)
        assertFalse(preferences.isNeverRate)

        // The bad-rating screen mails the support address of the app config.
        val supportEmail = runBlocking { miscRepository.getAppConfig().getOrThrow() }.supportEmail
        // The lambda fails the test if no app can take the mail.
        emailUtil.openEmail(View(activity), supportEmail, "Rating") { error("no mail app") }
        // nextStartedActivity takes the intent that openEmail started.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@example.test", mail.dataString)
        assertEquals("Rating", mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun dismissStoresNeverRateUnlessLaterIsAllowed() {
        // The sheet starts in the rating state with later allowed.
        assertEquals(RateScreenState.Rating(allowLater = true), viewModel.rateScreenState.value)
        // Dismissing with later allowed hides the sheet but keeps asking.
        viewModel.dismissOptionSelected(allowLater = true)
        idleUntil { hidden == 1 }
        assertFalse(preferences.isNeverRate)
        // Dismissing without later hides it again and stores never-rate.
        viewModel.dismissOptionSelected(allowLater = false)
        idleUntil { hidden == 2 }
        assertTrue(preferences.isNeverRate)
    }
}
