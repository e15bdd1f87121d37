/*
 * Puts an event detail on the main activity's stack. The fragment is built from the parcelable,
 * the detail context, the upsale flag and the play collector data, and the base class keeps the
 * first one made. While the screen is on top, the toolbar shows an empty title and a back arrow
 * that goes back, and both drawers stay closed.
 */
package cz.garrolix.android.screenmanager.screens

import android.os.Parcelable
import cz.garrolix.android.activity.MainActivityViewModel
import cz.garrolix.android.entities.context.DetailContext
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screens.detail.EventDetailFragment
import cz.garrolix.android.util.ToolbarTitle
import cz.garrolix.android.utils.collector.PlayCollectorData

class OldDetailScreen : Screen<EventDetailFragment> {
    private val parcelable: Parcelable
    private val detailContext: DetailContext
    private val isUpsaleDetail: Boolean
    private val playCollectorData: PlayCollectorData

    /**
     * Used for a detail that is not an upsale one, so the flag is fixed at false.
     */
    constructor(
        parcelable: Parcelable,
        detailContext: DetailContext,
        playCollectorData: PlayCollectorData
    ) {
        this.parcelable = parcelable
        this.detailContext = detailContext
        this.playCollectorData = playCollectorData
        isUpsaleDetail = false
    }

    /**
     * Lets the caller mark the detail as an upsale one. The flag reaches the fragment only through
     * newFragmentInstance.
     */
    constructor(
        parcelable: Parcelable,
        detailContext: DetailContext,
        upsaleDetail: Boolean,
        playCollectorData: PlayCollectorData
    ) {
        this.parcelable = parcelable
        this.detailContext = detailContext
        this.playCollectorData = playCollectorData
        isUpsaleDetail = upsaleDetail
    }

    override fun getTag(): ScreenType {
        return ScreenType.OLD_DETAIL
    }

    /**
     * Passes all four values on unchanged. retrieveFragmentInstance calls this only while no
     * fragment is kept.
     */
    override fun newFragmentInstance(): EventDetailFragment {
        return EventDetailFragment.newInstance(
            parcelable,
            detailContext,
            isUpsaleDetail,
            playCollectorData
        )
    }

    override fun getToolbarTitle(): ToolbarTitle {
        // Gives an empty text title in place of the base class's KEEP action.
        return ToolbarTitle("")
    }

    override fun getToolbarNavigationButtonIcon(): MainActivityViewModel.ToolbarNavigationButtonIcon {
        return MainActivityViewModel.ToolbarNavigationButtonIcon.BACK_ARROW
    }

    override fun getToolbarNavigationButtonAction(): MainActivityViewModel.ToolbarNavigationButtonAction {
        return MainActivityViewModel.ToolbarNavigationButtonAction.GO_BACK
    }

    override fun isLeftDrawerOpenable(): Boolean {
        return false
    }

    /**
     * Matches the base default, so the right drawer stays shut here as well.
     */
    override fun isRightDrawerOpenable(): Boolean {
        return false
    }
}
