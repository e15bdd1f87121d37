/*
 * Presenter for a single shopping item screen, switching the view between a progress bar and the
 * content. Until setItem has run, and while an order request is running, the view shows progress.
 * A buy click adds the item to an order on the IO scheduler and posts the returned order id on
 * orderStatusChangedEvent; a failure is only logged. showState runs whenever the screen is shown
 * or resumed, so the view always matches the two flags.
 */
package cz.garrolix.android.mobile.vod.screens.shopping

import cz.garrolix.android.mobile.core.entity.VodShoppingItem
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.Util
import cz.garrolix.android.repository.VodRepository
import eu.moderntv.androidmvp.base.BasePresenter
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import timber.log.Timber

/**
 * One shopping item: ordering puts it into the user's open order, whose status screen follows.
 */
class VodShoppingItemPresenter @Inject constructor(
    private val vodRepository: VodRepository,
    private val mainRxBus: MainRxBus
) : BasePresenter<VodShoppingItemView>() {
    private val disposables = CompositeDisposable()
    private var item: VodShoppingItem? = null
    /**
     * Set while a request runs; it is reset in doFinally and in unbindView.
     */
    private var ordering = false

    fun setItem(item: VodShoppingItem) {
        this.item = item
    }

    fun initView() = showState()

    fun onShow() = showState()

    fun beforeOnPause() = Unit

    fun afterOnResume() = showState()

    fun onBuyButtonClicked(item: VodShoppingItem) {
        // Taps during a running order are ignored, so at most one request is in flight.
        if (ordering) return
        ordering = true
        showState()
        disposables.add(
            vodRepository.addShoppingOrderItem(item.shoppingItem.id)
                .compose(Util.applySingleSchedulers())
                .doFinally { ordering = false; showState() }
                .subscribe({ orderId -> mainRxBus.orderStatusChangedEvent.post(orderId) }, { Timber.w(it, "cannot order ${item.shoppingItem.id}") })
        )
    }

    private fun showState() {
        // With no view to update, nothing is shown.
        val view = getUpdatableView() ?: return
        if (ordering || item == null) {
            view.showProgressBar()
            view.hideContent()
        } else {
            view.hideProgressBar()
            view.showContent()
        }
    }

    override fun unbindView() {
        // Clearing cancels a running order request. Resetting ordering keeps a view bound later
        // from sticking on the progress bar.
        disposables.clear()
        ordering = false
        super.unbindView()
    }
}
