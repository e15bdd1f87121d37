/*
 * Shows the marketing messages with pull-to-refresh, a loading indicator and an empty state, and
 * opens a detail screen when one is picked. Its own view model supplies the messages as a flow and
 * the loading and empty states as LiveData, and each emitted list goes to the adapter. An id left
 * in the shared root view model is used once, on the first non-empty list, and opens that message
 * as if it were tapped. onAttach must find the MarketingMessagesRootFragment ancestor before any
 * view code runs.
 */
package cz.garrolix.android.screens.marketing_messages.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import cz.garrolix.android.common.testing.TestingTag
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.safeNavigate
import cz.garrolix.android.databinding.FragmentMarketingMessagesListBinding
import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.android.screens.marketing_messages.MarketingMessagesRootFragment
import cz.garrolix.android.screens.marketing_messages.MarketingMessagesRootViewModel
import cz.garrolix.android.screens.marketing_messages.adapter.MarketingMessagesListAdapter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@AndroidEntryPoint(Fragment::class)
class MarketingMessagesListFragment : Hilt_MarketingMessagesListFragment() {

    /**
     * Only set between onCreateView and onDestroyView, so view code uses safe calls to cope with
     * callbacks that arrive after the view is gone.
     */
    private var binding: FragmentMarketingMessagesListBinding? = null

    @Inject
    lateinit var marketingMessagesListAdapter: MarketingMessagesListAdapter

    private lateinit var rootViewModel: MarketingMessagesRootViewModel
    private val viewModel: MarketingMessagesListViewModel by viewModels()

    @Inject
    lateinit var stringProvider: StringProvider

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The root view model is shared through the closest MarketingMessagesRootFragment ancestor
        val rootFragment = generateSequence<Fragment>(this) { it.parentFragment }
            .filterIsInstance<MarketingMessagesRootFragment>()
            .firstOrNull()
            ?: throw IllegalStateException("Parent MarketingMessagesRootFragment of ${javaClass.simpleName} does not exist")
        // With the root fragment as the owner, this returns the same instance the root fragment
        // wrote the id into, not a new one for this fragment.
        rootViewModel = ViewModelProvider(rootFragment)[MarketingMessagesRootViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentMarketingMessagesListBinding.inflate(inflater, container, false)
        binding!!.root.setTag(TestingTag.SCREEN_MARKETING_MESSAGES.id)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbar()
        setTranslations()
        setUpList()
        observeData()
        // Called after the observers are registered, and again each time the view is recreated.
        viewModel.initLoad()
    }

    override fun onDestroyView() {
        // Cleared before super so the destroyed view hierarchy is not kept while the fragment
        // stays on the back stack.
        binding = null
        super.onDestroyView()
    }

    private fun setToolbar() = binding?.run {
        toolbar.title = tr(stringProvider, Translation.NOTIFICATIONS_TITLE)
        toolbar.setNavigationOnClickListener { viewModel.onBackPressed() }
    }

    private fun observeData() {
        viewModel.messages
            .onEach { messages ->
                marketingMessagesListAdapter.submitList(messages)
                // An empty emission leaves the pending id in place for a later, non-empty list.
                if (messages.isNotEmpty()) openMessageArgIfNeeded(messages)
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.isLoadingState.observe(viewLifecycleOwner) { isLoading ->
            binding?.swipeRefreshLayout?.isRefreshing = isLoading
        }
        viewModel.emptyState.observe(viewLifecycleOwner, ::toggleEmptyNotificationsState)
    }

    private fun setUpList() = binding?.run {
        swipeRefreshLayout.setOnRefreshListener { viewModel.getMessages() }

        // The adapter hands back a wrapper, and only its message is passed on.
        marketingMessagesListAdapter.onClick = { messageWrapper -> messageOnClick(messageWrapper.message) }
        list.apply {
            adapter = marketingMessagesListAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun setTranslations() {
        binding?.emptyStateText?.text = tr(stringProvider, Translation.NO_NOTIFICATIONS)
    }

    private fun toggleEmptyNotificationsState(isActive: Boolean) {
        binding?.emptyStateText?.isVisible = isActive
        binding?.emptyStateIcon?.isVisible = isActive
    }

    private fun openMessageArgIfNeeded(messages: List<MarketingMessageWrapper>) {
        val messageIdArg = rootViewModel.messageIdArg ?: return

        messages.firstOrNull { it.message.id == messageIdArg }?.message?.run(::messageOnClick)
        // Cleared even when nothing matched, so the id is tried against one non-empty list only.
        // For example, if id 42 is not in that list, it is dropped, and later refreshes never open
        // it.
        rootViewModel.messageIdArg = null
    }

    /**
     * Also used for the id taken from the arguments, so the view model sees the same call whether
     * the user tapped the message or it was opened automatically.
     */
    fun messageOnClick(message: MarketingMessage) {
        viewModel.messageOnClick(message)

        val action = MarketingMessagesListFragmentDirections
            .actionMarketingMessagesListFragmentToMarketingMessagesDetailFragment(message)
        safeNavigate(action)
    }
}
