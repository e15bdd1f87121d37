/*
 * Hosts the home screen as Compose content inside a fragment view and shows either the section
 * list or a disabled-state logo, depending on the view model's screen state. A marketing message
 * box sits over the content. It slides between two drag anchors, follows the heart-beat manager's
 * overlay message and can close itself after the message's display duration. The content's top
 * padding follows the box's drag offset. Pull-to-refresh, loading-state changes and error events
 * reach the view model and the snackbar through effects launched from the composition. Resume and
 * pause report screen visibility, which also gates the auto-refresh loop of each category row.
 */
package cz.garrolix.android.screens.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.gestures.animateTo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshContainer
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.paging.compose.collectAsLazyPagingItems
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.garrolix.android.extensions.pxToDp
import cz.garrolix.android.common.util.dpToPx
import cz.garrolix.android.components.compose.SingleEvent
import cz.garrolix.android.components.compose.CustomSnackBar
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.messages.HeartBeatManager
import cz.garrolix.android.screens.detail_old.ShadowOverlayUtils
import cz.garrolix.android.util.extensions.clickableRipple
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.Gray100
import theme.Gray200
import theme.Gray900
import theme.Gray950
import theme.Gray975
import cz.garrolix.android.R

/**
 * Poster width on the home rows and the gap between two items of a row.
 */
val homeScreenItemWidth = 140.dp
val homeScreenItemDividerWidth = 8.dp

@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class, ExperimentalGlideComposeApi::class)
@AndroidEntryPoint(Fragment::class)
class HomeScreenFragment : Hilt_HomeScreenFragment() {

    /**
     * Scoped to this fragment through viewModels(), so screen state, loading state and section
     * flows survive view recreation while the fragment instance lives.
     */
    internal val viewModel: HomeScreenViewModel by viewModels()

    @Inject
    lateinit var heartBeatManager: HeartBeatManager

    @Inject
    lateinit var shadowOverlayUtils: ShadowOverlayUtils

    @Inject
    lateinit var mainRxBus: MainRxBus

    private val messageHeight = 86.dp
    /**
     * Negative pixel height of the message box, from messageHeight converted by dpToPx. At density
     * 2.0 this is -172 px.
     */
    internal val messageHiddenOffset = -messageHeight.value.dpToPx

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The composition is disposed when the view tree's lifecycle is destroyed, so it follows
        // the fragment's view and not the fragment itself.
        val composeView = ComposeView(requireContext()).also {
            it.setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
        }

