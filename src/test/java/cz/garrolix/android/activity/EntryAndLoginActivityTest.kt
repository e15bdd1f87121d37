/*
 * Robolectric tests of the start-up flow against the stub back end. The entry activity routes to
 * log-in or to the main screen. Log-in shows a pairing code, and once that code is confirmed on
 * the server the device is logged in. A failed connection offers a retry. launch builds and sets
 * up whatever activity an Intent names, and next idles until the app starts another activity, so
 * each test walks the flow one started activity at a time.
 */
package cz.garrolix.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import cz.garrolix.android.BackendTest
import cz.garrolix.android.R
import cz.garrolix.android.idleUntil
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class EntryAndLoginActivityTest : BackendTest() {
    @Before
    fun setUp() = hilt.inject()

    /**
     * The unchecked cast lets any component class named by the Intent be built, and the Intent
     * itself is handed to the new activity.
     */
    private fun launch(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** The activity the app starts next (the host's part). */
    private fun next(): Intent {
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        var intent: Intent? = null
        // nextStartedActivity pops the recorded start, so successive calls of next return
        // successive activities.
        idleUntil { app.nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun entry() = launch(Intent(ApplicationProvider.getApplicationContext(), EntryActivity::class.java))

    @Test
    fun withoutAnAccountTheCodeConfirmedOnTheServerLogsIn() {
        val entry = entry()
        val login = next()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Entry finishes itself once it has routed the user on.
        assertTrue(entry.isFinishing)

        val code = launch(login).requireViewById<TextView>(R.id.loginPairingCode)
        // The code comes from the server on a background thread, so the test idles until it is
        // shown.
        idleUntil { code.text.isNotEmpty() }
        // The code is shown grouped with spaces, and the server takes it without them, e.g. "123
        // 456" becomes "123456".
        assertTrue(backend.server.confirmPairing(code.text.toString().replace(" ", "")))
        assertEquals(MainActivity::class.java.name, next().component!!.className)
        // The confirmed pairing leaves a cached user in AccountInfo.
        assertTrue(accountInfo.isUserCached)
    }

    @Test
    fun aStoredAccountOpensTheMainScreen() {
        // Pairing through the API stores the account before entry starts, so entry skips log-in.
        pairDevice()
        entry()
        assertEquals(MainActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun noConnectionOffersARetry() {
        // With the server down, entry's first request fails and the no-connection view appears.
        backend.server.setDown(true)
        val entry = entry()
        val noConnection = entry.requireViewById<View>(R.id.noConnectionView)
        idleUntil { noConnection.visibility == View.VISIBLE }
        assertEquals("No internet connection", entry.requireViewById<TextView>(R.id.noConnectionTitle).text.toString())
        backend.server.setDown(false)
        // Retry runs once the server is back. With no account stored, it continues to log-in.
        entry.requireViewById<View>(R.id.noConnectionRetry).performClick()
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun aSecondResumeKeepsOneCountdown() {
        entry()
        val login = Robolectric.buildActivity(LoginActivity::class.java, next()).setup()
        val code = login.get().requireViewById<TextView>(R.id.loginPairingCode)
        idleUntil { code.text.isNotEmpty() }
        val viewModel = ViewModelProvider(login.get())[LoginActivityViewModel::class.java]
        // A pause and resume, followed by an explicit continuePairingIfNeeded call, must not start
        // a second countdown. Ten seconds of looper time should lower the remaining seconds by
        // about ten; the range 9 to 11 allows for rounding. Two countdowns would lower it by about
        // twenty.
        login.pause().resume()
        viewModel.continuePairingIfNeeded()
        val left = viewModel.pairingRemainingTimeS.value!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(left - viewModel.pairingRemainingTimeS.value!! in 9..11)
    }

    @Test
    fun anExpiredCodeIsReplaced() {
        // A 2-second code lifetime makes the first code expire quickly. The test passes once a
        // different code replaces it.
        backend.server.setPairingCodeLifetimeSeconds(2)
        entry()
        val code = launch(next()).requireViewById<TextView>(R.id.loginPairingCode)
        idleUntil { code.text.isNotEmpty() }
        val first = code.text.toString()
        idleUntil { code.text.isNotEmpty() && code.text.toString() != first }
    }
}
