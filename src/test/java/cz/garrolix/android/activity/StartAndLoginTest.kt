package cz.garrolix.android.activity

import androidx.activity.viewModels
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.BackendTest
import cz.garrolix.android.idleUntil
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.mobile.core.account.AccountManagerUtil
import cz.garrolix.android.repository.preferences.Preferences
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest : BackendTest() {
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var preferences: Preferences

    private lateinit var activity: HiltTestActivity

    @Before
    fun setUp() {
        hilt.inject()
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
    }

    /**
     * The start, as the app runs it before the log-in screen.
     */
    private fun start(): EntryViewModel {
        val entry: EntryViewModel by activity.viewModels()
        entry.start()
        idleUntil { entry.state.value is EntryViewModel.State.Route }
        return entry
    }

    private fun login(): LoginFinishData {
        start()
        val viewModel: LoginActivityViewModel by activity.viewModels()
        var finished: LoginFinishData? = null
        viewModel.successEvent.observe(activity) { finished = it }
        viewModel.initLoginScreensIfNeeded()
        idleUntil { viewModel.pairingCode.value != null }
        assertTrue(backend.server.confirmPairing(viewModel.pairingCode.value!!.replace(" ", "")))
        idleUntil { finished != null }
        viewModel.addAccount(finished!!.userInfo.email!!, finished!!.password, finished!!.deviceId)
        return finished!!
    }

    @Test
    fun startRoutesByTheStoredAccount() {
        val entry = start()
        assertEquals(EntryViewModel.State.Route(EntryViewModel.Destination.LOGIN), entry.state.value)
        assertFalse(stringProvider.isEmpty())

        login()
        entry.start()
        idleUntil { entry.state.value is EntryViewModel.State.Route }
        assertEquals(EntryViewModel.State.Route(EntryViewModel.Destination.MAIN), entry.state.value)
    }

    @Test
    fun startWithTheServerDownOffersRetry() {
        val entry: EntryViewModel by activity.viewModels()
        backend.server.setDown(true)
        entry.start()
        idleUntil { entry.state.value == EntryViewModel.State.NoConnection }
        backend.server.setDown(false)
        entry.start()
        idleUntil { entry.state.value is EntryViewModel.State.Route }
    }

    @Test
    fun pairingByCodeStoresTheAccount() {
        val finished = login()
        assertEquals("viewer@example.test", finished.userInfo.email)
        assertTrue(accountInfo.isUserCached)
        assertEquals(finished.deviceId, accountInfo.deviceId)
        assertEquals(1, android.accounts.AccountManager.get(activity).getAccountsByType(AccountManagerUtil.ACCOUNT_TYPE).size)
    }

    @Test
    fun anExpiredCodeIsReplaced() {
        backend.server.setPairingCodeLifetimeSeconds(2)
        start()
        val viewModel: LoginActivityViewModel by activity.viewModels()
        var expired = false
        viewModel.pairingCodeExpired.observe(activity) { expired = true }
        viewModel.initLoginScreensIfNeeded()
        idleUntil { viewModel.pairingCode.value != null }
        val first = viewModel.pairingCode.value
        idleUntil { expired && viewModel.pairingCode.value != first }
        assertNotEquals(first, viewModel.pairingCode.value)
    }
}
