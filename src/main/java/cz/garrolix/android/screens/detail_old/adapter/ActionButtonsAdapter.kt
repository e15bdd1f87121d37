/*
 * Holds the rows of a bottom sheet of actions, each with a text, an optional icon and a click
 * action. The rows are shown through a ListAdapter that diffs each submitted list.
 */
package cz.garrolix.android.screens.detail_old.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.R
import javax.inject.Inject

/**
 * One row of the action-buttons bottom sheet.
 */
data class ActionButtonWrapper(val icon: Int?, val text: String, val onClick: () -> Unit)

/**
 * The rows of the action-buttons bottom sheet; a tap runs the row's action.
 */
class ActionButtonsAdapter @Inject constructor() :
    ListAdapter<ActionButtonWrapper, ActionButtonsAdapter.Holder>(object : DiffUtil.ItemCallback<ActionButtonWrapper>() {
        /**
         * Rows are matched by text, so two rows with equal text count as the same item.
         */
        override fun areItemsTheSame(oldItem: ActionButtonWrapper, newItem: ActionButtonWrapper) = oldItem.text == newItem.text
        /**
         * Equality includes onClick, and lambdas compare by reference, so a row with a new lambda
         * counts as changed.
         */
        override fun areContentsTheSame(oldItem: ActionButtonWrapper, newItem: ActionButtonWrapper) = oldItem == newItem
    }) {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_action_button, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.view.text = item.text
        /**
         * Without an icon, resource id 0 sets no start drawable.
         */
        holder.view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon ?: 0, 0, 0, 0)
        /**
         * The listener is set on every bind, so a recycled view runs the action of its current
         * row.
         */
        holder.view.setOnClickListener { item.onClick() }
    }
}
