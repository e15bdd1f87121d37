/*
 * Hosts a child navigation host for the marketing message screens and hands an optional message id
 * to the fragments shown inside it. newInstance puts the id into the arguments, and onCreateView
 * moves it into MarketingMessagesRootViewModel, which child fragments fetch with this fragment as
 * the owner. Back presses go to the child navigation controller so its stack unwinds first.
 */
package cz.garrolix.android.screens.marketing_messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import cz.garrolix.android.R
import cz.garrolix.android.common.util.getLongOrNull
import cz.garrolix.android.databinding.FragmentMarketingMessagesRootBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlin.LazyThreadSafetyMode.NONE

@AndroidEntryPoint(Fragment::class)
class MarketingMessagesRootFragment : Hilt_MarketingMessagesRootFragment() {

    companion object {

        private const val ARG_MARKETING_MESSAGE_ID = "arg.marketing_message.id"

        /**
         * When messageId is null the key is left out of the bundle entirely.
         */
        fun newInstance(messageId: Long? = null) = MarketingMessagesRootFragment().apply {
            arguments = Bundle().apply {
                if (messageId != null) putLong(ARG_MARKETING_MESSAGE_ID, messageId)
            }
        }
    }

    private val viewModel: MarketingMessagesRootViewModel by viewModels()

    /**
     * Resolved on first use, so the child NavHostFragment must already exist in
     * childFragmentManager, or the cast throws; NONE assumes main-thread access only.
     */
    private val navController: NavController by lazy(NONE) {
        childFragmentManager.findFragmentById(R.id.marketingMessagesNavHostFragment)
            .let { it as NavHostFragment }
            .navController
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Copied into the shared view model before inflating, so fragments inside the nav host can
        // read it from there. It is taken out of the arguments, so a recreated view does not open
        // the message again.
        arguments?.getLongOrNull(ARG_MARKETING_MESSAGE_ID)?.let { viewModel.messageIdArg = it }
        arguments?.remove(ARG_MARKETING_MESSAGE_ID)
        return FragmentMarketingMessagesRootBinding.inflate(inflater, container, false).root
    }

    fun onBackPressed(): Boolean {
        return when {
            // Before STARTED the back press is reported as unhandled; after that, popBackStack
            // returns false at the graph's start destination, so the caller can handle it.
            !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) -> false

            else -> navController.popBackStack()
        }
    }
}
