/*
 * Shows an order's payment state in a VodList and adds a continue row once the order is paid. The
 * order id and the return screen travel in the arguments set by newInstance. Each onResume asks
 * the repository for the shopping order status, and the reply replaces the rows. The continue row
 * posts the return screen on the bus. Subscriptions are cleared and the list is dropped with the
 * view.
 */
package cz.garrolix.android.screens.vod.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cz.garrolix.android.R
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.repository.VodRepository
import cz.garrolix.android.screens.vod.VodList
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The state of an order as the server tells it, checked on every resume: it waits for payment at
 * the shop; once paid, continue returns to the screen the order was made from (RETURN_TO).
 */
@AndroidEntryPoint(Fragment::class)
class OrderStatusFragment : Hilt_OrderStatusFragment() {
    @Inject lateinit var vodRepository: VodRepository
    @Inject lateinit var mainRxBus: MainRxBus

    private val disposables = CompositeDisposable()
    private var list: VodList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VodList(inflater.context).also { list = it }.root

    /**
     * Every resume adds a new request; earlier ones are cleared only when the view is destroyed.
     */
    override fun onResume() {
        super.onResume()
        val orderId = requireArguments().getLong(ORDER_ID)
        Rx.subscribeSingle(vodRepository.getShoppingOrderStatus(), { status ->
            val list = list ?: return@subscribeSingle
            list.setLoading(false)
            list.rows.removeAllViews()
            // The order counts as paid only when the status is about this order; a paid status for
            // another id shows waiting.
            val paid = status.orderId == orderId && status.paid
            list.addRow(getString(if (paid) R.string.vod_order_paid else R.string.vod_order_waiting, orderId))
            if (paid) {
                list.addRow(getString(R.string.vod_order_continue), header = true) {
                    mainRxBus.continueFromCompletedOrderEvent.post(ScreenType.valueOf(requireArguments().getString(RETURN_TO)!!))
                }
            }
        }, { list?.setLoading(false); list?.addRow(getString(R.string.vod_shopping_error)) }, disposables)
    }

    override fun onDestroyView() {
        disposables.clear()
        list = null
        super.onDestroyView()
    }

    companion object {
        private const val ORDER_ID = "ORDER_ID"
        private const val RETURN_TO = "RETURN_TO"

        /**
         * The screen is stored by its enum name, which the continue row turns back into a
         * ScreenType with valueOf.
         */
        fun newInstance(returnTo: ScreenType, orderId: Long) = OrderStatusFragment().apply {
            arguments = Bundle().apply { putLong(ORDER_ID, orderId); putString(RETURN_TO, returnTo.name) }
        }
    }
}
