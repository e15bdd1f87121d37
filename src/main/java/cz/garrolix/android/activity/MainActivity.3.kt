package cz.garrolix.android.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.garrolix.android.common.error.ErrorResponseCode
import cz.garrolix.android.common.extensions.onNextLayoutChange
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.common.util.transferDeepLinkInto
import cz.garrolix.android.fragment.NotAllowedDialogFragment
import cz.garrolix.android.fragment.ShareDialogFragment
import cz.garrolix.androidapi.exception.ErrorResponseException
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.PresenterRetainerActivity
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), PresenterRetainerActivity {

    companion object {
        /**
         * CLEAR_TOP clears any activities above an existing MainActivity; the deep link is copied
         * from the incoming intent.
         */
        fun getIntent(context: Context, intent: Intent): Intent {
            val newIntent = Intent(context, MainActivity::class.java)
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.transferDeepLinkInto(newIntent)
            return newIntent
        }
    }

    private fun observeData() {
        viewModel.shareDialogEvent.observe(this) {
            ShareDialogFragment.newInstance(it).show(supportFragmentManager, null)
        }
        viewModel.chromecastTerminatedEvent.observe(this) {
            chromecastHandler.onChromecastTerminated()
        }
        viewModel.logoutEvent.observe(this) {
            performLogout()
        }
        viewModel.showMessageEvent.observe(this) {
            messageHandler.handle(it)
        }
        viewModel.requestPlaybackEvent.observe(this) {
            requestPlaybackEvent(it)
        }
        // Only the INACTIVE and DISABLED codes produce a toast; any other code is dropped without
        // feedback.
        viewModel.timedDataError.observe(this) {
            val text = if (it.message == ErrorResponseCode.INACTIVE.id) {
                stringProvider.tr(Translation.USER_ACCOUNT_IS_NOT_ACTIVATED)
            } else if (it.message == ErrorResponseCode.DISABLED.id) {
                stringProvider.tr(Translation.DEVICE_IS_DISABLED)
            } else {
                return@observe
            }
            Toast.makeText(this, text, Toast.LENGTH_LONG).show()
        }
        // Logout is the default for every playlist error; only NOT_ALLOWED while resumed clears
        // it, deferring logout until resume behind the dialog.
        viewModel.playlistsErrorEvent.observe(this) { error ->
            viewModel.logout = true

            Timber.w(error, "cannot get playlist")
            if (error is ErrorResponseException && viewModel.isResumed) {
                when (error.message) {
                    // A partner-network error shows its toast and still logs out.
                    ErrorResponseCode.NETWORK_NOT_ALLOWED.id -> Toast.makeText(
                        this, stringProvider.tr(Translation.YOU_ARE_NOT_IN_A_PARTNER_NETWORK), Toast.LENGTH_LONG).show()
                    ErrorResponseCode.NOT_ALLOWED.id -> {
                        viewModel.logout = false
                        viewModel.logoutOnResume = true
                        NotAllowedDialogFragment().show(supportFragmentManager, "not_allowed_dialog")
                    }
                }
            }

            // Reached also for non-ErrorResponseException errors or when not resumed, which always
            // log out.
            if (viewModel.logout) {
                mainRxBus.userLogoutEvent.post()
            }
        }
        viewModel.playlistRefreshedEvent.observe(this) {
            refreshPlaylist()
        }
        viewModel.timedDataSuccess.observe(this) {
            screenManager.leftDrawerFragment.activityViewModel.updateVodCategories()
        }
        viewModel.isLeftDrawerOpenable.observe(this) {
            handleDrawerOpenableChange(it, Gravity.START)
        }
        viewModel.isRightDrawerOpenable.observe(this) {
            handleDrawerOpenableChange(it, Gravity.END)
        }
        viewModel.isToolbarDisplayed.observe(this) {
            binding.mainToolbar.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.actionButtons.observe(this) {
            // The sheet is hidden before the empty list is submitted, so it never shows with no
            // buttons.
            if (it.isEmpty()) {
                hideActionButtonsBottomSheet()
                actionButtonsAdapter.submitList(it)
            } else {
                actionButtonsAdapter.submitList(it)
                // Show the bottom sheet once the list has been laid out with the new buttons
                binding.bottomSheetOptions.bottomSheetOptionsList.onNextLayoutChange {
                    // If no behavior is attached, the buttons are submitted but the sheet and
                    // overlay stay hidden.
                    actionButtonsBottomSheetBehavior?.let { behavior ->
                        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        binding.viewOverlay.visibility = View.VISIBLE
                        onBottomSheetStateChanged(BottomSheetBehavior.STATE_COLLAPSED)
                    }
                }
            }
        }
        viewModel.restorePlayback.observe(this) {
            // A pending deep link takes precedence over restoring the previous playback.
            if (!hasDeepLink()) {
                restorePlaybackState()
            }
        }
        handleToolbarTitleChange()
        handleToolbarNavigationButtonChange()
        handleToolbarNavigationButtonActionChange()
        viewModel.toolbarIcons.observe(this) {
            invalidateOptionsMenu()
        }
        handleToolbarOverlappingChange()
        viewModel.isDisconnectedOverlayVisible.observe(this) { isVisible ->
            binding.viewOverlayConnectionLoading.disconnectedOverlayTitle.text =
                stringProvider.translate(Translation.NO_INTERNET_CONNECTION)
            // Stays hidden while video is on top, even when disconnected.
            binding.viewOverlayConnectionLoading.disconnectedOverlayRoot.visibility =
                if (isVisible && isVideoOnTop().not()) View.VISIBLE else View.GONE
        }
        handleFullscreenModeChange()
        handlePipModeChange()
        // Collected in lifecycleScope, so collection stops when the activity is destroyed; each
        // new count reloads the profile icon and menu items.
        heartBeatManager.messageCount
            .onEach {
                loadProfileIcon()
                menuSheetManager.refreshMenuItems()
            }
            .launchIn(lifecycleScope)
    }
}
