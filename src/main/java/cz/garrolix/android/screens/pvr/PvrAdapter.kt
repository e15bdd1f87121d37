/*
 * Binds recording rows and routes their taps to listeners set by the screen. Two sets keep
 * per-item state across rebinds: frozen rows are dimmed and ignore picture and dots taps, and
 * expanded rows show their description. Freezing or expanding changes a set and asks RecyclerView
 * to rebind that position, where onBindViewHolder reads the sets again. Subclasses replace rows
 * and must notify the adapter themselves.
 */
package cz.garrolix.android.screens.pvr

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.R
import cz.garrolix.android.entities.pvr.PvrItem
import javax.inject.Inject

/**
 * Rows of recordings: a tap on the picture plays or opens, on the text shows the description, on
 * the dots offers the actions. A frozen row (an action running on it) takes no taps.
 */
open class PvrRowsAdapter : RecyclerView.Adapter<PvrRowsAdapter.Holder>() {
    /**
     * Protected so subclasses can swap the list; assigning it alone does not refresh any view.
     */
    protected var rows: List<PvrItem> = emptyList()
    /**
     * Neither set is cleared when rows change, so a new row equal to a stored item keeps its
     * frozen or expanded state.
     */
    private val frozen = mutableSetOf<PvrItem>()
    private val expanded = mutableSetOf<PvrItem>()
    private var onBackdropClicked: (PvrItem) -> Unit = {}
    private var onMoreInfo: (PvrItem) -> Unit = {}
    private var onItemWillBeExpanded: (Int) -> Unit = {}

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val backdrop: View = view.findViewById(R.id.backdrop)!!
        val texts: View = view.findViewById(R.id.text_container)!!
        val title: TextView = view.findViewById(R.id.title)!!
        val duration: TextView = view.findViewById(R.id.duration)!!
        val description: TextView = view.findViewById(R.id.description)!!
        val moreInfo: View = view.findViewById(R.id.more_info)!!
    }

    fun setOnBackdropClickedListener(listener: (PvrItem) -> Unit) {
        onBackdropClicked = listener
    }

    fun setOnMoreInfoListener(listener: (PvrItem) -> Unit) {
        onMoreInfo = listener
    }

    fun setOnItemWillBeExpanded(listener: (Int) -> Unit) {
        onItemWillBeExpanded = listener
    }

    fun freezeItem(item: PvrItem) = setFrozen(item, true)

    fun unfreezeItem(item: PvrItem) = setFrozen(item, false)

    private fun setFrozen(item: PvrItem, freeze: Boolean) {
        if (freeze) frozen += item else frozen -= item
        // indexOf returns -1 for an item not in rows, for example one already removed by a reload,
        // and then nothing is rebound.
        rows.indexOf(item).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.pvr_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = rows[position]
        val program = when (item) {
            is PvrItem.OfMovie -> item.record.program
            is PvrItem.OfEpisode -> item.episode.record.program
            is PvrItem.OfSeries -> null
        }
        holder.itemView.tag = item
        // A series shows its title with its episode count, for example "News (3)"; other rows show
        // the programme title.
        holder.title.text = if (item is PvrItem.OfSeries) "${item.series.title} (${item.series.episodeCount})" else program?.title
        // Series rows have no programme, so their duration and description become empty strings.
        holder.duration.text = program?.let { "${it.startTime.toString("d.M. HH:mm")}, ${it.duration.standardMinutes} min" }.orEmpty()
        holder.description.text = program?.description.orEmpty()
        holder.description.visibility = if (item in expanded) View.VISIBLE else View.GONE
        val enabled = item !in frozen
        holder.itemView.alpha = if (enabled) 1f else 0.5f
        // The listeners capture enabled at bind time; setFrozen rebinds the row, which is how a
        // freeze or unfreeze reaches them.
        holder.backdrop.setOnClickListener { if (enabled) onBackdropClicked(item) }
        holder.moreInfo.setOnClickListener { if (enabled) onMoreInfo(item) }
        holder.texts.setOnClickListener {
            // remove returns true for an expanded row, which collapses it; otherwise the row is
            // added and the listener is told, so only expansion is reported. This listener does
            // not check enabled, so frozen rows still expand and collapse.
            if (!expanded.remove(item)) {
                expanded += item
                onItemWillBeExpanded(holder.bindingAdapterPosition)
            }
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}

/**
 * The recordings list: films and series.
 */
class PvrAdapter @Inject constructor() : PvrRowsAdapter() {
    var items: List<PvrItem>
        get() = rows
        set(value) {
            rows = value
            notifyDataSetChanged()
        }
}
