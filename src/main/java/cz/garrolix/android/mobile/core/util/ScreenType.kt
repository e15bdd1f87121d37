/*
 * The kinds of screen on the main activity's stack; isDetail groups the two kinds of detail
 * screen.
 */
package cz.garrolix.android.mobile.core.util

/**
 * The screens of the main activity's stack.
 */
enum class ScreenType {
    HOME, VIDEO, EPG, DETAIL, OLD_DETAIL, PIN_CHECK, PROFILES, MARKETING_MESSAGES, VOUCHER, WEB_VIEW, ADD_DEVICE,
    SETTINGS, ABOUT, DEBUG,
    SEARCH, VOD_CATEGORIES, VOD_ENTRIES, VOD_SHOPPING_ITEMS, VOD_SHOPPING_ITEM, ORDER_STATUS
}

/**
 * True only for DETAIL and OLD_DETAIL.
 */
fun ScreenType.isDetail() = this == ScreenType.DETAIL || this == ScreenType.OLD_DETAIL
