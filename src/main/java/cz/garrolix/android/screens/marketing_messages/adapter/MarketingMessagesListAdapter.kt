/*
 * Lists marketing messages by headline, diffing submitted lists by message id and by wrapper
 * equality. A click hands the wrapper to onClick, then shows or hides the unread dot from its read
 * flag. The dot therefore follows whatever the callback did to that flag.
 */
package cz.garrolix.android.screens.marketing_messages.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.R
import cz.garrolix.android.screens.marketing_messages.list.MarketingMessageWrapper
import javax.inject.Inject

/**
 * The messages by headline; an unread one has a dot, which goes on click.
 */
class MarketingMessagesListAdapter @Inject constructor() :
    ListAdapter<MarketingMessageWrapper, MarketingMessagesListAdapter.Holder>(Diff) {

    /**
     * When null, a click does nothing beyond rechecking the dot.
     */
    var onClick: ((MarketingMessageWrapper) -> Unit)? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.row_marketing_message, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        /**
         * requireViewById throws when the row layout lacks this view.
         */
        val unread = ViewCompat.requireViewById<View>(holder.itemView, R.id.marketingMessageUnread)
        ViewCompat.requireViewById<TextView>(holder.itemView, R.id.marketingMessageHeadline).text = item.message.headline
        /**
         * INVISIBLE keeps the dot's space, so headlines stay aligned whether a message is read or
         * not.
         */
        unread.visibility = if (item.read) View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener {
            onClick?.invoke(item)
            // Rechecked after the callback, so a callback that sets item.read to true hides the
            // dot at once, without a new list being submitted.
            unread.visibility = if (item.read) View.INVISIBLE else View.VISIBLE
        }
    }

    private object Diff : DiffUtil.ItemCallback<MarketingMessageWrapper>() {
        override fun areItemsTheSame(oldItem: MarketingMessageWrapper, newItem: MarketingMessageWrapper) =
            oldItem.message.id == newItem.message.id

        override fun areContentsTheSame(oldItem: MarketingMessageWrapper, newItem: MarketingMessageWrapper) = oldItem == newItem
    }
}
