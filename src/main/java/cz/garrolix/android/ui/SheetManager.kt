package cz.garrolix.android.ui

/**
 * A bottom sheet the activity holds: hidden on back and dropped with the activity's views.
 */
interface SheetManager {
    fun hideSheet()
    fun clear()
}
