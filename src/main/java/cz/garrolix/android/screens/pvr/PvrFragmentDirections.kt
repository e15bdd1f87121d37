/*
 * Builds the navigation action from the recordings list to the series screen, carrying the series
 * info in a bundle.
 */
package cz.garrolix.android.screens.pvr

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import cz.garrolix.android.R
import cz.garrolix.android.entities.pvr.PvrSeriesInfo

/**
 * The moves from the recordings list in nav_pvr (as Safe Args writes them).
 */
class PvrFragmentDirections private constructor() {
    private data class ActionPvrFragmentToPvrSeriesFragment(val seriesInfo: PvrSeriesInfo) : NavDirections {
        override val actionId: Int = R.id.action_pvrFragment_to_pvrSeriesFragment
        /**
         * Built on each read; the key must match the one PvrSeriesFragmentArgs.fromBundle reads.
         */
        override val arguments: Bundle get() = bundleOf("seriesInfo" to seriesInfo)
    }

    companion object {
        fun actionPvrFragmentToPvrSeriesFragment(seriesInfo: PvrSeriesInfo): NavDirections =
            ActionPvrFragmentToPvrSeriesFragment(seriesInfo)
    }
}
