package cz.garrolix.android

import android.accounts.Account
import android.accounts.AccountManager
import android.media.MediaCodecInfo
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import android.view.Surface
import java.nio.ByteBuffer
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
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

const val ACCOUNT_TYPE = "cz.garrolix.account"
const val ARG_DEVICE_ID = "cz.garrolix.account.ARG_DEVICE_ID"

/**
 * Starts the stub back end on loopback and points the app's base-URL setting at it, before the
 * Hilt graph is built (order it before HiltAndroidRule's inject).
 */
class TestBackend : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        addAacDecoder()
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
 * The host's AAC decoder, as a phone has one (Robolectric's MediaCodec has none): each frame of the
 * stub's silent AAC becomes the 1024 silent samples per channel that it holds.
 */
fun addAacDecoder() {
    val name = "host.aac.decoder"
    val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2)
    val aacLc = MediaCodecInfo.CodecProfileLevel().apply { profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC }
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setProfileLevels(arrayOf(aacLc)).build()).build())
    var channels = 1
    ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(4096, 8192, object : ShadowMediaCodec.CodecConfig.Codec {
        override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        }

        override fun process(input: ByteBuffer, output: ByteBuffer) {
            if (input.hasRemaining()) output.put(ByteArray(2048 * channels))
            input.position(input.limit())
        }
    }))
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
