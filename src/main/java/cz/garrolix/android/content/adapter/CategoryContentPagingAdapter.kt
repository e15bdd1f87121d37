/*
 * Shows a category's content through Paging, diffing pages by content id and content equality.
 * Subclasses supply the row binding through inflate and fill it in onItemBind. Each bound row
 * sends taps to one optional listener.
 */
package cz.garrolix.android.content.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.entities.content.Content

/**
 * Pages of a content category, one item a row of the binding B.
 */
abstract class CategoryContentPagingAdapter<B : ViewDataBinding> :
    PagingDataAdapter<Content, CategoryContentPagingAdapter.Holder<B>>(DIFF) {

    class Holder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

    /**
     * Null until setOnItemClickListener is called; until then, taps do nothing.
     */
    private var onItemClickListener: ((Content, View, B, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (Content, View, B, Int) -> Unit) {
        onItemClickListener = listener
    }

    abstract fun inflate(inflater: LayoutInflater, parent: ViewGroup): B

    abstract fun onItemBind(item: Content, binding: B)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(inflate(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: Holder<B>, position: Int) {
        // getItem gives null for a placeholder row that is not yet loaded; that row keeps whatever
        // it showed before.
        val item = getItem(position) ?: return
        onItemBind(item, holder.binding)
        // The item captured here is the one bound, while the position is read at tap time and can
        // be NO_POSITION.
        holder.binding.root.setOnClickListener { onItemClickListener?.invoke(item, it, holder.binding, holder.bindingAdapterPosition) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<Content>() {
            // Matching by id lets a content item whose fields changed be rebound in place instead
            // of being removed and inserted again.
            override fun areItemsTheSame(oldItem: Content, newItem: Content) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Content, newItem: Content) = oldItem == newItem
        }
    }
}
