// Stand-in for the maker's MVP library (eu.moderntv.androidmvp, served by no registry): keeps presenters across configuration changes.
package eu.moderntv.androidmvp

import eu.moderntv.androidmvp.base.BasePresenter

/**
 * The presenters of an activity's fragments by key; the activity keeps it over a configuration change.
 */
class PresenterRetainer {
    private val presenters = HashMap<String, BasePresenter<*>>()

    @Suppress("UNCHECKED_CAST")
    fun <P : BasePresenter<*>> get(key: String): P? = presenters[key] as P?

    fun put(key: String, presenter: BasePresenter<*>) {
        presenters[key] = presenter
    }

    fun remove(key: String) {
        presenters.remove(key)
    }
}

/**
 * An activity whose fragments keep their presenters in its retainer.
 */
interface PresenterRetainerActivity {
    fun getPresenterRetainer(): PresenterRetainer
}
