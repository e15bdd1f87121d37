package cz.garrolix.android.screens.detail

import androidx.core.view.isVisible
import cz.garrolix.android.databinding.DetailCardInfoBinding
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.playable.BroadcastPlayable
import cz.garrolix.android.entities.playable.Playable
import javax.inject.Inject

/**
 * Fills the card of a detail: its title and one line of facts.
 */
class CardUtils @Inject constructor() {

    /**
     * A series: its title, and with showSeasons the names of its seasons.
     */
    fun bindSeries(item: Content, cardInfo: DetailCardInfoBinding, showSeasons: Boolean) {
        cardInfo.title.text = item.title
        val seasons = item.subItems?.nodes.orEmpty().mapNotNull { it.showMeta?.shortTitle ?: it.title }
        cardInfo.info.text = seasons.joinToString(" · ")
        cardInfo.info.isVisible = showSeasons && seasons.isNotEmpty()
    }

    /**
     * A programme: its title, then the channel and the time it runs ("Channel One · 20:00 - 21:30").
     */
    fun bindContent(item: Content, playable: Playable, cardInfo: DetailCardInfoBinding) {
        cardInfo.title.text = item.title ?: playable.title
        val program = (playable as? BroadcastPlayable)?.program
        val facts = listOfNotNull(
            (playable as? BroadcastPlayable)?.channel?.name,
            program?.let { "${it.startTime.toString("HH:mm")} - ${it.endTime.toString("HH:mm")}" }
        )
        cardInfo.info.text = facts.joinToString(" · ")
        cardInfo.info.isVisible = facts.isNotEmpty()
    }
}
