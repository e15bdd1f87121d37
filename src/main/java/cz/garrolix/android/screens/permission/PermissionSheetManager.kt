/*
 * Controls a permission bottom sheet and its scrim. init must run first: it stores the views and
 * configures the behavior as hideable, skipping the collapsed state, and starting hidden.
 * showSheet reveals both views and then expands the sheet. Whenever the sheet reaches the hidden
 * state, by a drag or by hideSheet, the callback hides the root, posts
 * permissionBottomSheetClosedEvent and removes the scrim. clear drops every reference, so later
 * calls do nothing until init runs again.
 */
package cz.garrolix.android.screens.permission

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.databinding.BottomSheetPermissionBinding
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.ui.SheetManager
import javax.inject.Inject

class PermissionSheetManager @Inject constructor(
    private val mainRxBus: MainRxBus,
) : SheetManager {

    private var binding: BottomSheetPermissionBinding? = null
    private var scrim: View? = null

    private var permissionBottomSheet: BottomSheetBehavior<View>? = null

    fun init(
        binding: BottomSheetPermissionBinding,
        scrim: View,
    ) {
        this.binding = binding
        this.scrim = scrim

        initPermissionBottomSheet()
    }

    fun showSheet() {
        scrim?.setVisible()
        binding?.bottomSheetPermissionRoot?.setVisible()

        // Expansion is posted to the root view's queue so it runs after the visibility change
        // above has been handled, not in the same pass.
        binding?.bottomSheetPermissionRoot?.post {
            permissionBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun hideSheet() {
        scrim?.setGone()
        permissionBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private fun initPermissionBottomSheet() {
        // Without a binding no behavior is created, so showSheet and hideSheet only act on
        // whatever views are set.
        val binding = this.binding ?: return

        permissionBottomSheet = BottomSheetBehavior.from(binding.bottomSheetPermissionRoot)
        permissionBottomSheet?.apply {
            isHideable = true
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_HIDDEN
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        binding.bottomSheetPermissionRoot.setGone()
                        mainRxBus.permissionBottomSheetClosedEvent.post()
                        // Ensures the scrim is also removed when the user drags the sheet closed
                        // rather than calling hideSheet.
                        hideSheet()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // do nothing
                }
            })
        }
    }

    override fun clear() {
        binding = null
        scrim = null
        permissionBottomSheet = null
    }

}
