package cz.garrolix.android.util

/**
 * What the main toolbar shows as its title and subtitle: CHANGE sets both, REMOVE clears them.
 */
class ToolbarTitle(val title: String?, val subtitle: String? = null, val state: State = State.CHANGE) {
    enum class State { CHANGE, REMOVE }

    /** KEEP: a title of no text of its own, the toolbar's start state. */
    enum class Action { KEEP }

    constructor(@Suppress("UNUSED_PARAMETER") action: Action) : this(null)
}
