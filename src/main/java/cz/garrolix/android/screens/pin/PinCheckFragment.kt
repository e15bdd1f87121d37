/*
 * Shows a four-dot PIN entry screen whose digits are typed into a hidden text field and checked by
 * PinCheckViewModel. Each text change is clamped to four characters and copied into the view
 * model's pinInputState, which tints the dots. Reaching four characters, pressing done or the
 * keyboard's done action calls donePressed. The pinVerificationEvent result then either clears the
 * input or, by PinArgs subtype, runs the success path and leaves the screen. The arguments are
 * read from an enclosing PinCheckRootFragment, and closing the keyboard either leaves the screen
 * or reopens the keyboard, as the view model decides.
 */
package cz.garrolix.android.screens.pin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import cz.garrolix.android.R
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.safeNavigate
import cz.garrolix.android.databinding.FragmentPinCheckBinding
import cz.garrolix.android.entities.context.PlayContext
import cz.garrolix.android.entities.context.determinePlayContext
import cz.garrolix.android.entities.playable.PlayableFactory
import cz.garrolix.android.mobile.core.entity.PinArgs
import cz.garrolix.android.mobile.core.event.DetailEvent
import cz.garrolix.android.mobile.core.event.RequestPlaybackEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.isDetail
import cz.garrolix.android.util.showKeyboard
import cz.garrolix.android.utils.ToastFactory
import cz.garrolix.android.utils.collector.PlayCollectorData.SourcePlayCollectorData
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlin.LazyThreadSafetyMode.NONE

@AndroidEntryPoint(BaseFragment::class)
class PinCheckFragment : Hilt_PinCheckFragment() {

    @Inject
    lateinit var toastFactory: ToastFactory

    @Inject
    lateinit var playableFactory: PlayableFactory

    @Inject
    lateinit var mainRxBus: MainRxBus

    @Inject
    lateinit var stringProvider: StringProvider

    /**
     * Scoped to this fragment, so the entered PIN and the keyboard timing survive view recreation
     * but not the fragment itself.
     */
    internal val viewModel by viewModels<PinCheckViewModel>()
    /**
     * Set in onCreateView and cleared in onDestroyView, so callbacks that may run without a view
     * reach it only through safe calls.
     */
    private var binding: FragmentPinCheckBinding? = null
    /**
     * The dot views in screen order. Index i is tinted as filled once the PIN has more than i
     * characters.
     */
    private var inputs: List<View> = emptyList()

    /**
     * Resolved on first use with requireContext, so it must first be read while the fragment is
     * attached. The observer below does this.
     */
    private val filledPinDotColor by lazy(NONE) {
        ContextCompat.getColor(requireContext(), R.color.brand)
    }

