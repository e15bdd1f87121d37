package cz.garrolix.android.start

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import cz.garrolix.android.addAacDecoder
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.stub.StubServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The host's part of README's start command (tools/start.sh; not a test: the suite skips it). It
 * starts the stub back end, points the app's base-URL setting at it, launches the manifest's
 * launcher activity (the real application) and follows the activities the app starts; the host's
 * MediaCodec gets an AAC decoder (addAacDecoder) for the stub's streams. It confirms
 * a pairing code shown on the screen on the server, as the user's other device would. Each screen
 * is written to target/start as a PNG and a text dump of its visible texts when the app leaves it,
 * or when its texts stay the same for a few seconds; log.txt tells the steps.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
class StartRun {
    private val out = File("target/start")
    private val log = StringBuilder()
    private var shots = 0

    @Test
    fun start() {
        out.deleteRecursively()
        out.mkdirs()
        val server = StubServer.start()
        addAacDecoder()
        // Frames run as the host's clock moves on, not on their own: an endless animation (a
        // loading indicator) would otherwise keep the looper busy for ever.
        ShadowChoreographer.setPaused(true)
        try {
            val app = ApplicationProvider.getApplicationContext<Application>()
            Preferences(app).customApiUrl = server.baseUrl()
            // Robolectric's network is connected but lacks the internet capability a phone's has.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            })
            val confirmed = mutableSetOf<String>()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                val info = app.packageManager.resolveActivity(intent, 0)
                if (info == null) {
                    note("${intent.component?.className} is not declared in the manifest: stopped there")
                    break
                }
                @Suppress("UNCHECKED_CAST")
                val controller = Robolectric.buildActivity(Class.forName(info.activityInfo.name) as Class<Activity>, intent).setup()
                val activity = controller.get()
                val name = activity.javaClass.simpleName
                note("$name launched")
                intent = null
                var last = emptyList<String>()
                var changed = System.currentTimeMillis()
                val deadline = changed + 90_000
                while (true) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                    Thread.sleep(20)
                    val started: Intent? = shadowOf(app).nextStartedActivity
                    if (started != null) {
                        record(activity)
                        note("$name started ${started.component?.className}")
                        intent = started
                        break
                    }
                    val texts = texts(activity.window.decorView)
                    // A code of digits on the screen: the user types it on the other device.
                    for (code in texts.map { it.replace(" ", "") }.filter { it.length >= 6 && it.all(Char::isDigit) }) {
                        if (!confirmed.add(code)) continue
                        record(activity)
                        note("$name shows the code $code; confirmed on the server: ${server.confirmPairing(code)}")
                    }
                    val now = System.currentTimeMillis()
                    if (texts != last) {
                        last = texts
                        changed = now
                    } else if (texts.isNotEmpty() && now - changed > 5000 || now > deadline) {
                        record(activity)
                        note("$name stays on this screen")
                        break
                    }
                }
                if (activity.isFinishing) controller.pause().stop().destroy() else controller.pause().stop()
            }
        } finally {
            server.stop()
            File(out, "log.txt").writeText(log.toString())
        }
    }

    private fun note(line: String) {
        println("[start] $line")
        log.append(line).append('\n')
    }

    private fun record(activity: Activity) {
        val file = "%02d-%s".format(++shots, activity.javaClass.simpleName)
        val view = activity.window.decorView
        val metrics = activity.resources.displayMetrics
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$file.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "$file.txt").writeText(texts(view).joinToString("") { "$it\n" })
        note("wrote $file.png and $file.txt")
    }

    /** The texts a user sees: shown TextViews, and the Compose texts. */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewRootForTest -> {
            Snapshot.sendApplyNotifications()
            semanticsTexts(view.semanticsOwner.rootSemanticsNode)
        }
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun semanticsTexts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap(::semanticsTexts)
}
