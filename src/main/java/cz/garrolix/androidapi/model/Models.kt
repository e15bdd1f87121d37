/*
 * Request parameters, request bodies and answer models of the API, plus enums that carry the
 * strings the server expects. Capabilities and image sizes travel as their string fields, and
 * VodCategoryFilter turns itself into query pairs. Most answer fields have empty or false
 * defaults, so a model built without them holds an empty list, an empty map or false rather than
 * null.
 */
package cz.garrolix.androidapi.model

import cz.garrolix.android.entities.StreamQuality
import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.entities.profile.ProfileAvatar
import cz.garrolix.android.entities.profile.ProfileType
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodCategoryGroup
import cz.garrolix.android.entities.vod.VodCategoryWithEntries
import cz.garrolix.android.entities.vod.VodEntry

/**
 * What the device can play; sent to the server, which picks the streams by it.
 */
enum class Capability(val stringValue: String) {
    /**
     * stringValue is the lower-case wire form; the constant names are upper case.
     */
    H264("h264"), H265("h265"), SUBTITLES("subtitles")
}

/**
 * A Set, so each capability is listed at most once.
 */
data class Capabilities(val capabilities: Set<Capability>)

enum class PosterSize(val size: String) { SMALL("210x300") }

/**
 * Sizes are width x height strings, e.g. LARGE is 1280x720.
 */
enum class BackdropSize(val size: String) { SMALL("480x270"), LARGE("1280x720") }

/**
 * The default limit of -1 is sent unchanged as entries=-1, and offset 0 starts at the first entry.
 */
data class VodCategoryFilter(val categoryIds: List<Long>, val offset: Int = 0, val limit: Int = -1) {
    /**
     * For example, ids [3, 7] with the defaults give categories="3,7", offset=0, entries=-1 and
     * includeLocked=true. includeLocked is true for every filter.
     */
    fun toParams(): List<Pair<String, Any?>> = listOf(
        "categories" to categoryIds.joinToString(","),
        "offset" to offset,
        "entries" to limit,
        "includeLocked" to true
    )
}

// request bodies
data class TranslationBody(val phrases: List<String>)

data class RegisterDevice(val token: String, val type: String)

data class UnregisterDevice(val type: String)

// answers
data class DeviceLoginResponse(val session: String)

data class ChannelEpgResponse(val programs: List<Program> = emptyList())

data class SearchEpgResponse(val programs: List<Program> = emptyList())

/**
 * Programmes of the window per channel id.
 */
data class EpgResponse(val channels: Map<String, List<Program>> = emptyMap())

data class StreamQualitiesResponse(val qualities: List<StreamQuality> = emptyList())

data class IsPinValidResponse(val valid: Boolean = false)

data class VodCategoryGroupsResponse(val groups: List<VodCategoryGroup> = emptyList())

/**
 * structure lists each category with its entries, and getVodEntriesFilterMapper flattens it. The
 * entries map is keyed by string.
 */
data class VodCategoryEntriesResponse(
    val categories: List<VodCategory> = emptyList(),
    val entries: Map<String, VodEntry> = emptyMap(),
    val structure: List<VodCategoryWithEntries> = emptyList()
)

data class VodFilterResponse(val entries: List<VodEntry> = emptyList())

data class UserProfileTypesResponse(val types: List<ProfileType> = emptyList())

data class DefaultProfileImagesResponse(val images: List<ProfileAvatar> = emptyList())

/**
 * This model and the three id answers below have no defaults, so their single id must be given.
 */
data class ProfileIdResponse(val id: Long)

data class RecordEventResponse(val recordId: String)

data class CreateRuleResponse(val ruleId: Long)

data class AddShoppingOrderItemResponse(val orderId: Long)

data class ReportProblemResponse(val received: Boolean = false)

data class MarketingMessagesResponse(val messages: List<MarketingMessage> = emptyList())
