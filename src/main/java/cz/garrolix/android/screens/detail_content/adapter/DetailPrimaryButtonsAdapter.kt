/*
 * Binds each DetailButton to one primary button row. For a content button of type Progress, it
 * also sets the level of the button's background from the progress value.
 */
package cz.garrolix.android.screens.detail_content.adapter

import cz.garrolix.android.R
import cz.garrolix.android.components.view.adapter.ArrayRecyclerAdapter
import cz.garrolix.android.databinding.DetailPrimaryButtonBinding
import cz.garrolix.android.screens.detail.buttons.ContentPrimaryButtonType
import cz.garrolix.android.screens.detail.buttons.DetailButton

/**
 * The big buttons of a detail, one under another; a Progress button shows its share filled.
 */
class DetailPrimaryButtonsAdapter : ArrayRecyclerAdapter<DetailButton, DetailPrimaryButtonBinding>() {

    override fun getItemLayoutRes() = R.layout.detail_primary_button

    /**
     * Equal content identifiers mean the row needs no rebind.
     */
    override fun areContentsTheSame(oldItem: DetailButton, newItem: DetailButton) =
        oldItem.computeContentUniqueIdentifier() == newItem.computeContentUniqueIdentifier()

    override fun onItemBind(item: DetailButton, position: Int, binding: DetailPrimaryButtonBinding) {
        binding.button.bind(item)
        val progress = ((item as? DetailButton.ContentPrimaryButton)?.contentPrimaryButtonType as? ContentPrimaryButtonType.Progress)?.progress
        // Drawable levels run from 0 to 10000, so a progress of 40 sets level 4000.
        if (progress != null) binding.button.background?.level = progress * 100
    }
}
