/*
 * Reuses the recording rows for one series' episodes; update replaces the rows and rebinds all of
 * them, and the freeze calls forward to the base adapter.
 */
package cz.garrolix.android.screens.pvr.series

import cz.garrolix.android.entities.pvr.PvrItem
import cz.garrolix.android.screens.pvr.PvrRowsAdapter
import javax.inject.Inject

/**
 * The episodes of a recorded series.
 */
class PvrSeriesAdapter @Inject constructor() : PvrRowsAdapter() {
    fun update(items: List<PvrItem>) {
        rows = items
        notifyDataSetChanged()
    }

    fun onFreeze(item: PvrItem) = freezeItem(item)

    fun onUnfreeze(item: PvrItem) = unfreezeItem(item)
}
