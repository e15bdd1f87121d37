/*
 * Shows one item's detail screen, with its backdrop, info card, description, primary and secondary
 * buttons, season picker, an episode list followed by a paged row of similar content, and a bottom
 * sheet of extra action buttons. Data comes from two view models: DetailViewModel belongs to this
 * fragment, and RootDetailContentViewModel is shared with the enclosing RootDetailContentFragment
 * and supplies the content detail, seasons and episodes. The shared one is looked up in onAttach
 * and handed to DetailViewModel in onCreate. Each new content detail is bound to the view and then
 * asks DetailViewModel to rebuild the buttons, which return through LiveData observers. Adapters
 * are created with the fragment and outlive each view, so onDestroyView detaches them.
 */
package cz.garrolix.android.screens.detail_content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import cz.garrolix.android.common.extensions.onNextLayoutChange
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setSpaceBetweenItems
import cz.garrolix.android.common.extensions.setTextOrHide
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.util.dpToPxInt
import cz.garrolix.android.common.util.safeNavigate
import cz.garrolix.android.content.adapter.ItemCategoryContentAdapter
import cz.garrolix.android.content.adapter.ItemEpisodeCategoryContentAdapter
import cz.garrolix.android.databinding.FragmentDetailBinding
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.repository.paging.ContentCategoryPager
import cz.garrolix.android.repository.paging.create
import cz.garrolix.android.screens.detail.CardUtils
import cz.garrolix.android.screens.detail.buttons.DetailSecondaryButtonsAdapter
import cz.garrolix.android.screens.detail_old.adapter.ActionButtonsAdapter
import cz.garrolix.android.screens.detail_content.adapter.DetailPrimaryButtonsAdapter
import cz.garrolix.android.screens.detail_content.adapter.HorizontalPagingAdapterWrapper
import cz.garrolix.android.util.getInitPageCount
import cz.garrolix.android.util.getNotificationPermissionResult
import cz.garrolix.android.util.getPagingError
import cz.garrolix.android.util.requestNotificationPermissionIfNeeded
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

@AndroidEntryPoint(Fragment::class)
class DetailFragment : Hilt_DetailFragment() {

    internal val viewModel by viewModels<DetailViewModel>()
    /**
     * Scoped to the enclosing RootDetailContentFragment rather than to this fragment, so every
     * fragment nested under it reads the same detail, seasons and episodes.
     */
    private lateinit var rootDetailContentViewModel: RootDetailContentViewModel

    /**
     * Non-null only between onCreateView and onDestroyView; observers and callbacks read it
     * through null checks and skip their view work when it is null.
     */
    private var binding: FragmentDetailBinding? = null

