package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.activity.MainActivityViewModel.ToolbarNavigationButtonAction
import cz.garrolix.android.activity.MainActivityViewModel.ToolbarNavigationButtonIcon
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screens.detail_content.RootDetailContentFragment
import cz.garrolix.android.util.ToolbarTitle
import cz.garrolix.android.utils.collector.PlayCollectorData

/**
 * The content detail of id. The first detail on the stack closes with a cross, one opened from
 * another detail goes back to it with an arrow.
 */
class DetailContentScreen(
    private val id: String,
    private val isFirstDetail: Boolean,
    private val playCollectorData: PlayCollectorData
) : Screen<RootDetailContentFragment>() {

    override fun getTag() = ScreenType.DETAIL

    override fun newFragmentInstance() = RootDetailContentFragment.newInstance(id, playCollectorData)

    override fun getToolbarTitle() = ToolbarTitle("")

    override fun getToolbarNavigationButtonIcon() =
        if (isFirstDetail) ToolbarNavigationButtonIcon.CROSS else ToolbarNavigationButtonIcon.BACK_ARROW

    override fun getToolbarNavigationButtonAction() = ToolbarNavigationButtonAction.GO_BACK

    override fun isLeftDrawerOpenable() = false
}
