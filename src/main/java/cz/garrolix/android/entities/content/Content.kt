package cz.garrolix.android.entities.content

import cz.garrolix.android.entities.playable.LivePlayable
import cz.garrolix.android.entities.playable.Playable
import cz.garrolix.android.entities.playable.TsPlayable
import cz.garrolix.android.entities.playable.VodPlayable
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.entities.vod.VodEntry

/**
 * A node of the content API: the home screen, one of its rows or an item of a row. An item the
 * player can play carries its channel (a "channel" item plays live) and programme, or its VOD entry.
 */
data class Content(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val description: String? = null,
    val image: String? = null,
    val backdrop: Image? = null,
    /** Epoch seconds of the programme start. */
    val start: Long? = null,
    val actions: List<ContentAction>? = null,
    val showMeta: ShowMeta? = null,
    val recommendationMeta: RecommendationMeta? = null,
    val watched: Watched? = null,
    val subItems: SubItems? = null,
    val channel: Channel? = null,
    val program: Program? = null,
    val events: Events? = null,
    val vodEntry: VodEntry? = null
) {
    val legacyPlayable: Playable?
        get() = when {
            vodEntry != null -> VodPlayable(vodEntry)
            channel == null -> null
            type == "channel" -> LivePlayable(channel, program)
            program != null -> TsPlayable(channel, program)
            else -> null
        }

    val isSeries: Boolean get() = type == "series"

    /**
     * duration: seconds.
     */
    data class ShowMeta(val mdbTitleID: Long? = null, val shortTitle: String? = null, val type: ShowMetaType? = null, val duration: Long? = null)

    data class Image(val url: String? = null)

    /**
     * The broadcasts of an item; start and end in epoch seconds.
     */
    data class Events(val nodes: List<Event> = emptyList()) {
        data class Event(val start: Long? = null, val end: Long? = null)
    }

    data class RecommendationMeta(val recommID: String? = null)

    /**
     * position: the watched share, 0 to 1.
     */
    data class Watched(val position: Float? = null)

    data class SubItems(val nodes: List<Content> = emptyList()) {
        val uniqueNodes: List<Content> get() = nodes.distinctBy { it.id }
    }
}

enum class ActionType { PLAY, INFO, SEND, MESSAGE, BLANK }

/**
 * What a detail button does: its type, label and arguments (the "action" and the "contentId" it
 * acts on).
 */
data class ContentAction(
    val type: ActionType? = null,
    val title: String? = null,
    val arguments: List<ContentActionArgument>? = null
) {
    val isContinuePlaying: Boolean get() = arguments?.getActionValue()?.startsWith("continuePlaying") == true
    val isNotify: Boolean get() = arguments?.getActionValue() == "notify"
}

data class ContentActionArgument(val name: String? = null, val value: String? = null)

/**
 * The answer of an action sent to the server: what to show (a MESSAGE with its text) or BLANK, and
 * the ids whose content changed.
 */
data class ContentDoAction(val action: ContentAction? = null, val invalidated: List<String>? = null)

fun List<ContentActionArgument>.getActionValue(): String? = firstOrNull { it.name == "action" }?.value

fun List<ContentActionArgument>.getContentIdValue(): String? = firstOrNull { it.name == "contentId" }?.value
