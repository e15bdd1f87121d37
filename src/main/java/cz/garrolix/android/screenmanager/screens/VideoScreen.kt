package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.activity.MainActivityViewModel.ToolbarNavigationButtonAction
import cz.garrolix.android.activity.MainActivityViewModel.ToolbarNavigationButtonIcon
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screens.video.VideoFragment

/**
 * The player, put on the main activity's stack by a playback request; back closes it. Its right
 * drawer lists the playing channel's programmes.
 */
class VideoScreen : Screen<VideoFragment>() {
    override fun getTag() = ScreenType.VIDEO

    override fun newFragmentInstance() = VideoFragment()

    override fun getToolbarNavigationButtonIcon() = ToolbarNavigationButtonIcon.BACK_ARROW

    override fun getToolbarNavigationButtonAction() = ToolbarNavigationButtonAction.GO_BACK

    override fun isRightDrawerOpenable() = true
}
