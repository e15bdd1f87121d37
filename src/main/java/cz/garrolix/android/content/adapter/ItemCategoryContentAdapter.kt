/*
 * Binds each content item to a poster row: the title, optionally followed by the watched share,
 * and the image loaded by Glide into the row.
 */
package cz.garrolix.android.content.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import cz.garrolix.android.databinding.RowContentItemVerticalBinding
import cz.garrolix.android.entities.content.Content
import javax.inject.Inject

/**
 * Posters of a category with their titles; with progressEnabled the title tells the watched share.
 */
class ItemCategoryContentAdapter @Inject constructor() : CategoryContentPagingAdapter<RowContentItemVerticalBinding>() {

    /**
     * Read only when a row is bound, so changing it does not update rows already shown.
     */
    var progressEnabled: Boolean = false

    override fun inflate(inflater: LayoutInflater, parent: ViewGroup) =
        RowContentItemVerticalBinding.inflate(inflater, parent, false)

    override fun onItemBind(item: Content, binding: RowContentItemVerticalBinding) {
        // Null when the flag is off, when there is no watched record, or when it has no position.
        val progress = item.watched?.position?.takeIf { progressEnabled }
        // The position is shown as a percentage and truncated by toInt: 0.425 gives "Title (42
        // %)", and 0.999 gives 99.
        binding.title.text = if (progress == null) item.title else "${item.title} (${(progress * 100).toInt()} %)"
        // Loading into the same view lets Glide replace a request still pending from the row's
        // previous item.
        Glide.with(binding.image).load(item.image).into(binding.image)
    }
}
