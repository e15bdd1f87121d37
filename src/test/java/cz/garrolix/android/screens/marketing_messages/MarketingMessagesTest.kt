/*
 * Robolectric tests of the marketing messages screen against the test backend. setUp pairs the
 * device, adds two unread messages to the fake server and builds a Hilt test activity; every test
 * needs that done first. show() attaches the screen factory's root fragment to the activity and
 * returns the NavHostFragment inside it. Through that host the tests read the current destination
 * and the detail fragment's texts. One test opens a message from the list and checks the unread
 * count and the read action the server records. The other starts the screen with a message id and
 * checks that the detail opens only once.
 */
package cz.garrolix.android.screens.marketing_messages

import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.BackendTest
import cz.garrolix.android.HiltTestActivity
import cz.garrolix.android.R
import cz.garrolix.android.idleUntil
import cz.garrolix.android.repository.messages.HeartBeatManager
import cz.garrolix.android.screens.marketing_messages.detail.MarketingMessagesDetailFragment
import cz.garrolix.android.screenmanager.screens.MarketingMessagesScreenFactory
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import javax.inject.Inject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class MarketingMessagesTest : BackendTest() {
    @Inject lateinit var screenFactory: MarketingMessagesScreenFactory
    @Inject lateinit var heartBeatManager: HeartBeatManager

    private lateinit var activity: HiltTestActivity
    /**
     * Server ids of the two messages added in setUp, matched against the action strings the server
     * records, such as "<id> marketing_message read".
     */
    private var first = 0L
    private var second = 0L

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
        // Added first, yet the list test expects it in the lower row, below the message added
        // after it.
        first = backend.server.addMessage("New channels", "Three film channels join the offer", false, null)
        second = backend.server.addMessage("Sport weekend", "Two matches live on Saturday", false, null)
        activity = Robolectric.buildActivity(HiltTestActivity::class.java).setup().get()
    }

    /** Shows the screen's fragment as the screen manager would; returns its nav controller. */
    private fun show(id: Long?): NavHostFragment {
        // A null id uses the plain create(); a non-null id goes to create(id), which makes the
        // screen start on that message's detail.
        val root = screenFactory.let { if (id == null) it.create() else it.create(id) }.retrieveFragmentInstance()
        // commitNow builds the root's view and its child NavHostFragment synchronously, so
        // findFragmentById below can find them; if it found nothing, the cast would throw.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, root).commitNow()
        return root.childFragmentManager.findFragmentById(R.id.marketingMessagesNavHostFragment) as NavHostFragment
    }

    /**
     * Null while the graph has no current destination, so the waits below simply keep polling.
     */
    private fun NavHostFragment.destination() = navController.currentDestination?.id

    /** The headline and the text of the message detail, once it shows. */
    private fun NavHostFragment.shownMessage(): List<String> {
        // Looked up again on each call because the detail fragment may not exist yet; yields its
        // view or null.
        fun detail() = childFragmentManager.fragments.filterIsInstance<MarketingMessagesDetailFragment>().firstOrNull()?.view
        idleUntil { detail() != null }
        // The headline comes first and the text second, the order the assertions expect.
        return listOf(R.id.marketingMessageHeadline, R.id.marketingMessageText).map { detail()!!.findViewById<TextView>(it)!!.text.toString() }
    }

    @Test
    fun aClickMarksTheMessageReadAndOpensIt() {
        // The heartbeat must run to load the count; 2 means both unread messages from setUp are
        // counted.
        heartBeatManager.start()
        idleUntil { heartBeatManager.messageCount.value == 2 }
        val host = show(null)
        fun list() = activity.findViewById<RecyclerView>(R.id.list)!!
        // Two child rows means both messages are bound before their headlines are read.
        idleUntil { list().childCount == 2 }
        val headlines = (0..1).map { list().getChildAt(it).findViewById<TextView>(R.id.marketingMessageHeadline)!!.text }
        assertEquals(listOf("Sport weekend", "New channels"), headlines)

        // Row 1 is "New channels", whose id is first, so the read action must carry that id.
        list().getChildAt(1).performClick()
        idleUntil { host.destination() == R.id.marketingMessagesDetailFragment }
        // Opening the unread message lowers the count from 2 to 1.
        assertEquals(1, heartBeatManager.messageCount.value)
        idleUntil { backend.server.messageActions() == listOf("$first marketing_message read") }
        assertEquals(listOf("New channels", "Three film channels join the offer"), host.shownMessage())

        // Back on the list, a second click on the read message reports nothing more.
        host.navController.popBackStack()
        // The safe call is needed because the list view is created again after popBackStack and
        // may not exist yet.
        idleUntil { activity.findViewById<RecyclerView>(R.id.list)?.childCount == 2 }
        list().getChildAt(1).performClick()
        idleUntil { host.destination() == R.id.marketingMessagesDetailFragment }
        assertEquals(1, heartBeatManager.messageCount.value)
        // Still one recorded action: reopening a read message sends nothing to the server.
        assertEquals(1, backend.server.messageActions().size)
    }

    @Test
    fun aPendingMessageIdOpensItsDetail() {
        // With an id, the screen goes straight to that message's detail instead of the list.
        val host = show(second)
        idleUntil { host.destination() == R.id.marketingMessagesDetailFragment }
        assertEquals(listOf("Sport weekend", "Two matches live on Saturday"), host.shownMessage())
        idleUntil { backend.server.messageActions() == listOf("$second marketing_message read") }

        // The screen's view made again (as on a return from a back stack): back on the list, the
        // message does not open a second time.
        val root = activity.supportFragmentManager.fragments.single()
        activity.supportFragmentManager.beginTransaction().detach(root).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(root).commitNow()
        host.navController.popBackStack()
        idleUntil { activity.findViewById<RecyclerView>(R.id.list)?.childCount == 2 }
        // After the view is recreated and popped back, the screen stays on the list, so the
        // pending id was not applied a second time.
        assertEquals(R.id.marketingMessagesListFragment, host.destination())
    }
}
