/*
 * Lists the VOD entries of a category or of a shopping package, loaded through VodEntriesViewModel
 * and redrawn whenever its entries change. The bundle passed to newInstance becomes the arguments
 * as given and holds the type, the category and the package id. onCreateView asks the view model
 * to load only on a fresh start or when it holds no entries yet. Taps go to the view model's
 * onEntryClick.
 */
package cz.garrolix.android.screens.vod.vod_entries

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.mobile.vod.viewmodels.VodEntriesViewModel
import cz.garrolix.android.screens.vod.VodList
import dagger.hilt.android.AndroidEntryPoint

/**
 * The entries of a VOD category (VOD_CATEGORY_KEY) or of a shopping package
 * (SHOPPING_PACKAGE_KEY, a price-list item), by TYPE_KEY.
 */
@AndroidEntryPoint(Fragment::class)
class VodEntriesFragment : Hilt_VodEntriesFragment() {
    private val viewModel: VodEntriesViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = VodList(inflater.context)
        viewModel.entries.observe(viewLifecycleOwner) { entries ->
            list.setLoading(false)
            // Each new entries value replaces the rows instead of appending to the ones already
            // drawn.
            list.rows.removeAllViews()
            entries.forEach { entry -> list.addRow(entry.name) { viewModel.onEntryClick(entry) } }
        }
        // An error only ends the loading state, and the rows drawn so far stay.
        viewModel.errorEvent.observe(viewLifecycleOwner) { if (it != null) list.setLoading(false) }
        // The view model outlives view recreation. For example, a rotation after a result skips
        // load, while a rotation before any result loads again.
        if (savedInstanceState == null || viewModel.entries.value == null) {
            val args = requireArguments()
            // A missing TYPE_KEY means CATEGORY. A missing category reads as null and a missing
            // package id as 0.
            viewModel.load(
                BundleCompat.getSerializable(args, TYPE_KEY, VodEntriesViewModel.Type::class.java) ?: VodEntriesViewModel.Type.CATEGORY,
                BundleCompat.getParcelable(args, VOD_CATEGORY_KEY, VodCategory::class.java),
                args.getLong(SHOPPING_PACKAGE_KEY)
            )
        }
        return list.root
    }

    companion object {
        const val TYPE_KEY = "TYPE_KEY"
        const val SHOPPING_PACKAGE_KEY = "SHOPPING_PACKAGE_KEY"
        const val VOD_CATEGORY_KEY = "VOD_CATEGORY_KEY"

        @JvmStatic
        fun newInstance(bundle: Bundle) = VodEntriesFragment().apply { arguments = bundle }
    }
}
