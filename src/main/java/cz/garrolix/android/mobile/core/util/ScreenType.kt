package cz.garrolix.android.mobile.core.util

/**
 * The screens of the main activity's stack.
 */
enum class ScreenType {
    HOME, VIDEO, EPG, DETAIL, OLD_DETAIL, PIN_CHECK, PROFILES, MARKETING_MESSAGES, VOUCHER, WEB_VIEW, ADD_DEVICE,
    SEARCH, VOD_CATEGORIES, VOD_ENTRIES, VOD_SHOPPING_ITEMS, VOD_SHOPPING_ITEM, ORDER_STATUS;

    fun isDetail() = this == DETAIL || this == OLD_DETAIL
}
