package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.activity.MainActivityViewModel
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screenmanager.Screen
import cz.garrolix.android.screens.marketing_messages.MarketingMessagesRootFragment

/**
 * The marketing messages, opened at the message with the id when there is one; the list has its
 * own toolbar.
 */
class MarketingMessagesScreen(private val id: Long?) : Screen<MarketingMessagesRootFragment>() {
    override fun getTag() = ScreenType.MARKETING_MESSAGES

    override fun newFragmentInstance() = MarketingMessagesRootFragment.newInstance(id)

    override fun isToolbarDisplayed() = false

    override fun isLeftDrawerOpenable() = false

    override fun getToolbarNavigationButtonAction() = MainActivityViewModel.ToolbarNavigationButtonAction.GO_BACK
}
