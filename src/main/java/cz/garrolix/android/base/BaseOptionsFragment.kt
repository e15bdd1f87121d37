/*
 * Provides the shared screen for option lists: it inflates a settings layout with a main list, a
 * scrim and a bottom sheet holding a second list, and leaves toolbar setup and sheet-hiding
 * decisions to subclasses. Subclasses open and close the sheet through showBottomSheet and
 * hideBottomSheet, which keep the scrim and the sheet state in step. A confirmation either shows a
 * restart dialog or goes through the notification permission helper, with the confirm action kept
 * in pendingNotificationResult until that flow reports completion. The permission launcher is
 * created in onCreate, before any view exists.
 */
package cz.garrolix.android.base

import android.app.AlertDialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import cz.garrolix.android.R
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.databinding.FragmentSettingsBinding
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.screens.permission.PermissionContext
import cz.garrolix.android.screens.settings.adapter.MultiOptionsAdapter
import cz.garrolix.android.screens.settings.adapter.OptionsAdapter
import cz.garrolix.android.screens.settings.data.OptionWrapper
import cz.garrolix.android.util.NotificationPermissionUtil
import cz.garrolix.android.util.registerDefaultPermissionResult
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

abstract class BaseOptionsFragment : Fragment() {

    @Inject
    lateinit var stringProvider: StringProvider

    @Inject
    lateinit var mainRxBus: MainRxBus

    @Inject
    lateinit var optionsAdapter: OptionsAdapter

    @Inject
    lateinit var multiOptionsAdapter: MultiOptionsAdapter

    @Inject
    lateinit var notificationPermissionUtil: NotificationPermissionUtil<Unit>

    /**
     * Holds the confirm action of a PERMISSION confirmation until the permission flow's completion
     * callback runs it once and clears it; null means nothing is waiting.
     */
    private var pendingNotificationResult: (() -> Unit)? = null

    private var notificationResult: ActivityResultLauncher<String>? = null

    protected var binding: FragmentSettingsBinding? = null

    private val viewDisposables = CompositeDisposable()

    private var bottomSheet: BottomSheetBehavior<View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created once per fragment instance and handed to every permission request made below, so
        // it outlives each view.
        notificationResult =
            registerDefaultPermissionResult(mainRxBus, stringProvider, requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val binding = FragmentSettingsBinding.inflate(inflater, container, false)
        this.binding = binding
        binding.also {
            // A tap outside the sheet does not hide it directly but goes through the subclass's
            // triggerHideBottomSheet.
            it.scrim.setOnClickListener {
                triggerHideBottomSheet()
            }
            setToolbar(it.toolbar)
            setListAdapter(it)
            setUpOptionsBottomSheet(it)
        }

        // Subscriptions start only after the views are wired and are tied to viewDisposables, so
        // they end with the view.
        subscribeData()

        return binding.root
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a rotation or other configuration change the subclass decides whether an empty
        // sheet should close.
        hideBottomSheetIfEmpty()
    }

    /**
     * Subscriptions and view references are dropped with the view. clear() rather than dispose()
     * lets the same container be reused if the view is recreated. The permission launcher,
     * registered once in onCreate, stays with the fragment.
     */
    override fun onDestroyView() {
        pendingNotificationResult = null
        viewDisposables.clear()
        bottomSheet = null
        binding = null
        super.onDestroyView()
    }

    abstract fun setToolbar(toolbar: Toolbar)

    protected open fun setListAdapter(binding: FragmentSettingsBinding) {
        binding.list.apply {
            adapter = optionsAdapter
            layoutManager = LinearLayoutManager(context)
            // With no item animator, updates to option rows redraw without change animations.
            itemAnimator = null
        }
    }

    /**
     * An intro permission event starts the notification request, and a closed permission sheet
     * makes the helper discard whatever data it was holding.
     */
    private fun subscribeData() {
        viewDisposables.addAll(
            notificationPermissionUtil.subscribeOnIntroPermission {
                requestNotificationPermissionIfNeeded()
            },
            mainRxBus.permissionBottomSheetClosedEvent.subscribe {
                notificationPermissionUtil.discardPendingData()
            }
        )
    }

    private fun setUpOptionsBottomSheet(binding: FragmentSettingsBinding) {
        // The sheet starts hidden, and with skipCollapsed it goes from expanded straight to hidden
        // instead of stopping at a collapsed height.
        bottomSheet = BottomSheetBehavior.from(binding.bottomSheetOptions.root).apply {
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        bottomSheet?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A swipe-away ends here and is forwarded to the subclass; since hideBottomSheet
                // also sets STATE_HIDDEN, a hide started by code can reach triggerHideBottomSheet
                // again through this callback.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    triggerHideBottomSheet()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        val list = binding.bottomSheetOptions.list
        list.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = multiOptionsAdapter
        }
    }

    abstract fun triggerHideBottomSheet()

    /**
     * Both calls use safe access, so after onDestroyView they do nothing instead of failing.
     */
    protected fun showBottomSheet() {
        binding?.scrim?.setVisible()
        bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    abstract fun hideBottomSheetIfEmpty()

    protected fun hideBottomSheet() {
        binding?.scrim?.setGone()
        bottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    protected fun showMessage(message: String) {
        binding?.root?.let {
            Snackbar
                .make(it, message, Snackbar.LENGTH_LONG)
                .apply {
                    // Lets longer messages wrap to three lines in the snackbar text.
                    view.findViewById<TextView>(R.id.snackbar_text)?.maxLines = 3
                }
                .show()
        }
    }

    protected fun showConfirmationDialog(type: OptionWrapper.ConfirmationType, onConfirm: () -> Unit) {
        // Any other confirmation type is ignored and onConfirm never runs.
        when (type) {
            OptionWrapper.ConfirmationType.RESTART ->
                showRestartConfirmationDialog(onConfirm)
            OptionWrapper.ConfirmationType.PERMISSION -> {
                // Stored before the request so the completion callback can find it; a second
                // PERMISSION confirmation before completion replaces the first action.
                pendingNotificationResult = onConfirm
                requestNotificationPermissionIfNeeded()
            }
            else -> {
            }
        }
    }

    private fun showRestartConfirmationDialog(onConfirm: () -> Unit) {
        // Only the OK button runs onConfirm; cancelling or dismissing the dialog drops the action.
        AlertDialog.Builder(requireContext(), R.style.DialogTheme)
            .setCancelable(true)
            .setTitle(stringProvider.tr(Translation.RESTART_REQUIRED))
            .setMessage(stringProvider.tr(Translation.THE_APP_WILL_BE_RESTARTED))
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onConfirm()
            }
            .create()
            .show()
    }

    private fun requestNotificationPermissionIfNeeded() {
        notificationPermissionUtil
            .requestNotificationPermissionIfNeeded(
                activity,
                PermissionContext.GENERAL,
                Unit,
                {
                    // Runs and then clears the parked action so it fires at most once; when the
                    // request came from the intro-permission event with nothing parked, nothing
                    // runs.
                    pendingNotificationResult?.invoke()
                    pendingNotificationResult = null
                },
                notificationResult
            )
    }
}
