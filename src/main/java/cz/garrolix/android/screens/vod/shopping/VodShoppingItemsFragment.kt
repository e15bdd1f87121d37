/*
 * Lists the shopping items that can sell one VOD entry, whose id comes from the arguments.
 * onCreateView loads the entry, then its shopping items in a chained request, and fills the list
 * once. It adds a notice row when there are none, an error row on failure, and otherwise one row
 * per item with its name and price. A tap posts the item on the main bus, and onDestroyView clears
 * the subscription composite.
 */
package cz.garrolix.android.screens.vod.shopping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cz.garrolix.android.R
import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.repository.VodRepository
import cz.garrolix.android.screens.vod.VodList
import cz.garrolix.android.util.VodStringUtil
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The shopping items that sell a VOD entry (VOD_ENTRY_ID); one opens its shopping screen.
 */
@AndroidEntryPoint(Fragment::class)
class VodShoppingItemsFragment : Hilt_VodShoppingItemsFragment() {
    @Inject lateinit var vodRepository: VodRepository
    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var vodStringUtil: VodStringUtil

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = VodList(inflater.context)
        // A missing id reads as 0 through getLong. The items request starts only after the entry
        // arrives, and a failure in either step reaches the error callback.
        Rx.subscribeSingle(
            vodRepository.getVodEntryChromecast(requireArguments().getLong(VOD_ENTRY_ID)).flatMap { vodRepository.getShoppingItems(it) },
            { items ->
                list.setLoading(false)
                if (items.isEmpty()) list.addRow(getString(R.string.vod_shopping_no_items))
                items.forEach { item ->
                    list.addRow("${item.shoppingItem.name.orEmpty()} (${vodStringUtil.createSubscriptionPriceString(item)})") {
                        mainRxBus.vodShoppingItemClickedEvent.post(item)
                    }
                }
            },
            { list.setLoading(false); list.addRow(getString(R.string.vod_shopping_error)) },
            disposables
        )
        return list.root
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the composite still accepts subscriptions when the view is
        // created again.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val VOD_ENTRY_ID = "VOD_ENTRY_ID"

        fun newInstance(vodEntryId: Long) = VodShoppingItemsFragment().apply { arguments = Bundle().apply { putLong(VOD_ENTRY_ID, vodEntryId) } }
    }
}
