/*
 * Shows the settings screen: single options fill the main list, and multi-choice options open in a
 * bottom sheet; user edits go back to SettingsViewModel. The view model's bottomSheetOptions value
 * controls the sheet. Holding an option opens it, and holding None closes it and clears its list.
 * Edits that carry a type are first confirmed in a dialog, while edits without one are applied at
 * once.
 */
package cz.garrolix.android.screens.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.viewModels
import cz.garrolix.android.base.BaseOptionsFragment
import cz.garrolix.android.common.extensions.onNextLayoutChange
import cz.garrolix.android.common.model.optional.Optional
import cz.garrolix.android.common.model.optional.toOptional
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.databinding.FragmentSettingsBinding
import cz.garrolix.android.screens.settings.data.OptionWrapper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseOptionsFragment::class)
class SettingsFragment : Hilt_SettingsFragment() {

    val viewModel: SettingsViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeData()
        viewModel.loadOptions()
    }

    private fun observeData() {
        viewModel.messageEvent.observe(viewLifecycleOwner) { showMessage(it) }
        viewModel.options.observe(viewLifecycleOwner) { optionsAdapter.submitList(it) }
        viewModel.bottomSheetOptions.observe(viewLifecycleOwner) { setBottomSheetData(it!!) }
    }

    override fun setToolbar(toolbar: Toolbar) {
        toolbar.title = stringProvider.tr(Translation.SETTINGS)
        toolbar.setNavigationOnClickListener { viewModel.onBackPressed() }
    }

    override fun setListAdapter(binding: FragmentSettingsBinding) {
        super.setListAdapter(binding)
        // A non-null type means the change needs confirmation, so the view model is only called
        // from the dialog's confirm action.
        optionsAdapter.setOnItemChanged { id, value, type ->
            if (type != null) {
                showConfirmationDialog(type) { viewModel.onSingleOptionDialogConfirmed(id, value, type) }
            } else {
                viewModel.refreshSingleOptions(id, value)
            }
        }
        // Tapping "more" stores the multi-option in bottomSheetOptions, and that observer opens
        // the sheet through setBottomSheetData.
        optionsAdapter.setShowMoreOptions { viewModel.bottomSheetOptions.value = it.toOptional() }
    }

    private fun setBottomSheetData(data: Optional<OptionWrapper.MultiOption>) {
        val param = data.getOrNull()
        val options = param?.options ?: emptyList()
        // None and an option with no entries are both handled here; the empty list is still
        // submitted so stale rows are cleared.
        if (options.isEmpty()) {
            hideBottomSheet()
            multiOptionsAdapter.submitList(options)
        } else {
            binding?.bottomSheetOptions?.title?.setText(param?.title)
            multiOptionsAdapter.setAction(param?.id ?: "") { categoryId, optionId, type ->
                triggerHideBottomSheet()
                if (type != null) {
                    showConfirmationDialog(type) { viewModel.onMultiOptionDialogConfirmed(categoryId, optionId) }
                } else {
                    viewModel.refreshMultiOptions(categoryId, optionId)
                }
            }
            multiOptionsAdapter.submitList(options)
            // Show the sheet only after the list has been laid out with the new options
            binding?.bottomSheetOptions?.list?.onNextLayoutChange {
                showBottomSheet()
            }
        }
    }

    override fun hideBottomSheetIfEmpty() {
        // Closes the sheet only when no option is held, so an open multi-option is left in place.
        if (viewModel.bottomSheetOptions.value?.getOrNull() == null) {
            triggerHideBottomSheet()
        }
    }

    override fun triggerHideBottomSheet() {
        // Hiding works by clearing the state instead of the view, so the sheet and
        // bottomSheetOptions stay in step.
        viewModel.bottomSheetOptions.value = Optional.None()
    }
}
