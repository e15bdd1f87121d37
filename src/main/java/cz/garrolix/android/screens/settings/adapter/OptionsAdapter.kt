/*
 * Builds the rows of a settings screen from OptionWrapper items, with one layout and view holder
 * for each kind: logo, title, single option, multi option, button and text input. getItemViewType
 * maps an item to a layout resource id, and onCreateViewHolder inflates that layout and attaches
 * its listener once per holder. onBindViewHolder then fills the views from the item at that
 * position. Listeners look up their item by position when they fire. They report through
 * onItemChanged for option changes, button presses and input text, and through showMoreOptions for
 * a tapped multi option row.
 */
package cz.garrolix.android.screens.settings.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.DiffUtil.ItemCallback
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import cz.garrolix.android.R
import cz.garrolix.android.databinding.RowSettingsButtonBinding
import cz.garrolix.android.databinding.RowSettingsInputBinding
import cz.garrolix.android.databinding.RowSettingsLogoBinding
import cz.garrolix.android.databinding.RowSettingsMultiOptionBinding
import cz.garrolix.android.databinding.RowSettingsSingleOptionBinding
import cz.garrolix.android.databinding.RowSettingsTitleBinding
import cz.garrolix.android.screens.settings.data.OptionWrapper
import cz.garrolix.android.screens.settings.data.OptionWrapper.Logo
import cz.garrolix.android.screens.settings.data.OptionWrapper.MultiOption
import cz.garrolix.android.screens.settings.data.OptionWrapper.SingleOption
import cz.garrolix.android.screens.settings.data.OptionWrapper.Title
import javax.inject.Inject
import timber.log.Timber

