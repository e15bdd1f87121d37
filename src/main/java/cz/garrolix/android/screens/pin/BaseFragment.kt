/*
 * Tracks whether the soft keyboard is showing by checking the IME insets of the stored root view
 * on every global layout pass. It calls keyboardStateChanged only when that state changes.
 * setRootView must run before setKeyboardHandling, and onDestroyView detaches the listener.
 */
package cz.garrolix.android.screens.pin

import android.view.View
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import cz.garrolix.android.R

/**
 * Base of the PIN screens: the loading indicator (the view with id `loading`) and the soft
 * keyboard's opening and closing, reported through [keyboardStateChanged].
 */
abstract class BaseFragment : Fragment() {
    private var rootView: View? = null
    private var keyboardOpened: Boolean? = null

    private val keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
        // With no root view, or no insets yet, the keyboard counts as closed.
        val opened = rootView?.let { ViewCompat.getRootWindowInsets(it) }
            ?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
        if (opened != keyboardOpened) {
            keyboardOpened = opened
            keyboardStateChanged(opened)
        }
    }

    fun setRootView(view: View) {
        rootView = view
    }

    fun setKeyboardHandling() {
        // Resetting to null makes the next layout pass report the state, even if it matches the
        // last one reported.
        keyboardOpened = null
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
    }

    fun removeKeyboardChangesObserver() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
    }

    open fun keyboardStateChanged(isKeyboardOpened: Boolean) {}

    fun showLoading() {
        view?.findViewById<View>(R.id.loading)?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        view?.findViewById<View>(R.id.loading)?.visibility = View.GONE
    }

    override fun onDestroyView() {
        // Removal goes through rootView, so it must run before rootView is cleared below.
        removeKeyboardChangesObserver()
        rootView = null
        super.onDestroyView()
    }
}
