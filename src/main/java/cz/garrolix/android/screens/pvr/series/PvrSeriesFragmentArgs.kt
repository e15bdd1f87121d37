package cz.garrolix.android.screens.pvr.series

import android.os.Bundle
import androidx.core.os.BundleCompat
import androidx.navigation.NavArgs
import cz.garrolix.android.entities.pvr.PvrSeriesInfo

/**
 * The arguments of the series screen in nav_pvr (as Safe Args writes them).
 */
data class PvrSeriesFragmentArgs(val seriesInfo: PvrSeriesInfo) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = PvrSeriesFragmentArgs(
            requireNotNull(BundleCompat.getParcelable(bundle, "seriesInfo", PvrSeriesInfo::class.java)) { "seriesInfo is missing" }
        )
    }
}
