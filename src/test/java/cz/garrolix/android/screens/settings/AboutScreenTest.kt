package cz.garrolix.android.screens.settings

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.mobile.core.util.RestartWrapper
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.android.screenmanager.screens.AboutScreenFactory
import dagger.hilt.android.testing.BindValue
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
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
class AboutScreenTest : BackendTest() {
    private val restarts = mutableListOf<Boolean>()

    @BindValue
    val restartWrapper: RestartWrapper = object : RestartWrapper(ApplicationProvider.getApplicationContext()) {
        override fun restart(endProcess: Boolean) {
            restarts += endProcess
        }
    }

    @Inject lateinit var preferences: Preferences
    @Inject lateinit var aboutScreenFactory: AboutScreenFactory

    private lateinit var activity: HiltTestActivity

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
    }

    private fun show(fragment: Fragment) =
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

    @Test
    fun aboutShowsVersionAndUserAndTenTapsEnableDebugMode() {
        show(aboutScreenFactory.create().retrieveFragmentInstance())
        val version = activity.findViewById<TextView>(R.id.version)!!
        assertTrue(version.text.endsWith(" j-1737"))
        assertEquals("viewer", activity.findViewById<TextView>(R.id.userName)!!.text)
        repeat(9) { version.performClick() }
        assertFalse(preferences.isDebugModeEnabled)
        version.performClick()
        assertTrue(preferences.isDebugModeEnabled)
        assertEquals(listOf(false), restarts)
    }
}
