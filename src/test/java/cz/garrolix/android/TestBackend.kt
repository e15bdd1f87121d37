package cz.garrolix.android

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import kotlin.coroutines.CoroutineContext
import androidx.test.core.app.ApplicationProvider
import cz.garrolix.android.auth.AccountInfo
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.androidapi.Api
import cz.garrolix.stub.StubServer
import java.time.Duration
import org.junit.Assert.assertTrue
import dagger.hilt.android.testing.HiltAndroidRule
import javax.inject.Inject
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

const val ACCOUNT_TYPE = "cz.garrolix.account"
const val ARG_DEVICE_ID = "cz.garrolix.account.ARG_DEVICE_ID"

/**
 * Starts the stub back end on loopback and points the app's base-URL setting at it, before the
 * Hilt graph is built (order it before HiltAndroidRule's inject).
 */
class TestBackend : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start()
        Preferences(ApplicationProvider.getApplicationContext()).customApiUrl = server.baseUrl()
    }

    override fun after() = server.stop()

    /**
     * Pairs a device by code as a user would (the code confirmed on the server) and stores its
     * account; returns the device id.
     */
    fun pairDevice(api: Api, accountManager: AccountManager, accountInfo: AccountInfo): String {
        val pairing = api.startPairing("test", "serial").blockingFirst()
        check(server.confirmPairing(pairing.pairingPin))
        val account = Account("viewer", ACCOUNT_TYPE)
        accountManager.addAccountExplicitly(account, pairing.password, null)
        accountManager.setUserData(account, ARG_DEVICE_ID, pairing.deviceId)
        accountInfo.setAccount(account)
        return pairing.deviceId
    }
}

/**
 * Runs the main looper (and its clock) until the condition holds; the server answers on
 * background threads.
 */
fun idleUntil(seconds: Long = 30, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/**
 * A test of the app's Hilt graph against the stub back end; call hilt.inject() first.
 */
abstract class BackendTest {
    val backend = TestBackend()
    val hilt = HiltAndroidRule(this)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(hilt)

    @Inject lateinit var api: Api
    @Inject lateinit var accountManager: AccountManager
    @Inject lateinit var accountInfo: AccountInfo

    fun pairDevice() = backend.pairDevice(api, accountManager, accountInfo)
}

/**
 * Compose binds its main-thread dispatcher to the Choreographer of the first test that composed,
 * while Robolectric gives each test a new one: each test gets a dispatcher on its own.
 */
fun resetComposeMainDispatcher() {
    val cls = Class.forName("androidx.compose.ui.platform.AndroidUiDispatcher")
    val constructor = cls.getDeclaredConstructor(Choreographer::class.java, Handler::class.java).apply { isAccessible = true }
    val dispatcher = constructor.newInstance(Choreographer.getInstance(), Handler(Looper.getMainLooper()))
    val main = (dispatcher as CoroutineContext) + (cls.getMethod("getFrameClock").invoke(dispatcher) as CoroutineContext)
    val field = cls.getDeclaredField("Main\$delegate")
    val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), lazyOf(main))
}
