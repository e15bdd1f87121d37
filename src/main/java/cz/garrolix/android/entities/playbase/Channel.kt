package cz.garrolix.android.entities.playbase

/**
 * A channel of the playlist. locked PIN needs the parental PIN; availability tells where it can be
 * watched ("cable": anywhere, "vodafone": over the partner network).
 */
data class Channel(
    val id: String,
    val remoteId: String = id,
    val name: String = "",
    val type: ChannelType = ChannelType.TV,
    val logo: String? = null,
    val url: String? = null,
    val locked: Locked = Locked.NONE,
    val lockedMessage: String? = null,
    val availability: String? = null,
    val allowed: Boolean = true,
    val timeshift: Boolean = false
) {
    enum class ChannelType { TV, RADIO }

    enum class Locked { NONE, PIN }
}
