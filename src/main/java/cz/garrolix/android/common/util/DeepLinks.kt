package cz.garrolix.android.common.util

import android.content.Intent

/** Keys of a push message's data, as they reach the app in the opening intent's extras. */
enum class FcmDataKeys(val id: String) {
    TARGET("target"),
    NOTIFICATION_ID("notificationId"),
    CAMPAIGN_ID("campaignId"),
    TARGET_ID("targetId")
}

/** What a push message opens. */
enum class FcmTarget(val id: String) {
    MARKETING_MESSAGE("marketingMessage")
}

private val deepLinkExtras = listOf("PAIR_CODE", "SHARE_ID", "SHARE_TYPE", "audioNotification") + FcmDataKeys.entries.map { it.id }

/**
 * Copies the deep-link extras that the main activity acts on (pair code, share, push target) into
 * the target intent.
 */
fun Intent.transferDeepLinkInto(target: Intent) {
    val extras = extras ?: return
    deepLinkExtras.filter { extras.containsKey(it) }.forEach { key ->
        when (val value = extras.get(key)) {
            is Boolean -> target.putExtra(key, value)
            else -> target.putExtra(key, value?.toString())
        }
    }
}
