/*
 * Shows which method the forgotten PIN was sent through and its destination. Both come from the
 * navigation arguments, and the labels come from StringProvider.
 */
package cz.garrolix.android.screens.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import cz.garrolix.android.R
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.databinding.FragmentForgottenPinInfoBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Tells where the forgotten PIN went (the method and, when the server says, the address); closing
 * returns to the PIN entry.
 */
@AndroidEntryPoint(Fragment::class)
class ForgottenPinInfoFragment : Hilt_ForgottenPinInfoFragment() {

    @Inject
    lateinit var stringProvider: StringProvider

    /**
     * The arguments are parsed lazily through ForgottenPinInfoFragmentArgs.fromBundle on first use
     * in onCreateView, so a missing method argument throws there.
     */
    private val args by navArgs<ForgottenPinInfoFragmentArgs>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentForgottenPinInfoBinding.inflate(inflater, container, false).apply {
            toolbarTitle.text = stringProvider.tr(Translation.FORGOTTEN_PIN_TITLE)
            method.text = stringProvider.tr(args.method.translation)
            // With no response, the destination field is left empty.
            destination.text = args.response?.destination.orEmpty()
            close.text = stringProvider.tr(Translation.CLOSE)
            // Pops every destination above the PIN entry but keeps the PIN entry itself, because
            // inclusive is false.
            close.setOnClickListener { findNavController().popBackStack(R.id.pinCheckFragment, false) }
        }.root
}
