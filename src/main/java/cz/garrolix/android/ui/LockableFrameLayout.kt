package cz.garrolix.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import cz.garrolix.android.mobile.core.util.MainRxBus

/**
 * The main activity's content frame. While the screen is locked it takes every touch itself, so
 * nothing below it reacts.
 */
class LockableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mainRxBus: MainRxBus? = null
    private var locked = false

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun onInterceptTouchEvent(event: MotionEvent?) = locked || super.onInterceptTouchEvent(event)

    override fun onTouchEvent(event: MotionEvent?): Boolean = locked || (event != null && super.onTouchEvent(event))
}
