package cz.garrolix.android.screens.permission

/**
 * What the permission sheet asks for: notifications (GENERAL), or notifications and exact alarms
 * for programme reminders (ALARM).
 */
enum class PermissionContext { GENERAL, ALARM }
