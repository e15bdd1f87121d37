/*
 * Asks the user to confirm streaming over mobile data, using translated texts from StringProvider.
 * The caller sets the OK and cancel listeners on the fragment. Each button runs its listener when
 * tapped.
 */
package cz.garrolix.android.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Warns that streaming over mobile data may cost extra; OK goes on, cancel does not (the listeners).
 */
@AndroidEntryPoint(DialogFragment::class)
class MobileDataDialogFragment : Hilt_MobileDataDialogFragment() {
    @Inject lateinit var stringProvider: StringProvider

    /**
     * The listeners are plain fields, not saved state. After the fragment is recreated they fall
     * back to these no-ops, and the buttons then do nothing.
     */
    private var onOkClickListener: () -> Unit = {}
    private var onCancelClickListener: () -> Unit = {}

    fun setOnOkClickListener(listener: () -> Unit) {
        onOkClickListener = listener
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        onCancelClickListener = listener
    }

    /**
     * Closing the dialog with back, or by touching outside it, calls neither listener, because
     * only the buttons invoke them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(stringProvider.tr(Translation.YOU_HAVE_MOBILE_DATA_ENABLED_ADDITIONAL_CARRIER_CHARGES_MAY_APPLY))
            .setPositiveButton(android.R.string.ok) { _, _ -> onOkClickListener() }
            .setNegativeButton(stringProvider.tr(Translation.CANCEL)) { _, _ -> onCancelClickListener() }
            .create()

    companion object {
        const val TAG = "MobileDataDialogFragment"
    }
}
