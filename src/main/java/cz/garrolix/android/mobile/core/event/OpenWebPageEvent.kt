package cz.garrolix.android.mobile.core.event

/**
 * Asks the main activity to show a web page in its web-view screen.
 */
class OpenWebPageEvent(val type: Type, val url: String, val params: Map<Parameter, Any?> = emptyMap()) {
    enum class Type { SHOPPING_FINISH_ORDER, SHOW_VOD_ENTRY_DETAIL }
    enum class Parameter { VOD_ENTRY_NAME }
}