    private val notFilledPinDotColor by lazy(NONE) {
        ContextCompat.getColor(requireContext(), R.color.gray900)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Fails fast with an exception if no PinCheckRootFragment ancestor supplies a PinArgs.
        val args = requireArgs()
        binding = FragmentPinCheckBinding.inflate(inflater, container, false).apply {
            setRootView(root)
            setTranslations(this)

            val pinDots = arrayOf(pinDot1, pinDot2, pinDot3, pinDot4)
            inputs = pinDots.toList()

            cancel.setOnClickListener {
                goBack()
            }
            done.setOnClickListener {
                viewModel.donePressed(args)
            }
            fakePinInput.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    viewModel.donePressed(args)
                    true
                } else false
            }
            // Example: pasting "12345" takes the first branch and calls setText("1234"). That call
            // runs this listener again with length 4, which updates the state and submits. The
            // outer pass does not submit, because its text still has length 5.
            fakePinInput.doAfterTextChanged {
                error.setGone()

                // the PIN has at most 4 digits, the fourth one submits it
                val text = it.toString()
                if (text.length > PinCheckViewModel.PIN_INPUTS_COUNT) {
                    fakePinInput.setText(text.take(PinCheckViewModel.PIN_INPUTS_COUNT))
                } else {
                    // Keeps the cursor at the end, so further typing appends.
                    fakePinInput.setSelection(text.length)
                    viewModel.pinInputState.value = it.toString()
                }

                if (text.length == PinCheckViewModel.PIN_INPUTS_COUNT) {
                    viewModel.donePressed(args)
                }
            }
            forgottenPin.visibility = if (!args.isForgottenPinEnabled) View.GONE else View.VISIBLE
            forgottenPin.setOnClickListener {
                // The observer is removed before the keyboard is hidden, so closing the keyboard
                // here is not read as the user dismissing it.
                removeKeyboardChangesObserver()
                clearFocus()
                safeNavigate(
                    this@PinCheckFragment,
                    PinCheckFragmentDirections.actionPinCheckFragmentToForgottenPinFragment(
                        viewModel.forgottenPinMethods
                    )
                )
            }
        }

        // Registered after the binding exists, and tied to viewLifecycleOwner, so the observers
        // stop when the view is destroyed.
        observeData(args)

        return binding!!.root
    }

    override fun onDestroyView() {
        inputs = emptyList()
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setKeyboardHandling()
    }

    override fun onPause() {
        super.onPause()
        // Clears the time recorded when the keyboard last opened. shouldGoBack then sees no stale
        // value after resume.
        viewModel.resetKeyboardLastOpenedTime()
    }

    /**
     * Called from the base class when the keyboard opens or closes. On close, the view model
     * decides between leaving and forcing the keyboard back onto the hidden field.
     */
    override fun keyboardStateChanged(isKeyboardOpened: Boolean) {
        if (isKeyboardOpened) {
            viewModel.setKeyboardLastOpenedTime()
        } else {
            if (viewModel.shouldGoBack()) {
                goBack()
            } else {
                showKeyboard(binding?.fakePinInput, activity)
            }
        }
    }

    private fun observeData(args: PinArgs) {
        // On failure, setText("") runs the text listener synchronously, which empties the dots and
        // hides the error. The visibility line after it then shows the error again.
        viewModel.pinVerificationEvent.observe(viewLifecycleOwner) { checkSuccessful ->
            if (checkSuccessful) {
                when (args) {
                    is PinArgs.ChildLock -> onChildLockPinVerified(args)
                    is PinArgs.ParentalLock.Action -> onParentalLockPinVerifiedAction(args)
                    is PinArgs.ParentalLock.Content -> onParentalLockPinVerified(args)
                }
            } else {
                binding?.fakePinInput?.setText("")
            }
            binding?.run {
                error.visibility = if (checkSuccessful) View.GONE else View.VISIBLE
            }
        }
        // Example: state "12" tints dots 0 and 1 with the brand colour and dots 2 and 3 with
        // gray900.
        viewModel.pinInputState.observe(viewLifecycleOwner) { state ->
            inputs.forEachIndexed { index, view ->
                view.background.setTint(
                    if (index < state.length) {
                        filledPinDotColor
                    } else {
                        notFilledPinDotColor
                    }
                )
            }
        }
        // Replaces the default WRONG_PIN text set in setTranslations with the view model's
        // message.
        viewModel.errorEvent.observe(viewLifecycleOwner) { message ->
            binding?.error?.run {
                text = message
                visibility = View.VISIBLE
            }
        }
        viewModel.loadingState.observe(viewLifecycleOwner) { state ->
            if (state) {
                showLoading()
            } else {
                hideLoading()
            }
        }
    }

    private fun setTranslations(binding: FragmentPinCheckBinding) {
        binding.apply {
            error.setText(stringProvider.tr(Translation.WRONG_PIN))
            cancel.setText(stringProvider.tr(Translation.CANCEL))
            toolbarTitle.setText(stringProvider.tr(Translation.ENTER_PIN))
            done.setText(stringProvider.tr(Translation.DONE))
            forgottenPin.setText(stringProvider.tr(Translation.FORGOTTEN_PIN_QUESTION))
            title.setText(stringProvider.tr(Translation.YOU_HAVE_TO_ENTER_PARENTAL_PIN_TITLE))
            pinLabel.setText(stringProvider.tr(Translation.YOU_HAVE_TO_ENTER_PARENTAL_PIN_DESCRIPTION))
        }
    }

    /**
     * The menu item id is posted only after the screen is left. Listeners on the bus therefore act
     * once the PIN screen has been popped.
     */
    internal fun onChildLockPinVerified(data: PinArgs.ChildLock) {
        val onSuccessMenuItemId = data.onSuccessMenuItemId

        goBack()

        mainRxBus.onChildLockSuccessEvent.post(onSuccessMenuItemId)
    }

    /**
     * Opens the detail screen only when the playable has a content id and the screen type is a
     * detail. Otherwise it requests playback, falling back to BROADCAST_EVENT when no play context
     * can be determined.
     */
    internal fun onParentalLockPinVerified(data: PinArgs.ParentalLock.Content) {
        val playable = playableFactory.fromPlayableParcelable(data.playable)

        val contentId = playable.contentId

        toastFactory.make(stringProvider.tr(Translation.RESTRICTED_CHANNELS_UNLOCKED), Toast.LENGTH_LONG).show()
        goBack()

        if (contentId != null && data.screenType.isDetail()) {
            mainRxBus.openDetailEvent.post(
                DetailEvent(
                    contentId,
                    SourcePlayCollectorData(
                        data.sourcePlay,
                        playable.id
                    )
                )
            )
        } else {
            mainRxBus.requestPlaybackEvent.post(
                RequestPlaybackEvent(
                    playable,
                    playable.determinePlayContext()
                        ?: PlayContext.BROADCAST_EVENT,
                    SourcePlayCollectorData(
                        sourcePlay = data.sourcePlay,
                        sourceId = playable.id,
                        mdbTitleID = data.showId,
                        homeScreenPlayCollectorData = data.homeScreenPlayCollectorData
                    )
                )
            )
        }
    }

    /**
     * Runs the caller's callback first, then confirms with a toast and leaves.
     */
    internal fun onParentalLockPinVerifiedAction(data: PinArgs.ParentalLock.Action) {
        data.onSuccess.invoke()
        toastFactory.make(stringProvider.tr(Translation.RESTRICTED_CHANNELS_UNLOCKED), Toast.LENGTH_LONG).show()
        goBack()
    }

    /**
     * The order matters: the keyboard observer is removed before clearFocus hides the keyboard, so
     * the hide does not call keyboardStateChanged and trigger a second goBack or reopen the
     * keyboard.
     */
    private fun goBack() {
        removeKeyboardChangesObserver()
        clearFocus()
        activity?.onBackPressed()
    }

    private fun clearFocus() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of whichever view holds focus. A flags value of 0 hides the
        // keyboard unconditionally.
        val token = view?.findFocus()?.windowToken
        imm.hideSoftInputFromWindow(token, 0)
        binding?.fakePinInput?.clearFocus()
    }

    /**
     * Walks from this fragment up through its parents and takes the nearest PinCheckRootFragment.
     * It throws IllegalStateException if there is none, and IllegalArgumentException if its
     * arguments or the ARG_DATA parcelable are missing.
     */
    private fun requireArgs(): PinArgs {
        val rootFragment = generateSequence(this as Fragment, Fragment::getParentFragment)
            .filterIsInstance<PinCheckRootFragment>()
            .firstOrNull()
            ?: error("Parent PinCheckRootFragment of ${this::class.java.simpleName} does not exist")

        val args = requireNotNull(rootFragment.arguments) { "No arguments" }
        return requireNotNull(BundleCompat.getParcelable(args, PinCheckRootFragment.ARG_DATA, PinArgs::class.java)) {
            "No PinCheckData"
        }
    }
}