class OptionsAdapter @Inject constructor() :
  ListAdapter<OptionWrapper, ViewHolder>(
    object : ItemCallback<OptionWrapper>() {

      override fun areItemsTheSame(oldItem: OptionWrapper, newItem: OptionWrapper): Boolean {
        return oldItem == newItem
      }

      /**
       * Only reached after areItemsTheSame held, so the items are already equal here. An input is
       * bound again all the same: its field may hold typed text that was not stored.
       */
      override fun areContentsTheSame(oldItem: OptionWrapper, newItem: OptionWrapper): Boolean {
        // For an Input the result is false, so its row is always bound again. For other kinds the
        // first comparison already holds when neither item is a SingleOption, because both casts
        // give null and null equals null.
        return oldItem !is OptionWrapper.Input && (oldItem as? SingleOption == newItem as? SingleOption ||
          oldItem as? MultiOption == newItem as? MultiOption ||
          oldItem == newItem)
      }
    }
  ) {

  // Arguments are the option id, its requested value and the confirmation it needs, if any.
  private var onItemChanged: ((String, Any?, OptionWrapper.ConfirmationType?) -> Unit)? = null

  // Receives the MultiOption of a tapped multi option row; while it is null, such taps do nothing.
  private var showMoreOptions: ((MultiOption) -> Unit)? = null

  // The setters only replace the field, and listeners read it when they fire, so a callback set
  // after rows exist still takes effect.
  fun setOnItemChanged(listener: (String, Any?, OptionWrapper.ConfirmationType?) -> Unit) { onItemChanged = listener }

  fun setShowMoreOptions(listener: (MultiOption) -> Unit) { showMoreOptions = listener }

  // The view type is the layout id from getItemViewType, so each branch builds the holder for that
  // layout. Listeners are attached here rather than in bind, so each holder gets exactly one. They
  // fetch the item by position at tap time, so a recycled holder reports its current item.
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return when (viewType) {
      R.layout.row_settings_logo -> {
        val binding = RowSettingsLogoBinding.inflate(
          LayoutInflater.from(parent.context),
          parent,
          false
        )
        SettingsLogoViewHolder(binding)
      }

      R.layout.row_settings_title -> {
        val binding = RowSettingsTitleBinding.inflate(
          LayoutInflater.from(parent.context),
          parent,
          false
        )
        SettingsTitleViewHolder(binding)
      }

      R.layout.row_settings_single_option -> {
        val binding = RowSettingsSingleOptionBinding.inflate(
          LayoutInflater.from(parent.context),
          parent,
          false
        )
        SettingsSingleOptionViewHolder(binding).apply {
          binding.option.setOnClickListener {
            // A row being removed or not laid out yet has no position, and its tap is dropped.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // This is the state the widget shows when the listener runs, and it is reported as the
            // requested value.
            val isChecked = binding.option.isChecked
            val data = getItem(bindingAdapterPosition) as SingleOption
            // An option that needs confirmation is set back to its earlier state in both the
            // widget and the item, while the callback still gets the requested value. For example,
            // if the widget shows checked when the tap arrives, it is set back to unchecked, the
            // item stores unchecked, and the callback gets true.
            if (data.confirmationType != null) {
              binding.option.isChecked = !isChecked
              data.isChecked = !isChecked
            } else {
              // Without confirmation the item, which is the list's own object, takes the new state
              // directly, so a later rebind shows it.
              data.isChecked = isChecked
            }
            onItemChanged?.invoke(data.id, isChecked, data.confirmationType)
          }
        }
      }

      R.layout.row_settings_multi_option -> {
        val binding = RowSettingsMultiOptionBinding.inflate(
          LayoutInflater.from(parent.context),
          parent,
          false
        )
        SettingsMultiOptionViewHolder(binding).apply {
          binding.root.setOnClickListener {
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val data = getItem(bindingAdapterPosition) as MultiOption
            showMoreOptions?.invoke(data)
          }
        }
      }

      R.layout.row_settings_button -> {
        val binding = RowSettingsButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        SettingsButtonViewHolder(binding).apply {
          binding.button.setOnClickListener {
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val data = getItem(bindingAdapterPosition) as OptionWrapper.Button
            // A button carries no value, so null is sent together with the button's own
            // confirmationNeeded.
            onItemChanged?.invoke(data.id, null, data.confirmationNeeded)
          }
        }
      }

      R.layout.row_settings_input -> {
        val binding = RowSettingsInputBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        SettingsInputViewHolder(binding).apply {
          // The text is handed over when the keyboard's done action is pressed.
          binding.input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE && bindingAdapterPosition != RecyclerView.NO_POSITION) {
              val data = getItem(bindingAdapterPosition) as OptionWrapper.Input
              onItemChanged?.invoke(data.id, binding.input.text.toString(), null)
            }
            // Returning false leaves the action unhandled, so the framework's default handling of
            // the done key still runs.
            false
          }
        }
      }

      else -> throw UnsupportedOperationException("Unknown item view type.")
    }
  }

  override fun getItemViewType(position: Int): Int {
    // Any other OptionWrapper subtype fails here, before a holder is created.
    return when (val item = getItem(position)) {
      is Logo -> R.layout.row_settings_logo
      is Title -> R.layout.row_settings_title
      is SingleOption -> R.layout.row_settings_single_option
      is MultiOption -> R.layout.row_settings_multi_option
      is OptionWrapper.Button -> R.layout.row_settings_button
      is OptionWrapper.Input -> R.layout.row_settings_input
      else -> throw UnsupportedOperationException("Unknown item view type.")
    }
  }

  // Each holder was created for the view type of the item at its position, so the class check
  // picks the matching cast. Button and input rows are filled here through their public bindings.
  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    if (holder is SettingsLogoViewHolder) {
      holder.bind(getItem(position) as Logo)
    } else if (holder is SettingsTitleViewHolder) {
      holder.bind(getItem(position) as Title)
    } else if (holder is SettingsSingleOptionViewHolder) {
      holder.bind(getItem(position) as SingleOption)
    } else if (holder is SettingsMultiOptionViewHolder) {
      holder.bind(getItem(position) as MultiOption)
    } else if (holder is SettingsButtonViewHolder) {
      holder.binding.button.text = getItem(position).title
    } else if (holder is SettingsInputViewHolder) {
      val data = getItem(position) as OptionWrapper.Input
      holder.binding.title.text = data.title
      // Rebinding puts the stored value back and replaces any text typed without pressing done.
      holder.binding.input.setText(data.value)
      // Only the NUMBER kind gets a numeric input type; every other kind is plain text.
      holder.binding.input.inputType = if (data.inputType == OptionWrapper.Input.InputType.NUMBER) {
        android.text.InputType.TYPE_CLASS_NUMBER
      } else {
        android.text.InputType.TYPE_CLASS_TEXT
      }
    }
  }

  private inner class SettingsLogoViewHolder(private val binding: RowSettingsLogoBinding) :
    ViewHolder(binding.root) {

    fun bind(data: Logo) {
      with(binding) {
        // A failure of Glide.with is logged instead of thrown. Otherwise the logo is loaded from
        // its URL and scaled to fit inside the view.
        logo.context?.also { context: Context ->
          runCatching { Glide.with(context) }
            .onSuccess { requestManager ->
              requestManager.load(data.logoUrl)
                .fitCenter()
                .into(logo)
            }
            .onFailure { throwable -> Timber.e(throwable) }
        } ?: Timber.e("Context is null.")
      }
    }
  }

  private inner class SettingsTitleViewHolder(private val binding: RowSettingsTitleBinding) :
    ViewHolder(binding.root) {

    fun bind(data: Title) {
      binding.title.text = data.title
    }
  }

  private inner class SettingsSingleOptionViewHolder(private val binding: RowSettingsSingleOptionBinding) :
    ViewHolder(binding.root) {

    fun bind(data: SingleOption) {
      binding.also {
        it.title.text = data.title
        it.option.isChecked = data.isChecked
        it.description.text = data.description
        // An empty description is set to GONE, so it takes no space in the row.
        it.description.visibility = if (data.description.isNotEmpty()) View.VISIBLE else View.GONE
      }
    }
  }

  private inner class SettingsMultiOptionViewHolder(private val binding: RowSettingsMultiOptionBinding) :
    ViewHolder(binding.root) {

    fun bind(data: MultiOption) {
      binding.title.text = data.title
      binding.description.text = data.description
    }
  }

  // Button and input holders expose their binding and need no adapter state, so they are plain
  // nested classes filled by onBindViewHolder.
  private class SettingsButtonViewHolder(val binding: RowSettingsButtonBinding) : ViewHolder(binding.root)

  private class SettingsInputViewHolder(val binding: RowSettingsInputBinding) : ViewHolder(binding.root)
}
