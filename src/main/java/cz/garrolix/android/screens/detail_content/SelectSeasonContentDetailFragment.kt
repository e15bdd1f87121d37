/*
 * Shows the seasons of the series as a single-choice dialog, reading the list from the view model
 * of the nearest RootDetailContentFragment ancestor. The argument "seasonId" marks the current
 * season, and a tap returns the chosen id and closes the dialog.
 */
package cz.garrolix.android.screens.detail_content

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider

/**
 * Picks a season of the series shown; the pick goes back as the fragment result
 * "selectSeasonDialogFragmentRequestKey" with "newSelectedSeasonId".
 */
class SelectSeasonContentDetailFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val root = generateSequence(parentFragment) { it.parentFragment }.filterIsInstance<RootDetailContentFragment>().first()
        val seasons = ViewModelProvider(root)[RootDetailContentViewModel::class.java].seasons.value.orEmpty()
        // This is -1 when the argument is missing or matches no season, which leaves no item
        // checked.
        val current = seasons.indexOfFirst { it.id == arguments?.getString("seasonId") }
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(seasons.map { it.showMeta?.shortTitle ?: it.title }.toTypedArray(), current) { _, which ->
                setFragmentResult("selectSeasonDialogFragmentRequestKey", bundleOf("newSelectedSeasonId" to seasons[which].id))
                dismiss()
            }
            .create()
    }
}
