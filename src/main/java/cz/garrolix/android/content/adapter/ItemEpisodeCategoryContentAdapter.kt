/*
 * Shows a season's episodes through a ListAdapter, diffed by content id. Each EpisodeItem pairs a
 * content item with its play action. A row shows the title, numbered by row position when
 * showSeasonEpisodeNumber is set, and the description. Its more button hands the content's
 * remaining actions to actionCallback, and a tap on the row goes to the optional listener.
 * Instances come from the assisted Factory, which takes the callback and the initial numbering
 * flag.
 */
package cz.garrolix.android.content.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.databinding.DetailEpisodeBinding
import cz.garrolix.android.entities.content.ActionType
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.content.ContentAction
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

/**
 * An episode of the season shown and the action its row plays.
 */
data class EpisodeItem(val content: Content?, val actionPlay: ContentAction?) {
    /**
     * Picks the first PLAY action. The result is null when actions is null or holds no action of
     * that type.
     */
    constructor(content: Content) : this(content, content.actions?.firstOrNull { it.type == ActionType.PLAY })
}

/**
 * The episodes of a season: a tap plays one, its more button hands the other actions to
 * actionCallback.
 */
class ItemEpisodeCategoryContentAdapter @AssistedInject constructor(
    @Assisted private val actionCallback: (Content, List<ContentAction>) -> Unit,
    @Assisted private var showSeasonEpisodeNumber: Boolean
) : ListAdapter<EpisodeItem, ItemEpisodeCategoryContentAdapter.Holder>(DIFF) {

    class Holder(val binding: DetailEpisodeBinding) : RecyclerView.ViewHolder(binding.root)

    private var onItemClickListener: ((EpisodeItem, View, DetailEpisodeBinding, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (EpisodeItem, View, DetailEpisodeBinding, Int) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Rebinds only when the flag actually changes. notifyItemRangeChanged over all items makes
     * bound rows add or drop their numbers.
     */
    fun setShowSeasonEpisodeNumber(show: Boolean) {
        if (show != showSeasonEpisodeNumber) {
            showSeasonEpisodeNumber = show
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(DetailEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val content = item.content
        // The number comes from the row position, not from episode data: the third row shows "3.
        // Title". Null content shows "3. ".
        holder.binding.title.text =
            if (showSeasonEpisodeNumber) "${position + 1}. ${content?.title.orEmpty()}" else content?.title
        holder.binding.info.text = content?.description
        // Excludes the play action by equality, so when actionPlay is null, every action counts as
        // another action. The more button is hidden when none remain.
        val otherActions = content?.actions.orEmpty().filter { it != item.actionPlay }
        holder.binding.more.visibility = if (otherActions.isEmpty()) View.GONE else View.VISIBLE
        // A tap on the more button does nothing for a row without content.
        holder.binding.more.setOnClickListener { content?.let { actionCallback(it, otherActions) } }
        holder.binding.root.setOnClickListener {
            onItemClickListener?.invoke(item, it, holder.binding, holder.bindingAdapterPosition)
        }
    }

    @AssistedFactory
    interface Factory {
        /**
         * Both arguments come from the caller; Dagger supplies the rest of the constructor.
         */
        fun create(actionCallback: (Content, List<ContentAction>) -> Unit, showSeasonEpisodeNumber: Boolean): ItemEpisodeCategoryContentAdapter
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<EpisodeItem>() {
            // Rows match by content id, so two items whose content is null count as the same item.
            override fun areItemsTheSame(oldItem: EpisodeItem, newItem: EpisodeItem) = oldItem.content?.id == newItem.content?.id
            override fun areContentsTheSame(oldItem: EpisodeItem, newItem: EpisodeItem) = oldItem == newItem
        }
    }
}
