/*
 * Keeps the rows as one list snapshot in data, which update, addAll and clear each replace with a
 * new list before sending RecyclerView the matching change notifications. Rows are inflated from
 * getItemLayoutRes, and their binding object is built by reflection from the layout's entry name.
 * Subclasses fill each row in onItemBind. A tap on a row reaches the single optional listener with
 * the item found at the row's position at tap time, not at bind time.
 */
package cz.garrolix.android.components.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items, each bound to a data-binding layout. update() works out what changed
 * (same item by equals, same content by areContentsTheSame).
 */
abstract class ArrayRecyclerAdapter<T, B : ViewDataBinding> :
    RecyclerView.Adapter<ArrayRecyclerAdapter.BindingHolder<B>>() {

    /**
     * The holder keeps the binding so that binding and click handling reach the row's views
     * without new lookups.
     */
    class BindingHolder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

    /**
     * Only reassigned, never changed in place. update copies the caller's list with toList, and
     * addAll builds a new list with +, so later changes to a list the caller passed in do not
     * reach the adapter.
     */
    var data: List<T> = emptyList()
        private set

    /**
     * Shared by all rows; while it is null, taps on rows do nothing.
     */
    private var onItemClickListener: ((T, View, B, Int) -> Unit)? = null

    /**
     * Used both to inflate a row and, through its entry name, to find the binding class in
     * bindingOf. It must therefore name a data-binding layout whose Impl class has a
     * (DataBindingComponent, View) constructor.
     */
    abstract fun getItemLayoutRes(): Int

    abstract fun onItemBind(item: T, position: Int, binding: B)

    /**
     * Is asked only for pairs that areItemsTheSame already found equal. An override decides
     * whether such a pair still counts as changed.
     */
    open fun areContentsTheSame(oldItem: T, newItem: T): Boolean = oldItem == newItem

    fun setOnItemClickListener(listener: (T, View, B, Int) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * The old snapshot is read before data is replaced, so the callback compares old against new.
     * For example, old [a, b] and new [b, c] give: b kept (moved up), a removed, c inserted.
     * calculateDiff runs on the calling thread, and dispatchUpdatesTo turns the result into
     * notifyItem calls on this adapter.
     */
    fun update(items: List<T>) {
        val old = data
        data = items.toList()
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = data.size
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = old[oldItemPosition] == data[newItemPosition]
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = areContentsTheSame(old[oldItemPosition], data[newItemPosition])
        }).dispatchUpdatesTo(this)
    }

    /**
     * The insert starts at the old size. For example, 3 items plus 2 new ones notify positions 3
     * and 4. An empty list notifies a range of 0.
     */
    fun addAll(items: List<T>) {
        val start = data.size
        data = data + items
        notifyItemRangeInserted(start, items.size)
    }

    /**
     * The size is taken before data is emptied, because afterwards it would be 0 and no removal
     * would be reported.
     */
    fun clear() {
        val size = data.size
        data = emptyList()
        notifyItemRangeRemoved(0, size)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<B> {
        // attachToParent is false because RecyclerView adds the row to its parent itself.
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutRes(), parent, false)
        return BindingHolder(bindingOf(view))
    }

    override fun onBindViewHolder(holder: BindingHolder<B>, position: Int) {
        val item = data[position]
        onItemBind(item, position, holder.binding)
        // The listener is set again on each bind, replacing the one left by the row's previous
        // use.
        holder.binding.root.setOnClickListener {
            // The position is read when the row is tapped, so a row moved since binding reports
            // its current item. NO_POSITION, which a row being removed gets, is ignored.
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) onItemClickListener?.invoke(data[at], it, holder.binding, at)
        }
        // Applies pending binding changes now, so the row is drawn with the new item instead of
        // one frame later.
        holder.binding.executePendingBindings()
    }

    /**
     * The layout's binding class, found by the layout's name as the data-binding mapper finds it
     * (detail_secondary_button gives DetailSecondaryButtonBindingImpl).
     */
    @Suppress("UNCHECKED_CAST")
    private fun bindingOf(view: View): B {
        // Splits the entry name on underscores and upper-cases the first letter of each part:
        // row_item becomes RowItem.
        val name = view.resources.getResourceEntryName(getItemLayoutRes())
            .split('_').joinToString("") { part -> part.replaceFirstChar { it.uppercase() } }
        // Class.forName throws ClassNotFoundException when no class of that name exists. The
        // component argument passed is null.
        return Class.forName("cz.garrolix.android.databinding.${name}BindingImpl")
            .getConstructor(DataBindingComponent::class.java, View::class.java)
            .newInstance(null, view) as B
    }
}
