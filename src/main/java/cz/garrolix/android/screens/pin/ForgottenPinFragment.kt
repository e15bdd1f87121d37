/*
 * Shows the available forgotten-PIN methods as a list of buttons and navigates to an info screen
 * when the view model reports a successful method. onCreateView inflates the binding, sets the
 * translated texts and wires cancel to pop the back stack. It then attaches the adapter and
 * registers the LiveData observers before passing the navigation argument to viewModel.init. The
 * binding is held only between onCreateView and onDestroyView.
 */
package cz.garrolix.android.screens.pin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.safeNavigate
import cz.garrolix.android.databinding.FragmentForgottenPinBinding
import cz.garrolix.android.screens.pin.adapters.ButtonsAdapter
import cz.garrolix.android.util.extensions.showMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class ForgottenPinFragment : Hilt_ForgottenPinFragment() {

    private val viewModel: ForgottenPinViewModel by viewModels()
    /**
     * The binding is nullable so onDestroyView can drop the view hierarchy. The !! uses in
     * onCreateView rely on the assignment made at the start of that method.
     */
    private var binding: FragmentForgottenPinBinding? = null
    private val args by navArgs<ForgottenPinFragmentArgs>()

    @Inject
    lateinit var buttonsAdapter: ButtonsAdapter

    @Inject
    lateinit var stringProvider: StringProvider

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentForgottenPinBinding.inflate(inflater, container, false)
        setTranslations(binding = binding!!)

        binding!!.cancel.setOnClickListener {
            findNavController().popBackStack()
        }

        setUpButtonsAdapter(binding = binding!!)
        observeData()
        viewModel.init(args.forgottenPinMethods)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun observeData() {
        viewModel.apply {
            // Each observer is tied to viewLifecycleOwner, so it stops when the view is destroyed
            // and is not registered twice when the view is recreated.
            forgottenPinMethodButtons.observe(viewLifecycleOwner) {
                buttonsAdapter.submitList(it)
            }
            forgottenMethodSuccessEvent.observe(viewLifecycleOwner) {
                // The success event carries both the server response and the chosen method, and
                // both are passed as navigation arguments to the info screen.
                safeNavigate(
                    ForgottenPinFragmentDirections.actionForgottenPinFragmentToForgottenPinInfoFragment(it.response, it.method),
                )
            }
            errorEvent.observe(viewLifecycleOwner) {
                binding?.snackBarRoot?.showMessage(message = it)
            }
            loadingState.observe(viewLifecycleOwner) {
                if (it) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
        }
    }

    private fun setTranslations(binding: FragmentForgottenPinBinding) {
        binding.cancel.setText(stringProvider.tr(Translation.CANCEL))
        binding.toolbarTitle.setText(stringProvider.tr(Translation.FORGOTTEN_PIN_TITLE))
        binding.label1.setText(stringProvider.tr(Translation.FORGOTTEN_PIN_SELECT_METHOD))

    }

    private fun setUpButtonsAdapter(binding: FragmentForgottenPinBinding) {
        binding.forgottenMethodsList.apply {
            adapter = buttonsAdapter
            layoutManager = LinearLayoutManager(context)
            // Nested scrolling is turned off for the list, so it does not take part in nested
            // scrolling with a scrolling parent.
            isNestedScrollingEnabled = false
        }
    }
}
