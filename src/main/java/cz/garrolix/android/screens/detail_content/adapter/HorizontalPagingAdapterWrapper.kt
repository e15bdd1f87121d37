/*
 * Wraps a horizontal ItemCategoryContentAdapter as a one-row adapter, to be combined with other
 * adapters in a vertical list. The row holds a title and a horizontal RecyclerView that gets the
 * wrapped adapter. The flag hidden switches the item count between one and zero.
 */
package cz.garrolix.android.screens.detail_content.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.common.extensions.setSpaceBetweenItems
import cz.garrolix.android.content.adapter.ItemCategoryContentAdapter
import cz.garrolix.android.databinding.SectionBinding

/**
 * One row in a vertical list: a title over the horizontal list of a paging adapter. Hidden, it has
 * no row at all.
 */
class HorizontalPagingAdapterWrapper(
    private val adapter: ItemCategoryContentAdapter,
    private val spacing: Int
) : RecyclerView.Adapter<HorizontalPagingAdapterWrapper.Holder>() {

    class Holder(val binding: SectionBinding) : RecyclerView.ViewHolder(binding.root)

    private var title: String? = null
    private var hidden = false

    fun setTitle(title: String?) {
        this.title = title
        // While hidden there is no row 0 to notify, so the title is only stored and is shown when
        // the row is inserted again.
        if (!hidden) notifyItemChanged(0)
    }

    fun changeVisibility(hidden: Boolean) {
        // Returns early when nothing changes, so the same removal or insertion is never announced
        // twice for the one row.
        if (this.hidden == hidden) return
        this.hidden = hidden
        if (hidden) notifyItemRemoved(0) else notifyItemInserted(0)
    }

    override fun getItemCount() = if (hidden) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = SectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.sections.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
        binding.sections.setSpaceBetweenItems(spacing)
        return Holder(binding)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.title.text = title
        // An empty or null title hides the label instead of leaving a blank space.
        holder.binding.title.isVisible = !title.isNullOrEmpty()
        // The adapter is set only when the inner list does not already hold it, so rebinding after
        // setTitle does not attach it again.
        if (holder.binding.sections.adapter !== adapter) holder.binding.sections.adapter = adapter
    }
}
