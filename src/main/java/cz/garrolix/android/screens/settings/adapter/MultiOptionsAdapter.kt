/*
 * Shows a list of SingleOption rows, each with a title and a radio button, and reports a tapped
 * row through the callback given to setAction. Until setAction is called the callback is null, so
 * taps are not reported. A tap copies the radio button's current state into the list item itself.
 * It then passes the stored category id, the item id and its confirmation type to the callback.
 */
package cz.garrolix.android.screens.settings.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil.ItemCallback
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.databinding.RowBottomSheetMultiOptionBinding
import cz.garrolix.android.screens.settings.data.OptionWrapper
import cz.garrolix.android.screens.settings.data.OptionWrapper.SingleOption
import javax.inject.Inject

/**
 * Both diff checks use equality, so an item whose fields changed counts as one row removed and
 * another inserted, not as the same row updated.
 */
class MultiOptionsAdapter @Inject constructor() :
  ListAdapter<SingleOption, MultiOptionsAdapter.ActionButtonViewHolder>(
    object : ItemCallback<SingleOption>() {

      override fun areItemsTheSame(oldItem: SingleOption, newItem: SingleOption): Boolean {
        return oldItem == newItem
      }

      override fun areContentsTheSame(oldItem: SingleOption, newItem: SingleOption): Boolean {
        return oldItem == newItem
      }
    },
  ) {

  private var onItemChanged: ((categoryId: String, optionId: String, type: OptionWrapper.ConfirmationType?) -> Unit)? =
    null

  private var categoryId: String = ""

  // This replaces any earlier category and callback. The click listeners read these fields when
  // they fire, so calling it after holders exist still takes effect.
  fun setAction(categoryId: String, onItemChanged: (categoryId: String, optionId: String, type: OptionWrapper.ConfirmationType?) -> Unit) {
    this.categoryId = categoryId
    this.onItemChanged = onItemChanged
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int,
  ): ActionButtonViewHolder {
    val binding = RowBottomSheetMultiOptionBinding.inflate(
      LayoutInflater.from(parent.context),
      parent,
      false,
    )
    val holder = ActionButtonViewHolder(binding)
    binding.root.setOnClickListener {
      // A row being removed or animated has no position, and its tap is dropped.
      if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
      val isChecked = binding.radioButton.isChecked
      val item: SingleOption = getItem(holder.bindingAdapterPosition).apply {
        this.isChecked = isChecked
      }

      onItemChanged?.invoke(categoryId, item.id, item.confirmationType)
    }
    return holder
  }

  override fun onBindViewHolder(holder: ActionButtonViewHolder, position: Int) {
    val data = getItem(position) ?: return
    holder.bind(data)
  }

  inner class ActionButtonViewHolder(
    private val binding: RowBottomSheetMultiOptionBinding,
  ) : RecyclerView.ViewHolder(binding.root) {

    fun bind(data: SingleOption) {
      binding.also {
        it.title.text = data.title
        it.radioButton.isChecked = data.isChecked
      }
    }
  }
}
