/*
 * Tests the device-pairing screen. setUp shows AddDeviceFragment and drives its
 * AddDeviceRootViewModel directly. otherDevice uses the API to start pairing as another device and
 * returns its id and code. pair submits a code and waits until loading ends. shownTexts reads the
 * Compose semantics tree, so the screen's text can be checked as well as the view model's state.
 * The tests cover pairing by code, an unknown code, the device-limit screen, and removing a device
 * to free a slot.
 */
package cz.garrolix.android.screens.add_device

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import cz.garrolix.android.BackendTest
import cz.garrolix.android.idleUntil
import cz.garrolix.android.resetComposeMainDispatcher
import cz.garrolix.android.showFragment
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class AddDeviceTest : BackendTest() {
    private lateinit var fragment: AddDeviceFragment
    private lateinit var viewModel: AddDeviceRootViewModel

    @Before
    fun setUp() {
        hilt.inject()
        resetComposeMainDispatcher()
        pairDevice()
        fragment = showFragment(AddDeviceFragment.newInstance(null))
        // The view model is taken from the fragment as ViewModelStoreOwner, so it is the
        // fragment-scoped instance.
        viewModel = ViewModelProvider(fragment)[AddDeviceRootViewModel::class.java]
    }

    /** The texts the screen shows once Compose has caught up with the state. */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun shownTexts(): List<String> {
        // Pending snapshot state changes are applied first, so the measure and layout below see
        // the latest state.
        Snapshot.sendApplyNotifications()
        // The ComposeView's first child is expected to be its view root, and the cast fails
        // otherwise.
        val root = (fragment.requireView() as ComposeView).getChildAt(0) as ViewRootForTest
        root.measureAndLayoutForTest()
        // Walks the tree depth first and collects each node's Text entries before those of its
        // children.
        fun walk(node: SemanticsNode): List<String> = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::walk)
        return walk(root.semanticsOwner.rootSemanticsNode)
    }

    /** Another device of the user asks for a code; its id and code. */
    private fun otherDevice() = api.startPairing("tv", "serial").blockingFirst().let { it.deviceId.toLong() to it.pairingPin }

    /**
     * pairDevice runs asynchronously, so the test waits until loading ends.
     */
    private fun pair(code: String) {
        viewModel.pairDevice(code)
        idleUntil { !viewModel.loading }
    }

    @Test
    fun aDeviceIsPairedByItsCode() {
        val (id, code) = otherDevice()
        pair(code)
        assertEquals(id, viewModel.pairedDevice!!.id)
        // No device shows "000", so the error names that code.
        pair("000")
        assertEquals("No device shows the code 000", viewModel.error)
    }

    @Test
    fun overTheLimitTheDevicesShowAndRemovingOneFreesASlot() {
        // With a limit of 2, pairing the second device still fits, and the third reaches the limit
        // screen with 2 devices listed.
        backend.server.setDeviceLimit(2)
        val (second, secondCode) = otherDevice()
        pair(secondCode)
        val (third, thirdCode) = otherDevice()
        pair(thirdCode)
        val args = viewModel.deviceLimitReachedArgs!!
        assertTrue(viewModel.route.startsWith("ExceededLimitPairedDevices"))
        // The limit screen keeps the code of the device still waiting to pair.
        assertEquals(thirdCode, args.pairingCode)
        assertEquals(2, args.devices.size)

        // The listed device that is not the second one is refused with the error below.
        viewModel.onRemoveDevice(args.devices.first { it.id != second }.device, thirdCode)
        idleUntil { !viewModel.loading }
        assertEquals("This device cannot remove itself", viewModel.error)
        // The same error must also appear in the text the screen shows.
        idleUntil { "This device cannot remove itself" in shownTexts() }

        viewModel.onRemoveDevice(args.devices.single { it.id == second }.device, thirdCode)
        idleUntil { !viewModel.loading }
        // Removing the second device frees a slot, and the waiting third device is then paired
        // with its code.
        assertEquals(third, viewModel.pairedDevice!!.id)
        // Once pairing succeeds, the limit arguments are cleared.
        assertNull(viewModel.deviceLimitReachedArgs)
        assertFalse(viewModel.onBackPressed())
    }
}
