// Stand-in for eu.okatrych.rightsheet (a sheet that slides in from the right edge, like material's BottomSheetBehavior),
// which no registry serves: the members the app calls. The sheet moves at once (no animation) and is not dragged.
package eu.okatrych.rightsheet

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

class RightSheetBehavior<V : View>(context: Context? = null, attrs: AttributeSet? = null) :
    CoordinatorLayout.Behavior<V>(context, attrs) {

    abstract class RightSheetCallback {
        abstract fun onStateChanged(bottomSheet: View, newState: Int)
        abstract fun onSlide(bottomSheet: View, slideOffset: Float)
    }

    var isHideable = false
    var skipCollapsed = false
    private var view: V? = null
    private val callbacks = mutableListOf<RightSheetCallback>()

    /**
     * Expanded: the sheet lies in place; hidden: moved out past the right edge. Callbacks hear of
     * each change.
     */
    var state = STATE_EXPANDED
        set(value) {
            if (value == STATE_HIDDEN && !isHideable || field == value) return
            field = value
            view?.let { sheet ->
                place(sheet)
                callbacks.toList().forEach {
                    it.onSlide(sheet, if (value == STATE_HIDDEN) -1f else 1f)
                    it.onStateChanged(sheet, value)
                }
            }
        }

    fun addRightSheetCallback(callback: RightSheetCallback) {
        callbacks += callback
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: V, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        place(child)
        return true
    }

    private fun place(sheet: View) {
        sheet.translationX = if (state == STATE_HIDDEN) sheet.width.toFloat().coerceAtLeast(1f) * 2 else 0f
    }

    companion object {
        const val STATE_EXPANDED = 3
        const val STATE_HIDDEN = 5

        @Suppress("UNCHECKED_CAST")
        fun <V : View> from(view: V): RightSheetBehavior<V> {
            val behavior = (view.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? RightSheetBehavior<V>
                ?: throw IllegalArgumentException("The view is not associated with RightSheetBehavior")
            behavior.view = view
            return behavior
        }
    }
}
