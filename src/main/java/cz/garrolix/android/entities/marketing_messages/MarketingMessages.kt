package cz.garrolix.android.entities.marketing_messages

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A message from the operator; displayDuration is in seconds (null: shown until closed).
 */
@Parcelize
data class MarketingMessage(
    val id: Long,
    val headline: String? = null,
    val text: String? = null,
    val image: String? = null,
    val isRead: Boolean = false,
    val displayDuration: Long? = null
) : Parcelable

data class Heartbeat(val messageCount: Int = 0, val overlayMessage: MarketingMessage? = null)
