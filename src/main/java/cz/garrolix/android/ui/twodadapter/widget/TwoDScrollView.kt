/*
 * Lets its first child be larger than itself in both directions and pans it by dragging. Children
 * are measured unconstrained, so a child keeps its full size. Interception takes a gesture once it
 * passes the touch slop on either axis, and later moves scroll by the finger's travel. scrollTo
 * clamps every scroll, scrollBy's included, to the child's measured bounds.
 */
package cz.garrolix.android.ui.twodadapter.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A frame that scrolls its one child both ways: the child takes the size it asks for and a drag
 * moves it within its bounds.
 */
class TwoDScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var lastY = 0f
    private var dragging = false

    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        // UNSPECIFIED ignores the parent's size and the layout params, so the child measures to
        // its content.
        child.measure(unspecified, unspecified)
    }

    override fun measureChildWithMargins(child: View, widthSpec: Int, widthUsed: Int, heightSpec: Int, heightUsed: Int) {
        child.measure(unspecified, unspecified)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each gesture starts undragged, so taps still reach the children.
                lastX = ev.x; lastY = ev.y; dragging = false
            }
            // Past the slop on either axis the gesture is taken from the child; e.g. with a 24 px
            // slop, a 30 px sideways move starts a drag.
            MotionEvent.ACTION_MOVE ->
                if (abs(ev.x - lastX) > touchSlop || abs(ev.y - lastY) > touchSlop) dragging = true
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_MOVE) {
            // Moves opposite to the finger, so a finger moving 10 px right gives scrollBy(-10, 0).
            scrollBy((lastX - ev.x).toInt(), (lastY - ev.y).toInt())
            lastX = ev.x; lastY = ev.y
        }
        // Returning true keeps an unconsumed touch here, so its later moves arrive.
        return true
    }

    override fun scrollTo(x: Int, y: Int) {
        val child = getChildAt(0) ?: return super.scrollTo(x, y)
        // The range runs from 0 to the child size minus the view size, floored at 0. For example,
        // a 5856 px child in a 1080 px view allows x up to 4776, and a smaller child cannot
        // scroll.
        super.scrollTo(
            x.coerceIn(0, (child.measuredWidth - width).coerceAtLeast(0)),
            y.coerceIn(0, (child.measuredHeight - height).coerceAtLeast(0))
        )
    }

    private companion object {
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
    }
}
