/*
 * Hosts the pairing UI in a ComposeView and picks between code entry and the paired-devices list
 * from the view model's route. State lives in AddDeviceRootViewModel; the fragment reads the code
 * argument, may start pairing once, and wires back: the toolbar arrow posts goBackEvent on
 * MainRxBus, while onBackPressed defers to the view model.
 */
package cz.garrolix.android.screens.add_device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.screens.add_device.screens.AddDevice
import cz.garrolix.android.screens.add_device.screens.ExceededLimitPairedDevices
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Pairing another device: the code (PAIR_CODE, from a link, pairs at once), then the device list
 * when over the limit.
 */
@AndroidEntryPoint(Fragment::class)
class AddDeviceFragment : Hilt_AddDeviceFragment() {
    @Inject lateinit var mainRxBus: MainRxBus

    private val viewModel: AddDeviceRootViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pairCode = arguments?.getString(PAIR_CODE)
        // Only on first creation: after recreation savedInstanceState is non-null, so a code from
        // a link is not paired a second time.
        if (savedInstanceState == null && !pairCode.isNullOrEmpty()) viewModel.pairDevice(pairCode)
        return ComposeView(inflater.context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // substringBefore('?') strips any query part, so a list route built by createRoute
                // with arguments still matches its base path.
                if (viewModel.route.startsWith(NavScreen.ExceededLimitPairedDevices.route.substringBefore('?'))) {
                    ExceededLimitPairedDevices(viewModel, viewModel::onRemoveDevice, viewModel::onBackPressed)
                } else {
                    AddDevice(viewModel, pairCode.orEmpty()) { mainRxBus.goBackEvent.post() }
                }
            }
        }
    }

    /**
     * True when the screen handled back itself (the device list returns to the code).
     */
    fun onBackPressed(): Boolean = viewModel.onBackPressed()

    companion object {
        private const val PAIR_CODE = "PAIR_CODE"

        // A null pairCode is stored as is and read back as null, which onCreateView treats like an
        // empty code.
        fun newInstance(pairCode: String?) = AddDeviceFragment().apply { arguments = Bundle().apply { putString(PAIR_CODE, pairCode) } }
    }
}
