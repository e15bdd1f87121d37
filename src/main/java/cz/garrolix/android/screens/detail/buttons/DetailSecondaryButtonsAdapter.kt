/*
 * Binds DetailButton items into secondary button rows of a recycler list, showing a translated or
 * given label and either an animated or a static icon. Row contents are compared through
 * computeContentUniqueIdentifier. The same key locates the item that freezeButton flags, while
 * unfreezeButtons clears every flag.
 */
package cz.garrolix.android.screens.detail.buttons

import cz.garrolix.android.R
import cz.garrolix.android.common.extensions.setGone
import cz.garrolix.android.common.extensions.setVisible
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.components.view.adapter.ArrayRecyclerAdapter
import cz.garrolix.android.databinding.DetailSecondaryButtonBinding

class DetailSecondaryButtonsAdapter(
    private val stringProvider: StringProvider
) : ArrayRecyclerAdapter<DetailButton, DetailSecondaryButtonBinding>() {

    override fun getItemLayoutRes() = R.layout.detail_secondary_button

    /**
     * Two buttons that are equal by id can still differ here, e.g. "NotifyMe|5" against
     * "NotifyMe|4", which makes the row rebind.
     */
    override fun areContentsTheSame(
        oldItem: DetailButton,
        newItem: DetailButton
    ): Boolean {
        return oldItem.computeContentUniqueIdentifier() == newItem.computeContentUniqueIdentifier()
    }

    override fun onItemBind(item: DetailButton, position: Int, binding: DetailSecondaryButtonBinding) {
        // Null tags clear values left on a recycled row.
        binding.root.tag = item.testingTag?.id
        binding.root.contentDescription = item.testingTag?.id
        binding.text.text = when (item) {
            is DetailButton.Static -> tr(stringProvider, item.name)
            is DetailButton.Dynamic -> item.name
        }

        when {
            // With an animation, the static icon is hidden and the animation restarts at progress
            // 0, so a recycled row does not keep an earlier frame.
            item.iconAnimated != null -> {
                binding.icon.setGone()
                binding.iconAnimated.setVisible()
                item.iconAnimated.let { animationRes ->
                    binding.iconAnimated.setAnimation(animationRes)
                    binding.iconAnimated.setProgress(0f)
                }
            }
            else -> {
                binding.icon.setVisible()
                binding.iconAnimated.setGone()
                // A null icon clears the image, so a recycled row shows no icon rather than a
                // previous one.
                when {
                    item.icon != null -> binding.icon.setImageResource(item.icon)
                    else -> binding.icon.setImageDrawable(null)
                }
            }
        }
    }

    fun freezeButton(detailButton: DetailButton) {
        val itemIdentifier = detailButton.computeContentUniqueIdentifier()
        // Matches by content key rather than by equals, so only the first item with the same
        // class, and where included the same name or minutes, is flagged; no match does nothing.
        val button = data.firstOrNull { it.computeContentUniqueIdentifier() == itemIdentifier }
        button?.frozen = true
    }

    fun unfreezeButtons() {
        data.filter { it.frozen }.forEach { it.frozen = false }
    }
}
