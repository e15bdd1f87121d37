/*
 * Describes the menu rows as a closed set of an item and a divider. Each row has an id, which the
 * adapter's diff uses to match rows across list updates.
 */
package cz.garrolix.android.screens.menu.adapter

import android.view.View
import androidx.annotation.DrawableRes
import cz.garrolix.android.common.testing.TestingTag

sealed class MenuItem {
    abstract val id: Int

    data class Item(
        override val id: Int,
        @DrawableRes val drawable: Int,
        val label: String,
        val testTag: TestingTag,
        val onClick: () -> Unit,
        val badge: String? = null,
    ) : MenuItem()

    object Divider : MenuItem() {
        override val id: Int = View.NO_ID
    }
}
