package cz.garrolix.android.mobile.core.event

/**
 * A message for the user, shown by the main activity; an error shows its message as a warning.
 */
class ShowMessageEvent(val type: Type, val text: String) {
    enum class Type { WARNING, NOTICE }

    constructor(error: Throwable) : this(Type.WARNING, error.message ?: error.toString())
}
