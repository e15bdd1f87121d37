/*
 * Runs a rate-app bottom sheet and its scrim through a BottomSheetBehavior. init must run first to
 * store the binding and scrim and set up the behavior; until then, and after clear, every call
 * finds null references and does nothing. showSheet and hideSheet drive the behavior's state, and
 * a state callback reacts when the sheet reaches hidden: it either reopens it, if reload asked for
 * that, or marks the root view gone and removes the scrim.
 */
package cz.garrolix.android.screens.rate_app

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.databinding.BottomSheetRateAppBinding
import cz.garrolix.android.ui.SheetManager
import javax.inject.Inject

class RatingSheetManager @Inject constructor() : SheetManager {

    private var rateAppBottomSheet: BottomSheetBehavior<View>? = null

    /**
     * Set by reload and read by the hidden-state callback, so one hide is followed by exactly one
     * reshow.
     */
    private var ratingDialogStatePending: Boolean = false

    private var binding: BottomSheetRateAppBinding? = null

    fun init(binding: BottomSheetRateAppBinding, scrim: View) {
        this.binding = binding
        this.scrim = scrim
        initRatingAppBottomSheet()
    }

    fun showSheet() {
        scrim?.setVisible()
        binding?.bottomSheetRateAppRoot?.setVisible()
        // Expansion is posted to the root's queue so it runs after the visibility change, not in
        // the same call.
        binding?.bottomSheetRateAppRoot?.post {
            rateAppBottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun hideSheet() {
        scrim?.setGone()
        rateAppBottomSheet?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    private var scrim: View? = null

    private fun initRatingAppBottomSheet() {
        val binding = binding ?: return
        rateAppBottomSheet = BottomSheetBehavior.from<View>(binding.bottomSheetRateAppRoot).also { bottomSheet ->
            bottomSheet.isHideable = true
            // With collapsing skipped, the sheet moves straight between expanded and hidden.
            bottomSheet.skipCollapsed = true
            // The sheet starts hidden, so it appears only through showSheet.
            bottomSheet.state = BottomSheetBehavior.STATE_HIDDEN
            bottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        if (ratingDialogStatePending) {
                            // The flag is cleared before reshowing, so the next hidden state
                            // counts as a normal dismissal.
                            ratingDialogStatePending = false
                            showSheet()
                        } else {
                            // A normal dismissal, such as a swipe down, sets the root gone and
                            // removes the scrim through hideSheet.
                            binding.bottomSheetRateAppRoot.setGone()
                            hideSheet()
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
        }
    }

    // Hides the sheet; once hidden, the state callback shows it again.
    fun reload() {
        ratingDialogStatePending = true
        hideSheet()
    }

    /**
     * After this, calls do nothing until init runs again with a new binding.
     */
    override fun clear() {
        binding = null
        scrim = null
        rateAppBottomSheet = null
    }
}
