/*
 * Checks a voucher code on a screen built in code as one vertical column. All views exist at once
 * and are shown or hidden by VoucherViewModel's live data. The enter button sets showVoucherInput,
 * which swaps the button for the code field and the check button, and check sends the code to
 * requestCodeInfo. Loading toggles the progress bar, and an error fills the error text and hides
 * the result. A success clears the error and shows the voucher details, and onBackPressed steps
 * back through these states.
 */
package cz.garrolix.android.screens.voucher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Checks a voucher code: the user types it in, and the voucher it stands for (or why not) shows.
 */
@AndroidEntryPoint(Fragment::class)
class VoucherFragment : Hilt_VoucherFragment() {
    @Inject lateinit var stringProvider: StringProvider

    private val viewModel: VoucherViewModel by viewModels()
    private var result: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val white = ContextCompat.getColor(context, R.color.white)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The padding is in raw pixels and is not scaled by density.
            setPadding(32, 32, 32, 32)
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }
        val title = TextView(context).apply { text = stringProvider.translate(Translation.ACTIVATE_VOUCHER); setTextColor(white) }
        val enterCode = Button(context).apply {
            text = stringProvider.translate(Translation.ACTIVATE_VOUCHER)
            setOnClickListener { viewModel.showVoucherInput.value = true }
        }
        val code = EditText(context).apply { id = R.id.voucher_code; setTextColor(white); isSingleLine = true }
        val check = Button(context).apply {
            text = stringProvider.translate(Translation.ACTIVATE)
            // The code is trimmed, so " ABC " is requested as "ABC".
            setOnClickListener { viewModel.requestCodeInfo(code.text.toString().trim()) }
        }
        val progress = ProgressBar(context)
        val error = TextView(context).apply { setTextColor(ContextCompat.getColor(context, R.color.brand)) }
        // Also kept in the field for onBackPressed. onDestroyView nulls it so the dropped view is
        // not held.
        val result = TextView(context).apply { setTextColor(white); isVisible = false }.also { result = it }
        listOf(title, enterCode, code, check, progress, error, result).forEach(root::addView)

        // The field and check button show only while input is true, and the enter button only
        // while it is false.
        viewModel.showVoucherInput.observe(viewLifecycleOwner) { input ->
            enterCode.isVisible = !input
            code.isVisible = input
            check.isVisible = input
        }
        viewModel.loadingState.observe(viewLifecycleOwner) { progress.isVisible = it }
        viewModel.errorEvent.observe(viewLifecycleOwner) { error.text = it; result.isVisible = false }
        // The success value splits into the code and its info.
        viewModel.successScreenEvent.observe(viewLifecycleOwner) { (voucherCode, info) ->
            error.text = ""
            // Null parts are skipped, so a voucher without a description gives three lines. The
            // validity day prints as day and month without leading zeros, then the year.
            result.text = listOfNotNull(voucherCode, info.name, info.description, info.validTo?.toString("d. M. yyyy")).joinToString("\n")
            result.isVisible = true
        }
        return root
    }

    override fun onDestroyView() {
        result = null
        super.onDestroyView()
    }

    /**
     * Back leaves the shown voucher, then the code input, before it leaves the screen (false).
     */
    fun onBackPressed(): Boolean = when {
        // The first back hides a shown result and consumes the press.
        result?.isVisible == true -> { result?.isVisible = false; true }
        // The next back closes the input, and the observer brings the enter button back.
        viewModel.showVoucherInput.value == true -> { viewModel.showVoucherInput.value = false; true }
        else -> false
    }
}
