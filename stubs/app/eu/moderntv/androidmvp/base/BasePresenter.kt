// Stand-in for the maker's MVP library (eu.moderntv.androidmvp, served by no registry): presenter and fragment bases.
package eu.moderntv.androidmvp.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import eu.moderntv.androidmvp.PresenterRetainerActivity
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * A presenter talks to its view only while one is bound.
 */
abstract class BasePresenter<V> {
    private var view: WeakReference<V>? = null

    open fun bindView(view: V) {
        this.view = WeakReference(view)
    }

    open fun unbindView() {
        view = null
    }

    /**
     * The bound view, or null.
     */
    fun getUpdatableView(): V? = view?.get()
}

/**
 * A fragment with a presenter that outlives a configuration change in the activity's
 * PresenterRetainer (when the activity has one).
 */
abstract class BasePresenterFragment<P : BasePresenter<*>> : Fragment() {
    private var presenter: P? = null
    private var key: String = UUID.randomUUID().toString()

    abstract fun createPresenter(): P

    fun getPresenter(): P = presenter ?: run {
        val retainer = (activity as? PresenterRetainerActivity)?.getPresenterRetainer()
        (retainer?.get(key) ?: createPresenter().also { retainer?.put(key, it) }).also { presenter = it }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.getString(KEY)?.let { key = it }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY, key)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (activity?.isChangingConfigurations != true) {
            (activity as? PresenterRetainerActivity)?.getPresenterRetainer()?.remove(key)
        }
    }

    private companion object {
        const val KEY = "eu.moderntv.androidmvp.PRESENTER_KEY"
    }
}