        composeView.setContent {
            val coroutineScope = rememberCoroutineScope()
            val snackbarHostState = remember { SnackbarHostState() }
            // Recomposes whenever the heart-beat manager publishes a new overlay message or a null
            // one.
            val message = heartBeatManager.overlayMessage.collectAsState()

            val pullState = rememberPullToRefreshState()
            val density = LocalDensity.current;
            // Created once per composition inside remember, so the density read for the velocity
            // threshold is the one captured at first composition. A fling faster than 125 dp/s
            // settles on the anchor in the fling's direction, regardless of the positional
            // threshold.
            val state = remember {
                AnchoredDraggableState(
                    initialValue = DragAnchor.Start,
                    anchors = DraggableAnchors { dragAnchors(this) },
                    positionalThreshold = halfDistanceThreshold,
                    velocityThreshold = { with(density) { 125.dp.toPx() } },
                    animationSpec = tween(),
                )
            }

            // Children draw in order, so the marketing box and the snackbar lie above the screen
            // content.
            Box {
                // Top padding equals messageHeight plus the box's current offset, never below
                // zero. An offset of 0 gives 86 dp, an offset of -40 dp gives 46 dp, and an offset
                // of -86 dp or lower gives 0, so the list moves with the box while it is dragged.
                Box(
                    Modifier
                        .nestedScroll(pullState.nestedScrollConnection)
                        .fillMaxSize()
                        .background(Gray975)
                        // Keeps the content below the visible part of the marketing message
                        .padding(top = (messageHeight + state.offset.pxToDp()).coerceAtLeast(0.dp))
                ) {
                    // Any other screen state draws nothing inside the box.
                    when (val screenState = viewModel.screenState.value) {
                        is HomeScreenState.Enabled -> HomeScreen(this, screenState.sections, pullState)
                        is HomeScreenState.Disabled -> DisabledHomeScreen(this, screenState.logo)
                        else -> {}
                    }
                }
                // Always composed, even with a null message, so the box can still animate out
                // after the message is gone.
                MarketingMessageBox(message.value, state,
                    onClick = MarketingMessageOpenCallback(this@HomeScreenFragment),
                    onHideMessage = DismissMarketingMessageAction(this@HomeScreenFragment, coroutineScope, state)
                )
                CustomSnackBar(this, snackbarHostState)
            }

            // The effect enters composition only while refreshing, so its constant key starts
            // refreshContent once per pull. When the flag turns false the effect leaves
            // composition, and the next pull starts it again.
            if (pullState.isRefreshing) {
                LaunchedEffect(true) {
                    refreshContent()
                }
            }

            // Restarts on every loading-state change, so endRefreshWhenIdle re-checks the pull
            // state each time loading moves.
            LaunchedEffect((viewModel.loadingState.value)) {
                endRefreshWhenIdle(pullState)
            }
            // Keyed on the message, so a new message cancels the previous run and its pending
            // timer. The animation is launched as a child so the timer below counts down while the
            // box moves. A null message animates to the Start anchor, where the box is hidden.
            LaunchedEffect(message.value) {
                message.value?.let {
                    launch { openMarketingMessageBox(state) }
                    // Runs in the effect's own coroutine, so a new message or leaving composition
                    // cancels the pending delay before it can clear the newer message.
                    setMarketingMessageTimer(it)
                } ?: run {
                    closeMarketingMessageBox(state)
                }
            }
            SingleEvent(flow = viewModel.errorEvent) { error ->
                showErrorMessage(snackbarHostState, error)
            }
            // The constant key runs this once per composition, which is once for each view created
            // by onCreateView.
            LaunchedEffect(true) {
                initViewModel()
                viewModel.trackScreenView()
            }

        }
        return composeView
    }

    enum class DragAnchor { Start, End }


    /**
     * The offset is derived from the drag state, and anchoredDraggable lets the user drag the box
     * vertically between the Start and End anchors. The value it settles on is the same state the
     * message effect animates.
     */
    @Composable
    fun MarketingMessageBox(
        message: MarketingMessage?,
        state: AnchoredDraggableState<DragAnchor>,
        onClick: (MarketingMessage) -> Unit,
        onHideMessage: (MarketingMessage?, isCloseHeartBeat: Boolean) -> Unit
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(messageHeight)
                .offset(MarketingMessageOffset(state))
                .anchoredDraggable(state, Orientation.Vertical)
                .background(shape = RoundedCornerShape(bottomEnd = 6.dp, bottomStart = 6.dp), color = Gray950),
            contentAlignment = Alignment.TopStart
        ) {
            MarketingMessageBoxContent(message, onClick, onHideMessage)
        }
    }

    @Composable
    private fun MarketingMessageBoxContent(
        message: MarketingMessage?,
        onClick: (MarketingMessage) -> Unit,
        onHideMessage: (MarketingMessage?, isCloseHeartBeat: Boolean) -> Unit
    ) {
        // The whole row opens or hides the message through one action, and the close button inside
        // it has its own action. A null message still renders, with an empty headline and no image
        // model, while the box slides away.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .clickableRipple(MarketingMessageBoxContentAction(onHideMessage, message, onClick)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Padding is applied after size, so the visible image is 98 by 62 dp and 12 dp of the
            // fixed width is the start gap.
            GlideImage(
                modifier = Modifier
                    .size(110.dp, 62.dp)
                    .padding(start = 12.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .align(Alignment.CenterVertically),
                model = message?.image,
                contentDescription = "",
                contentScale = ContentScale.Crop,
            )


            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 12.dp)
                        .align(Alignment.CenterVertically),
                    text = message?.headline ?: "",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.W500,
                    color = Gray200,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The 28 dp circle with 3 dp padding leaves a 22 dp close icon.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(CircleShape)
                        .background(Gray900)
                        .align(Alignment.Top)
                        .clickableRipple(DiscardMarketingMessageAction(onHideMessage, message)),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(3.dp)
                            .align(Alignment.Center),
                        painter = painterResource(id = cz.garrolix.android.R.drawable.ic_close),
                        contentDescription = null
                    )
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // The view model is told the screen is visible. Category rows read that through
        // screenVisibleState to run their refresh loops.
        viewModel.onShow()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onHide()
    }

    @Composable
    private fun HomeScreen(scope: BoxScope,list: List<Content>, state: PullToRefreshState) {


        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(32.dp),
            contentPadding = PaddingValues(vertical = 32.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // HomeScreenSections returns a builder that is applied directly to this LazyListScope,
            // so the sections become the column's items.
            HomeScreenSections(list, this@HomeScreenFragment)(this)
        }

        // Placed in the caller's BoxScope after the list, so the indicator draws over the list at
        // the top center.
        PullToRefreshContainer(
            modifier = scope.run {  Modifier.align(Alignment.TopCenter) },
            state = state,
            contentColor = colorResource(id = R.color.brand),
        )

    }

    @Composable
    private fun DisabledHomeScreen(scope: BoxScope, logo: String) {
        // When the logo fails to load, the bundled logo drawable is shown instead.
        GlideImage(
            modifier =  scope.run {  Modifier.size(250.dp).align(Alignment.Center) },
            model = logo,
            contentDescription = "",
            contentScale = ContentScale.Inside,
            failure = placeholder(R.drawable.logo)
        )
    }

    @Composable
    internal fun Category(
        content: Content,
        isAutoRefreshable: Boolean
    ) {

        // The flow is collected before the empty check, so loading continues while the row is
        // hidden, and the row appears on the recomposition after items arrive.
        val paging = viewModel.getSectionFlow(content, isAutoRefreshable).collectAsLazyPagingItems()

        // An empty section renders nothing, so neither the title nor the refresh loop exists until
        // it has items. If a refresh empties it, the loop leaves composition.
        if (paging.itemCount == 0) return

        if (isAutoRefreshable) {
            // Refreshes the section every minute while the screen is visible
            LaunchedEffect(viewModel.screenVisibleState.value) {
                while (viewModel.screenVisibleState.value) {
                    // Refreshes happen at 5 s, 65 s, 125 s and so on after the screen becomes
                    // visible, 60 s apart.
                    delay(5000L)
                    paging.refresh()
                    delay(55000L)
                }
            }
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            CategoryTitle(content.title ?: "")

            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(homeScreenItemDividerWidth),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                categoryItems(paging, content, this@HomeScreenFragment)
            }

        }

    }

    @Composable
    private fun CategoryTitle(title: String) {
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, bottom = 8.dp),
            text = title,
            fontSize = 16.sp,
            fontWeight = FontWeight.W500,
            color = Gray100,
            maxLines = 1,
        )
    }

    internal suspend fun closeMarketingMessageBox(state: AnchoredDraggableState<DragAnchor>) {
        // Suspends until the animation to Start finishes. Cancelling the caller stops it where it
        // is.
        state.animateTo(DragAnchor.Start)
    }

    /**
     * Launched as a child by the message effect, so it runs alongside setMarketingMessageTimer.
     */
    internal suspend fun openMarketingMessageBox(state: AnchoredDraggableState<DragAnchor>) {
        state.animateTo(DragAnchor.End)
    }

    internal suspend fun showError(state: SnackbarHostState, message: String) {
        // Suspends while the snackbar is shown. A snackbar requested meanwhile waits for this one
        // in the host state.
        state.showSnackbar(message, duration = SnackbarDuration.Short)
    }

    internal suspend fun setMarketingMessageTimer(message: MarketingMessage) {
        // A null duration starts no timer, so the message stays until the manager changes it. A
        // duration of 8 waits 8000 ms before clearing.
        message.displayDuration?.let {
            delay(TimeUnit.SECONDS.toMillis(it))
            heartBeatManager.clearActiveOverlayMessage()
        }

    }

    /**
     * Does the same as onResume's call, for callers that report visibility without a lifecycle
     * change.
     */
    fun onShow() {
        viewModel.onShow()
    }

    /**
     * Counterpart of onShow, matching what onPause reports.
     */
    fun onHide() {
        viewModel.onHide()
    }

}
