/*
 * Renders ChannelItem rows built by processChannelsDataItems. Rows are matched by channel id and
 * rebound when any field differs. Each bind sets the texts, the bold state for the active channel
 * and the clamped progress, and it wires taps back to the fragment's callbacks with the row's
 * channel.
 */
package cz.garrolix.android.screens.channels.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.R
import cz.garrolix.android.entities.playbase.Channel

/**
 * The rows of the channel list: name, programme on air with its times and progress, a lock mark.
 */
class ChannelsAdapter(
    private val onClick: (Channel) -> Unit,
    private val onLongClick: (Channel) -> Boolean
) : ListAdapter<ChannelItem, ChannelsAdapter.Holder>(object : DiffUtil.ItemCallback<ChannelItem>() {
    /**
     * Identity is the channel id, so a refresh that brings a new programme updates the existing
     * row in place.
     */
    override fun areItemsTheSame(oldItem: ChannelItem, newItem: ChannelItem) = oldItem.channel.id == newItem.channel.id
    /**
     * Data class equality covers every field, so even a change in progress alone triggers a
     * rebind.
     */
    override fun areContentsTheSame(oldItem: ChannelItem, newItem: ChannelItem) = oldItem == newItem
}) {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation fail at once if channel_item lacks one of these ids.
         */
        val name: TextView = view.findViewById(R.id.channelName)!!
        val program: TextView = view.findViewById(R.id.programTitle)!!
        val time: TextView = view.findViewById(R.id.timeRange)!!
        val progress: ProgressBar = view.findViewById(R.id.programProgress)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.channel_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        // Locked rows get a fixed prefix before the channel name.
        holder.name.text = if (item.isLocked) "\uD83D\uDD12 ${item.channel.name}" else item.channel.name
        holder.name.setTypeface(null, if (item.isActive) Typeface.BOLD else Typeface.NORMAL)
        holder.program.text = item.program?.title.orEmpty()
        holder.time.text = item.timeRange.orEmpty()
        // Progress is clamped to 0..100: 130 shows as 100, -5 as 0, and null as 0.
        holder.progress.progress = item.progress?.coerceIn(0, 100) ?: 0
        holder.itemView.setOnClickListener { onClick(item.channel) }
        // The callback's Boolean is returned to the view as whether the long press was consumed.
        holder.itemView.setOnLongClickListener { onLongClick(item.channel) }
    }
}
