/*
 * Binds a list of MenuItem values to rows. Each row's layout depends on whether it is an item or a
 * divider, and that layout id is also used as the view type. Lists passed to submitList are diffed
 * first by id and then by data equality.
 */
package cz.garrolix.android.screens.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.R
import javax.inject.Inject

/**
 * The rows of the right menu: an item (icon, label, badge; tagged for UI tests) or a divider.
 */
class MenuItemsAdapter @Inject constructor() : ListAdapter<MenuItem, MenuItemsAdapter.Holder>(Diff) {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is MenuItem.Item) R.layout.row_menu_item else R.layout.row_menu_divider

    /**
     * The view type is a layout resource id returned by getItemViewType, so it can be inflated
     * directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Divider rows have nothing to bind, so they return here.
        val item = getItem(position) as? MenuItem.Item ?: return
        with(holder.itemView) {
            tag = item.testTag.id
            contentDescription = item.testTag.id
            setOnClickListener { item.onClick() }
            ViewCompat.requireViewById<ImageView>(this, R.id.menuItemIcon).setImageResource(item.drawable)
            ViewCompat.requireViewById<TextView>(this, R.id.menuItemLabel).text = item.label
            ViewCompat.requireViewById<TextView>(this, R.id.menuItemBadge).apply {
                text = item.badge
                // A null badge hides the view, but an empty string still shows it.
                isVisible = item.badge != null
            }
        }
    }

    private object Diff : DiffUtil.ItemCallback<MenuItem>() {
        override fun areItemsTheSame(oldItem: MenuItem, newItem: MenuItem) = oldItem.id == newItem.id
        /**
         * Data class equality includes onClick, so an item rebuilt with a new lambda counts as
         * changed and is rebound.
         */
        override fun areContentsTheSame(oldItem: MenuItem, newItem: MenuItem) = oldItem == newItem
    }
}
