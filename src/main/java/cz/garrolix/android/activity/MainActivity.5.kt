package cz.garrolix.android.activity

import android.animation.LayoutTransition
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import cz.garrolix.android.R
import cz.garrolix.android.databinding.ActivityMainBinding
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.screens.CategoryOverviewScreen
import cz.garrolix.android.screenmanager.screens.PinCheckScreen
import cz.garrolix.android.screenmanager.screens.ProfilesScreen
import cz.garrolix.android.util.ToolbarTitle
import cz.garrolix.android.util.isTablet
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainerActivity
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), PresenterRetainerActivity {

    lateinit var binding: ActivityMainBinding

    private var refreshToolbarTitleJob: Job? = null
    private var screenOrientationLocked: Boolean = false
    private var drawerToggle: ActionBarDrawerToggle? = null

    private fun handleDrawerOpenableChange(isOpenable: Boolean, gravity: Int) {
        // gravity picks the drawer. LOCKED_CLOSED closes it and blocks opening it by swipe.
        binding.drawerLayout.setDrawerLockMode(
            if (isOpenable) {
                DrawerLayout.LOCK_MODE_UNLOCKED
            } else {
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            }, gravity
        )
    }

    private fun handleToolbarTitleChange() {
        viewModel.toolbarTitle.observe(this) { toolbarTitle ->
            refreshToolbarTitleJob?.cancel()
            when (toolbarTitle.state) {
                ToolbarTitle.State.CHANGE -> {
                    /* Refresh the toolbar subtitle dynamically only if the new subtitle is not set */
                    if (toolbarTitle.subtitle == null && binding.mainToolbar.subtitle != null) {
                        refreshToolbarTitleJob = lifecycleScope.launch { refreshToolbarTitle() }
                    }
                    binding.mainToolbar.title = toolbarTitle.title
                    binding.mainToolbar.subtitle = toolbarTitle.subtitle
                }
                ToolbarTitle.State.REMOVE -> {
                    binding.mainToolbar.title = null
                    binding.mainToolbar.subtitle = null
                }
            }
        }
    }

    private suspend fun refreshToolbarTitle() {
        // The category overview screen never gets the clock subtitle.
        if (screenManager.getTopScreen().javaClass == CategoryOverviewScreen::class.java)
            return
        viewModel.updateToolbarSubtitleWithClock()
        while (true) {
            // Waits until the next full minute so the clock changes on the minute. For example, at
            // 12:04:45 the wait is 60_000 - 45 * 1000 = 15_000 ms. The loop ends only when its job
            // is cancelled.
            delay(60_000 - Calendar.getInstance().get(Calendar.SECOND) * 1000L)
            viewModel.updateToolbarSubtitleWithClock()
        }
    }

    private fun handleToolbarNavigationButtonChange() {

        viewModel.toolbarNavigationButtonIcon.observe(this) {

            val buttonIcon = when (it) {
                MainActivityViewModel.ToolbarNavigationButtonIcon.BACK_ARROW -> R.drawable.back_arrow
                MainActivityViewModel.ToolbarNavigationButtonIcon.CROSS -> R.drawable.ic_cancel
                MainActivityViewModel.ToolbarNavigationButtonIcon.MENU -> R.drawable.ic_menu_grey600_24dp
                else -> null
            }

            if (buttonIcon == null) {
                binding.mainToolbar.navigationIcon = null
            } else {
                binding.mainToolbar.setNavigationIcon(buttonIcon)
                // The tint goes on the drawable that setNavigationIcon just installed.
                binding.mainToolbar.navigationIcon?.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextCompat.getColor(binding.root.context, R.color.white),
                        BlendModeCompat.SRC_ATOP
                    )
            }

            // Menu items are refreshed after every icon change, including when the icon is
            // cleared.
            menuSheetManager.refreshMenuItems()
        }
    }

    private fun handleToolbarNavigationButtonActionChange() {

        viewModel.toolbarNavigationButtonAction.observe(this) {
            val buttonListener = when (it) {
                MainActivityViewModel.ToolbarNavigationButtonAction.GO_BACK -> View.OnClickListener { onBackPressed() }
                MainActivityViewModel.ToolbarNavigationButtonAction.OPEN_LEFT_DRAWER -> View.OnClickListener {
                    binding.drawerLayout.openDrawer(Gravity.START)
                }
                else -> null
            }
            // For other actions the listener is null, which removes any earlier click handler.
            binding.mainToolbar.setNavigationOnClickListener(buttonListener)
        }
    }

    private fun handleToolbarOverlappingChange() {

        viewModel.isToolbarOverlapping().observe(this) { isDoverlapping ->
            val params = RelativeLayout.LayoutParams(binding.contentFragmentContainer.layoutParams)
            if (isDoverlapping) {
                params.addRule(RelativeLayout.BELOW, 0) /* 0 removes the rule */
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            } else {
                params.addRule(RelativeLayout.BELOW, R.id.main_toolbar)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0) /* 0 removes the rule */
            }
            // Assigning the params back is what makes the view lay out again.
            binding.contentFragmentContainer.layoutParams = params
        }
    }

    private fun handleFullscreenModeChange() {
        viewModel.isInFullScreenMode().observe(this) { isFullscreen ->
            if (viewModel.isInPipMode().value == true) {
                // Fullscreen mode is not applied while in PIP mode.
                return@observe
            }
            if (isFullscreen) {
                handleFullscreenMode()
            } else {
                handleNormalMode()
            }
        }
    }

    private fun handleFullscreenMode() {
        viewModel.isToolbarDisplayed().value = false
        viewModel.isLeftDrawerOpenable().value = false
        viewModel.isRightDrawerOpenable().value = false
        // Posting defers the work to a later turn of the main loop, so the video and orientation
        // checks use the state at that time.
        binding.mainFrame.post {
            setContainerWrapperLayoutTransitionFlag()
            // Hide bottom navigation bar if video is on top and screen is in landscape.
            if (isVideoOnTop() && isLandscapeActive()) {
                setTransparentNavigationBar(true)
                // The bar stays hidden, and a swipe brings it back only for a moment.
                val windowInsetsController =
                    WindowInsetsControllerCompat(window, binding.mainFrame)
                windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }

    private fun handleNormalMode(forceTrigger: Boolean = false) {
        // Outside fullscreen, the toolbar and left drawer follow the top screen's own settings.
        viewModel.isToolbarDisplayed().value = screenManager.getTopScreen().isToolbarDisplayed
        viewModel.isLeftDrawerOpenable().value = screenManager.getTopScreen().isLeftDrawerOpenable
        mainRxBus.getRightDrawerOpenableChangedEvent().post()
        binding.mainFrame.post {
            setContainerWrapperLayoutTransitionFlag()
            // Show the navigation bar again when forced or when the video is not on top in landscape.
            if (forceTrigger ||
                !isVideoOnTop() || (isVideoOnTop() && !isLandscapeActive())
            ) {
                setTransparentNavigationBar(false)
                val windowInsetsController =
                    WindowInsetsControllerCompat(window, binding.mainFrame)
                windowInsetsController.show(WindowInsetsCompat.Type.navigationBars())
            }
        }
    }

    /**
     * Container Wrapper layout transition is disabled while the video screen is on top.
     */
    private fun setContainerWrapperLayoutTransitionFlag() {
        // A null transition turns off layout change animations in the wrapper.
        binding.containerWrapper.layoutTransition =
            if (isVideoOnTop()) null else LayoutTransition()
    }

    private fun isLandscapeActive(): Boolean {
        return this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private fun handlePipModeChange() {
        viewModel.isInPipMode().observe(this) { isPipModeEnabled ->
            if (isVideoOnTop()) {
                // The toolbar is hidden during PIP only when the video is on top; otherwise it is
                // left as it is.
                viewModel.isToolbarDisplayed().value = !isPipModeEnabled
                videoFragment.viewModel.isInPipModeState().value = isPipModeEnabled
            }
            if (isPipModeEnabled) {
                hideBottomSheets()
                binding.drawerLayout.closeDrawers()
            }
            binding.rightSheetOptions.rightSheetMenuRoot.visibility =
                if (isPipModeEnabled) View.GONE else View.VISIBLE
            binding.bottomSheetOptions.bottomSheetOptionsRoot.visibility =
                if (isPipModeEnabled) View.GONE else View.VISIBLE
            binding.bottomSheetEpgCalendar.bottomSheetEpgCalendarRoot.visibility =
                if (isPipModeEnabled) View.GONE else View.VISIBLE
        }
    }

    private fun setupChromecast() {
        chromecastHandler.setChromecastConnectedCallback { isActive ->
            if (isActive) {
                // Without a video screen, casting is started apart from video; otherwise the
                // running video is switched to the cast device.
                if (!screenManager.hasScreen(ScreenType.VIDEO)) {
                    initCastOutsideVideo()
                } else {
                    switchToChromecast()
                }
            } else
                invalidateOptionsMenu()

        }
        chromecastHandler.setChromecastSessionEndingCallback {
            switchFromChromecast()
        }
        chromecastHandler.setChromecastDisconnectedCallback {
            invalidateOptionsMenu()
        }
        chromecastHandler.init()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Matches the toggle indicator to the drawer state after restore; this does nothing while
        // drawerToggle is null.
        drawerToggle?.syncState()
    }

    private fun setOrientation() {
        val screen = screenManager.getTopScreen()
        // On phones the profile and PIN screens are always portrait. The early return skips the
        // user preference and leaves screenOrientationLocked unchanged.
        if ((screen is ProfilesScreen || screen is PinCheckScreen) && !this.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }

        // The preference is a string. A non-numeric value or a number outside 0 to 3 only logs an
        // error, keeping the previous orientation and lock flag.
        when (preferences.getScreenOrientation().toIntOrNull()) {
            0 -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                screenOrientationLocked = false
            }
            1 -> {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                screenOrientationLocked = false
            }
            2 -> { // Landscape
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                screenOrientationLocked = true
            }
            3 -> { // Portrait
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                screenOrientationLocked = true
            }
            else -> Timber.e("orientation.toIntOrNull is null.")
        }
    }

}
