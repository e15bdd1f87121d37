package cz.garrolix.android.ui

/**
 * A sheet of the main activity: hidden on demand, and its view references released on clear.
 */
interface SheetManager {
    fun hideSheet()
    fun clear()
}