    private val primaryButtonsAdapter = DetailPrimaryButtonsAdapter().apply {
        setOnItemClickListener { item, _, _, _ -> item.click() }
    }
    /**
     * Lazy because its constructor needs the injected stringProvider, which is not yet set while
     * field initializers run; first read in onCreateView.
     */
    private val secondaryButtonsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DetailSecondaryButtonsAdapter(stringProvider).apply {
            setOnItemClickListener { button, _, buttonBinding, _ ->
                if (button.enabled.not() || button.frozen) return@setOnItemClickListener

                // The button stays frozen until unfreezeButtonsEvent arrives from the view model
                // and the observer unfreezes all buttons.
                freezeButton(button)

                val animationDuration = buttonBinding.iconAnimated.duration
                // With a visible animation of non-zero length the click waits for it to finish,
                // e.g. a 600 ms animation delays the click by 600 ms; otherwise the click runs at
                // once.
                if (buttonBinding.iconAnimated.isVisible && animationDuration != 0L) {
                    buttonBinding.iconAnimated.playAnimation()
                    // The delayed click runs in the fragment's lifecycleScope, so it is dropped if
                    // the fragment is destroyed during the delay.
                    lifecycleScope.launch {
                        delay(animationDuration)
                        button.click()
                    }
                } else {
                    button.click()
                }
            }
        }
    }
    @Inject
    lateinit var episodesAdapterFactory: ItemEpisodeCategoryContentAdapter.Factory
    @Inject
    lateinit var similarContentAdapter: ItemCategoryContentAdapter
    @Inject
    lateinit var cardUtils: CardUtils
    @Inject
    lateinit var stringProvider: StringProvider
    @Inject
    lateinit var actionButtonsAdapter: ActionButtonsAdapter
    @Inject
    lateinit var contentCategoryPagerFactory: ContentCategoryPager.Factory
    /**
     * Collection of the similar-content pager, kept so that a new similar-shows category can
     * cancel the previous collection.
     */
    private var similarShowsJob: Job? = null
    /**
     * Set for each view in setUpOptionsBottomSheet and cleared in onDestroyView.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    internal var episodesAdapter: ItemEpisodeCategoryContentAdapter? = null
    /**
     * Registered in onCreate, since activity result launchers must be registered before the
     * fragment is started.
     */
    private lateinit var notificationResult: ActivityResultLauncher<String>
    private var horizontalPagingAdapterWrapper: HorizontalPagingAdapterWrapper? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        rootDetailContentViewModel =
            ViewModelProvider(findRootDetailContentFragment())[RootDetailContentViewModel::class.java]
    }

    private fun findRootDetailContentFragment(): RootDetailContentFragment {
        // Walks from this fragment, itself included, up through its parents and takes the nearest
        // RootDetailContentFragment; with none the fragment fails at attach time.
        return generateSequence<Fragment>(this) { it.parentFragment }
            .filterIsInstance<RootDetailContentFragment>()
            .firstOrNull()
            ?: throw IllegalStateException(
                "Parent RootDetailContentFragment of ${this::class.java.simpleName} does not exist"
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passed on before onViewCreated sets up any observers that lead to DetailViewModel work.
        viewModel.rootDetailContentViewModel = rootDetailContentViewModel

        // Season and episode numbers start shown; each content detail later sets the flag from
        // isSeries.
        episodesAdapter = episodesAdapterFactory.create(
            actionCallback = viewModel::episodeMoreActions,
            showSeasonEpisodeNumber = true
        )
        episodesAdapter?.setOnItemClickListener { episode, _, _, _ ->
            viewModel.doOnActionTypePlay(episode.content, episode.actionPlay)
        }
        similarContentAdapter.setOnItemClickListener { content, _, _, _ ->
            viewModel.openSimilarContentDetail(content)
        }
        // A paging load error that has a message is shown as a snackbar; one without a message is
        // dropped.
        similarContentAdapter.addLoadStateListener { loadState ->
            loadState.getPagingError()?.error?.message?.let {
                showErrorMessage(it)
            }
        }
        // When the permission answer arrives, the content stored in permissionPendingContent, if
        // any, has its notification planned; a translated message is passed as the fallback text.
        notificationResult = getNotificationPermissionResult(
            { viewModel.permissionPendingContent?.let { viewModel.planNotification(it) } },
            fallbackMessage = stringProvider.translate(Translation.NO_NOTIFICATION_PERMISSIONS),
            activity = requireActivity()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here; the fragment manager adds the returned root to the container itself.
        val binding = FragmentDetailBinding.inflate(inflater, container, false)
        this.binding = binding

        binding.primaryButtonsContainer.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = primaryButtonsAdapter
            setSpaceBetweenItems(8.dpToPxInt)
        }

        binding.secondaryButtonsContainer.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = secondaryButtonsAdapter
        }

        horizontalPagingAdapterWrapper = HorizontalPagingAdapterWrapper(
            similarContentAdapter, 32
        )
        // The similar-content row's visibility is set again each time initSimilarShows delivers a
        // category.
        horizontalPagingAdapterWrapper?.changeVisibility(true)

        binding.listData.apply {
            layoutManager = LinearLayoutManager(context)
            // Episodes come first, then the similar-content row, in one vertical list; the
            // non-null assertions hold because episodesAdapter is set in onCreate and the wrapper
            // just above.
            adapter =
                ConcatAdapter(episodesAdapter!!, horizontalPagingAdapterWrapper!!)
        }
        binding.scrim.setOnClickListener {
            // Clearing the action buttons makes the actionButtons observer hide the sheet and the
            // scrim.
            viewModel.actionButtons.value = listOf()
        }

        // Must follow storing the binding, because setUpOptionsBottomSheet returns early without
        // one.
        setUpOptionsBottomSheet()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both run once the view exists, so observers bound to viewLifecycleOwner are removed with
        // the view.
        setupFragmentResultListeners()
        observeData()
    }

    /**
     * The adapters and the behaviour outlive the view. Detaching the adapters from the lists and
     * dropping these references keeps the destroyed view hierarchy from being held.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.run {
            primaryButtonsContainer.adapter = null
            secondaryButtonsContainer.adapter = null
            listData.adapter = null
            bottomSheetOptions.bottomSheetOptionsList.adapter = null
        }
        bottomSheetBehavior = null
        binding = null
    }

    private fun observeData() {
        // The first callback plans the notification right away; the second stores the content so
        // that the launcher's callback from onCreate can plan it once the user answers.
        viewModel.planNotificationEvent.observe(viewLifecycleOwner) { content ->
            requestNotificationPermissionIfNeeded(
                { viewModel.planNotification(content) },
                { viewModel.permissionPendingContent = content },
                notificationResult
            )
        }
        viewModel.errorEvent.observe(viewLifecycleOwner) {
            showErrorMessage(it)
        }
        viewModel.moreInfoEvent.observe(viewLifecycleOwner) {
            safeNavigate(
                DetailFragmentDirections.actionDetailContentFragmentToMoreInfoDetailContentFragment(it)
            )
        }
        viewModel.unfreezeButtonsEvent.observe(viewLifecycleOwner) {
            secondaryButtonsAdapter.unfreezeButtons()
        }

        // Each new content detail rebinds the header and ends with setUpButtons, so both button
        // lists follow the latest item.
        rootDetailContentViewModel.contentDetail.observe(viewLifecycleOwner) { item ->
            episodesAdapter?.setShowSeasonEpisodeNumber(item.isSeries)

            // The episode-number flag is set even without a view; everything after this needs the
            // binding.
            val binding = binding ?: return@observe
            val playable = item.legacyPlayable
            binding.apply {
                val context = backdrop.context
                if (context == null) {
                    Timber.e("Context is null.")
                } else {
                    // A failure from Glide.with is logged rather than thrown, so the observer
                    // still binds the rest; the backdrop cross-fades in over 150 ms.
                    runCatching { Glide.with(context) }
                        .onSuccess { glide ->
                            glide
                                .load(item.backdrop?.url)
                                .transition(DrawableTransitionOptions.withCrossFade(150))
                                .into(backdrop)
                        }
                        .onFailure { Timber.e(it) }
                }
                // Items with sub-items are bound as a series; otherwise the card is bound only
                // when a playable exists, and with neither it keeps its previous content.
                val hasSubItems = item.subItems?.nodes?.isNotEmpty() == true
                if (hasSubItems) {
                    cardUtils.bindSeries(item, cardInfo, true)
                } else if (playable != null) {
                    cardUtils.bindContent(item, playable, cardInfo)
                }
                description.setTextOrHide(item.description)
            }
            viewModel.setUpButtons()
        }

        viewModel.primaryButtons.observe(viewLifecycleOwner) {
            primaryButtonsAdapter.update(it)
            // An empty list hides its container rather than leaving a blank row.
            binding?.primaryButtonsContainer?.isVisible = it.isNotEmpty()
        }
        viewModel.secondaryButtons.observe(viewLifecycleOwner) {
            secondaryButtonsAdapter.update(it)
            binding?.secondaryButtonsContainer?.isVisible = it.isNotEmpty()
        }
        rootDetailContentViewModel.selectedSeason.observe(viewLifecycleOwner) {
            onSelectedSeasonChanged(it)
        }

        rootDetailContentViewModel.episodes.observe(viewLifecycleOwner) {
            lifecycleScope.launch {
                // Delay only the first submit of episodes
                if (episodesAdapter?.itemCount == 0) {
                    delay(200)
                }
                episodesAdapter?.submitList(it)
            }
        }

        viewModel.actionButtons.observe(viewLifecycleOwner) {
            // An empty list hides the sheet and scrim before the list is cleared; a non-empty list
            // is submitted first and the sheet expands only after the list's next layout, once the
            // new rows are in place.
            if (it.isEmpty()) {
                hideActionButtonsBottomSheet()
                actionButtonsAdapter.submitList(it)
            } else {
                actionButtonsAdapter.submitList(it)
                binding?.bottomSheetOptions?.bottomSheetOptionsList?.onNextLayoutChange {
                    showActionButtonsBottomSheet()
                }
            }
        }
        viewModel.initSimilarShows.observe(viewLifecycleOwner) { categoryContent ->
            val items = categoryContent.subItems?.nodes
            horizontalPagingAdapterWrapper?.setTitle(categoryContent.title)
            horizontalPagingAdapterWrapper?.changeVisibility(items == null || items.isEmpty())
            // The previous collection is cancelled before anything else, including when the new
            // category has no items, so pages from an old category stop arriving.
            similarShowsJob?.cancel()
            if (items == null || items.isEmpty()) {
                return@observe
            }

            val initPageCount = getInitPageCount(requireContext())
            // launchIn starts collecting in lifecycleScope and returns the Job kept for the next
            // cancellation; each emitted page is handed to the similar-content adapter.
            similarShowsJob = contentCategoryPagerFactory.create(categoryContent, initPageCount)
                .pager
                .flow
                .onEach {
                    similarContentAdapter.submitData(it)
                }
                .launchIn(lifecycleScope)
        }
    }

    private fun setupFragmentResultListeners() {
        // The season dialog returns an id that is looked up among the shared seasons; with no
        // seasons loaded or an unknown id the selection stays as it was, and a match reaches
        // onSelectedSeasonChanged through the selectedSeason observer.
        setFragmentResultListener(
            "selectSeasonDialogFragmentRequestKey"
        ) { _, bundle ->
            val newSelectedSeasonId =
                bundle.getString("newSelectedSeasonId")
            val seasons = rootDetailContentViewModel.seasons.value
            seasons ?: return@setFragmentResultListener

            val newSelectedSeason = seasons.find { it.id == newSelectedSeasonId }
            if (newSelectedSeason != null) {
                rootDetailContentViewModel.selectedSeason.value = newSelectedSeason
            }
        }
    }

    private fun onSelectedSeasonChanged(season: Content) {
        val binding = binding ?: return
        // A season without an id loads nothing, but its name is still shown and the container made
        // visible.
        season.id?.let(rootDetailContentViewModel::getSeason)
        binding.seasonName.text = season.showMeta?.shortTitle
        binding.seasonContainer.setVisible()
        // The listener is replaced on each season change and reads the id at tap time, passing it
        // to the season picker.
        binding.seasonBackground.setOnClickListener {
            val seasonId = season.id ?: return@setOnClickListener
            safeNavigate(
                DetailFragmentDirections
                    .actionDetailContentFragmentToSelectSeasonContentDetailFragment(seasonId)
            )
        }
    }

    private fun setUpOptionsBottomSheet() {
        val binding = binding ?: return
        bottomSheetBehavior =
            BottomSheetBehavior.from(binding.bottomSheetOptions.bottomSheetOptionsRoot)
        // With collapsing skipped the sheet is either expanded or hidden, and it starts hidden.
        bottomSheetBehavior?.isHideable = true
        bottomSheetBehavior?.skipCollapsed = true
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehavior?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Swiping the sheet away clears the action buttons, so the view model's list and
                // the sheet agree; the observer then also hides the scrim.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    viewModel.actionButtons.value = listOf()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        binding.bottomSheetOptions.bottomSheetOptionsList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = actionButtonsAdapter
        }
    }

    /**
     * The scrim is shown behind the sheet so that a tap outside it clears the buttons and closes
     * it.
     */
    internal fun showActionButtonsBottomSheet() {
        binding?.scrim?.setVisible()
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun hideActionButtonsBottomSheet() {
        binding?.scrim?.setGone()
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun showErrorMessage(errorMessage: String) {
        // Errors that arrive while there is no view are dropped rather than shown.
        val view = binding?.root ?: return
        Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG).show()
    }
}
