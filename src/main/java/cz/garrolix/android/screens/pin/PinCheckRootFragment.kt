/*
 * Holds a nested navigation host for the PIN check flow and passes back presses to it. Callers
 * create the fragment with newInstance, which stores the PinArgs under ARG_DATA.
 */
package cz.garrolix.android.screens.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import cz.garrolix.android.R
import cz.garrolix.android.databinding.FragmentPinCheckRootBinding
import cz.garrolix.android.mobile.core.entity.PinArgs
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class PinCheckRootFragment: Hilt_PinCheckRootFragment() {

    companion object {

        const val ARG_DATA = "arg.data"

        fun newInstance(data: PinArgs): PinCheckRootFragment {
            return PinCheckRootFragment().apply {
                arguments = bundleOf(ARG_DATA to data)
            }
        }
    }

    /**
     * This is resolved on first use and needs the inflated layout. A missing host fragment makes
     * the cast throw.
     */
    private val navController: NavController by lazy {
        (childFragmentManager.findFragmentById(R.id.pinCheckNavHostFragment) as NavHostFragment)
            .navController
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FragmentPinCheckRootBinding.inflate(inflater, container, false)
            .root
    }

    /**
     * Returns true only when the nested back stack was popped. It returns false when the fragment
     * is not yet started or nothing is left to pop, so the caller can handle back itself.
     */
    fun onBackPressed(): Boolean {
        // The STARTED check makes sure the view, and so the nav host, exists before navController
        // is read.
        return if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
            navController.popBackStack()
        else false
    }

}
