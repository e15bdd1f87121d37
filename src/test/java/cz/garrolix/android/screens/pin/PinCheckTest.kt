/*
 * Tests of the PIN check screen against the test backend. setUp pairs the device and loads the app
 * config into AppUpdateCheckUtil before it builds the activity. Each test then adds
 * PinCheckRootFragment with some PinArgs and sets text on the fake PIN input. Results are read
 * from MainRxBus events, the success callback, PinInfo.isPinUnlocked and the error TextView;
 * "1234" is the PIN these tests treat as correct.
 */
package cz.garrolix.android.screens.pin

import android.view.View
import android.widget.TextView
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.util.PinInfo
import cz.garrolix.android.idleUntil
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.MiscRepository
import cz.garrolix.android.repository.app_config.AppUpdateCheckUtil
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class PinCheckTest : BackendTest() {
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var pinInfo: PinInfo
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var miscRepository: MiscRepository
    @Inject lateinit var appUpdateCheckUtil: AppUpdateCheckUtil

    private lateinit var activity: HiltTestActivity

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        // The config is fetched blocking and stored before any screen is built; getOrThrow fails
        // setUp if the fetch fails.
        appUpdateCheckUtil.appConfig = runBlocking { miscRepository.getAppConfig().getOrThrow() }
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
    }

    private fun open(args: PinArgs) {
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, PinCheckRootFragment.newInstance(args)).commitNow()
        // Typing is only safe once the fake input exists.
        idleUntil { activity.findViewById<View>(R.id.fakePinInput) != null }
    }

    /**
     * The non-null assertion makes a missing view fail at once, instead of failing later on a
     * null.
     */
    private fun <T : View> v(id: Int): T = activity.findViewById<T>(id)!!

    /**
     * Input is given only by setting the whole text at once; no key events are sent.
     */
    private fun type(pin: String) = v<TextView>(R.id.fakePinInput).setText(pin)

    /**
     * A getter, so each read finds the current error view.
     */
    private val error get() = v<TextView>(R.id.error)

    @Test
    fun rightPinUnlocksTheChildLockedItem() {
        val unlocked = mutableListOf<Int>()
        // Collects the ids sent on a child lock success; 7 must come back, matching the ChildLock
        // argument.
        mainRxBus.onChildLockSuccessEvent.subscribe { unlocked += it }
        open(PinArgs.ChildLock(7))
        type("1234")
        idleUntil { unlocked == listOf(7) }
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun rightParentalPinUnlocksAndRunsTheAction() {
        var ran = false
        open(PinArgs.ParentalLock.Action(onSuccess = { ran = true }))
        type("1234")
        idleUntil { ran }
        assertTrue(pinInfo.isPinUnlocked)
    }

    @Test
    fun wrongPinShowsTheErrorThenTooManyAttempts() {
        open(PinArgs.ParentalLock.Action(onSuccess = {}))
        // Each of three wrong entries shows "Wrong PIN". The error is hidden between tries so that
        // the next wait sees a fresh display, not the previous one.
        repeat(3) {
            type("9999")
            idleUntil { error.visibility == View.VISIBLE && error.text == "Wrong PIN" }
            error.visibility = View.GONE
        }
        // After three failures even the correct PIN is refused, shows the too-many-attempts text
        // and leaves the PIN locked.
        type("1234")
        val overLimit = stringProvider.translate(Translation.TOO_MANY_PIN_ENTRY_ATTEMPTS_WERE_MADE)
        idleUntil { error.visibility == View.VISIBLE && error.text == overLimit }
        assertFalse(pinInfo.isPinUnlocked)
    }

    @Test
    fun forgottenPinSendsTheEmailAndTellsWhere() {
        open(PinArgs.ChildLock(1))
        v<View>(R.id.forgottenPin).performClick()
        idleUntil { activity.findViewById<View>(R.id.forgottenMethodsList) != null }
        val list = v<androidx.recyclerview.widget.RecyclerView>(R.id.forgottenMethodsList)
        // One forgotten-PIN method is offered; clicking it sends the mail.
        idleUntil { list.childCount == 1 }
        list.getChildAt(0).performClick()
        // The screen shows the address the server mailed, and the server records exactly that one
        // mail.
        idleUntil { activity.findViewById<TextView>(R.id.destination)?.text == "viewer@example.test" }
        assertEquals(listOf("viewer@example.test"), backend.server.forgottenPinMails())
    }
}
