/*
 * Shows the debug options in the settings layout of BaseOptionsFragment. The options and messages
 * are observed from DebugOptionsViewModel, and loading is started once the observers are in place.
 * When an option changes, an option with a dialog type is applied only after confirmation, while
 * any other option is passed straight back for refresh.
 */
package cz.garrolix.android.screens.debug

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import cz.garrolix.android.base.BaseOptionsFragment
import cz.garrolix.android.databinding.FragmentSettingsBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * The debug options list; options that need a restart are confirmed first.
 */
@AndroidEntryPoint(BaseOptionsFragment::class)
class DebugOptionsFragment : Hilt_DebugOptionsFragment() {

    val viewModel: DebugOptionsViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.messageEvent.observe(viewLifecycleOwner) { showMessage(it) }
        // Null options are dropped before the list is submitted.
        viewModel.options.observe(viewLifecycleOwner) { optionsAdapter.submitList(it.filterNotNull()) }
        // Loading starts after both observers are attached, so its first results reach the list.
        viewModel.loadOptions()
    }

    override fun setToolbar(toolbar: Toolbar) {
        toolbar.title = "Debug"
        toolbar.setNavigationOnClickListener { viewModel.onBackPressed() }
    }

    override fun setListAdapter(binding: FragmentSettingsBinding) {
        super.setListAdapter(binding)
        // A non-null type means the change needs a confirmation dialog; the new value reaches the
        // view model only if the user confirms.
        optionsAdapter.setOnItemChanged { id, value, type ->
            if (type != null) {
                showConfirmationDialog(type) { viewModel.onOptionDialogConfirmed(id, value) }
            } else {
                // With no dialog type, the change is applied at once.
                viewModel.refreshSingleOptions(id, value)
            }
        }
    }

    override fun triggerHideBottomSheet() = hideBottomSheet()

    /**
     * Hides the sheet whether or not it is empty.
     */
    override fun hideBottomSheetIfEmpty() = triggerHideBottomSheet()
}
