/*
 * Builds a drawer with three tab labels that switch its content. Channels and recordings each get
 * a child fragment in drawerContent, and VOD shows a list of categories in its place. The current
 * tab and the last category list are kept in fields, so the content can be rebuilt when the
 * channel layout setting changes or the VOD tab opens again. Subscriptions to the app's Rx bus
 * live in a CompositeDisposable tied to the view.
 */
package cz.garrolix.android.screens.left_drawer

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.garrolix.android.R
import cz.garrolix.android.activity.MainActivityViewModel
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.mobile.core.event.VodCategoryClickedEvent
import cz.garrolix.android.mobile.core.util.MainRxBus
import cz.garrolix.android.screens.channels.ChannelsFragment
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * The left drawer: the channel list (rows or grid, as the settings prefer), the recordings and the
 * VOD categories, one at a time. On the first start of a signed-in user it asks to be opened.
 */
@AndroidEntryPoint(Fragment::class)
class LeftDrawerFragment : Hilt_LeftDrawerFragment(R.layout.fragment_left_drawer) {
    private val viewModel: LeftDrawerViewModel by viewModels()
    /**
     * Shared with the activity, which publishes the VOD categories through it.
     */
    val activityViewModel: MainActivityViewModel by activityViewModels()

    @Inject lateinit var mainRxBus: MainRxBus
    @Inject lateinit var stringProvider: StringProvider

    private val disposables = CompositeDisposable()
    /**
     * Cached so that opening the VOD tab can rebuild its list without waiting for a new update.
     */
    private var vodCategories: List<VodCategory> = emptyList()
    /**
     * Read by the layout-change subscription to decide whether the channels fragment must be
     * rebuilt.
     */
    private var tab = Tab.CHANNELS

    enum class Tab { CHANNELS, RECORDINGS, VOD }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabView(view, R.id.tabChannels, Translation.CHANNELS_PLURAL, Tab.CHANNELS)
        tabView(view, R.id.tabRecordings, Translation.RECORDINGS, Tab.RECORDINGS)
        tabView(view, R.id.tabVod, Translation.MOVIES, Tab.VOD)
        view.findViewById<RecyclerView>(R.id.vodCategoryList)!!.layoutManager = LinearLayoutManager(context)
        // After recreation, the child fragment manager restores the fragment already placed in
        // drawerContent, so it is not replaced again.
        if (savedInstanceState == null) showTab(Tab.CHANNELS)
        activityViewModel.vodCategoryListAdapterUpdate.observe(viewLifecycleOwner) { setVodCategories(it) }
        // A changed channel layout rebuilds the channels fragment, which reads isGridPreferred
        // again. The other tabs ignore the event and pick up the setting on their next showTab.
        disposables.add(mainRxBus.channelListLayoutChangedEvent.subscribe { if (tab == Tab.CHANNELS) showTab(Tab.CHANNELS) })
        if (viewModel.shouldOpenLeftDrawerOnFirstStart()) {
            // The flag is cleared before the event is posted, so the drawer asks to be opened only
            // once.
            viewModel.setFirstAppStart(false)
            mainRxBus.openLeftDrawerEvent.post()
        }
    }

    override fun onDestroyView() {
        // The subscriptions reach this fragment and its views, so they end with the view rather
        // than with the fragment.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * The VOD categories the activity loaded (activityViewModel.updateVodCategories()).
     */
    fun setVodCategories(categories: List<VodCategory>) {
        // The list is stored even when there is no view, and every call builds a new adapter, so a
        // later showTab(Tab.VOD) still has the list.
        vodCategories = categories
        (view?.findViewById<RecyclerView>(R.id.vodCategoryList))?.adapter = CategoryAdapter(categories) {
            mainRxBus.vodCategoryClickedEvent.post(VodCategoryClickedEvent(it, VodCategoryClickedEvent.Source.LEFT_DRAWER))
        }
    }

    fun showTab(tab: Tab) {
        // Set before the view check, so a call made without a view still records the tab but shows
        // nothing until showTab runs again.
        this.tab = tab
        val root = view ?: return
        // The VOD list and drawerContent swap visibility, so only one of them is visible at a
        // time.
        root.findViewById<View>(R.id.drawerContent)!!.visibility = if (tab == Tab.VOD) View.GONE else View.VISIBLE
        root.findViewById<View>(R.id.vodCategoryList)!!.visibility = if (tab == Tab.VOD) View.VISIBLE else View.GONE
        when (tab) {
            // Each call replaces the current fragment with a new one, which drops that fragment's
            // state.
            Tab.CHANNELS -> childFragmentManager.commit {
                replace(R.id.drawerContent, ChannelsFragment.newInstance(Channel.ChannelType.TV, viewModel.isGridPreferred()))
            }
            Tab.RECORDINGS -> childFragmentManager.commit {
                replace(R.id.drawerContent, NavHostFragment.create(R.xml.nav_pvr))
            }
            // This tab has no child fragment; the category list is rebuilt from the cache.
            Tab.VOD -> setVodCategories(vodCategories)
        }
    }

    private fun tabView(root: View, id: Int, title: Translation, tab: Tab) = root.findViewById<TextView>(id)!!.apply {
        text = stringProvider.tr(title)
        setOnClickListener { showTab(tab) }
    }

    /**
     * Shows a fixed list of category names as plain text rows. It does no diffing, so new
     * categories need a new adapter.
     */
    private class CategoryAdapter(
        private val categories: List<VodCategory>,
        private val onClick: (VodCategory) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = categories.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            TextView(parent.context).apply {
                // setPadding takes pixels, so the gap is 24 px at every screen density.
                setPadding(24, 24, 24, 24)
                setTextColor(android.graphics.Color.WHITE)
            }
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = categories[position].name
            // A click hands the category at the bound position to the callback.
            holder.itemView.setOnClickListener { onClick(categories[position]) }
        }
    }
}
