package cz.garrolix.android.screens.permission

/**
 * One permission row of the sheet: its title, whether it is granted, and what asks for it.
 */
data class PermissionItem(val title: String, val isChecked: Boolean, val onClick: () -> Unit)
