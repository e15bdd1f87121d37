/*
 * Diffs submitted Button lists by label, then sets the text and click listener on each changed
 * row.
 */
package cz.garrolix.android.screens.pin.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.databinding.RowButtonBinding
import javax.inject.Inject

/**
 * A list of buttons, each with its label and click listener.
 */
class ButtonsAdapter @Inject constructor() : ListAdapter<Button, ButtonsAdapter.ViewHolder>(
    object : DiffUtil.ItemCallback<Button>() {
        /**
         * The label is the identity, so two buttons with the same label are treated as the same
         * row.
         */
        override fun areItemsTheSame(oldItem: Button, newItem: Button) = oldItem.label == newItem.label
        /**
         * Equality includes the listener, so a list rebuilt with new lambdas rebinds every row.
         */
        override fun areContentsTheSame(oldItem: Button, newItem: Button) = oldItem == newItem
    }
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(RowButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.button.text = item.label
        // The listener is replaced on every bind, so a recycled view never keeps an earlier
        // button's action.
        holder.binding.button.setOnClickListener { item.listener() }
    }

    class ViewHolder(val binding: RowButtonBinding) : RecyclerView.ViewHolder(binding.root)
}
