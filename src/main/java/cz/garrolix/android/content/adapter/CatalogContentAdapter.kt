package cz.garrolix.android.content.adapter

import android.view.View
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import cz.garrolix.android.R
import cz.garrolix.android.common.extensions.setSpaceBetweenItems
import cz.garrolix.android.components.view.adapter.ArrayRecyclerAdapter
import cz.garrolix.android.databinding.SectionBinding
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.repository.paging.ContentCategoryPager
import javax.inject.Inject
import javax.inject.Provider
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

typealias NestedItemClickListener =
                            (
        content: Content,
        containerContent: Content,
        view: View,
        binding: ViewDataBinding,
        position: Int,
    ) -> Unit

class CatalogContentAdapter @Inject constructor(
    private val itemChannelCategoryContentAdapter: Provider<ItemChannelCategoryContentAdapter>,
    private val itemCategoryContentAdapter:  Provider<ItemCategoryContentAdapter>,
    private val contentCategoryPagerFactory: ContentCategoryPager.Factory
) : ArrayRecyclerAdapter<Content, SectionBinding>() {
    override val itemLayoutRes: Int = R.layout.section
    /**
     * One nested adapter per category id, reused on every rebind so a recycled row keeps its
     * paging state.
     */
    private val nestedAdapters = mutableMapOf<String, CategoryContentAdapterItem>()

    /** The pager collections of the connected sections, cancelled when they are cleared. */
    private val pagingJobs = mutableListOf<Job>()

    var onNestedItemClickListener: NestedItemClickListener? = null

    private fun createAdapterForSection(type: String): CategoryContentPagingAdapter<*> {
        // "favoriteChannels" uses the channel adapter, and "continueWatching" turns on progress
        // display; every other type uses the plain category adapter.
        return if ("favoriteChannels" == type) {
            itemChannelCategoryContentAdapter.get()
        } else {
            itemCategoryContentAdapter.get().apply {
                progressEnabled = "continueWatching" == type
            }
        }
    }

    /** Clear state for preparation to reconnect data. */
    private fun clearSections() {
        pagingJobs.forEach { it.cancel() }
        pagingJobs.clear()
        nestedAdapters.clear()
        clear()
    }

    override fun onItemBind(item: Content, position: Int, binding: SectionBinding) {
        binding.title.text = item.title
        binding.title.isVisible = !item.title.isNullOrEmpty()
        val layoutManager = LinearLayoutManager(binding.sections.context, LinearLayoutManager.HORIZONTAL, false)
        (binding.sections.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        binding.sections.tag = item.id
        binding.sections.layoutManager = layoutManager
        binding.sections.adapter = getOrCreateNestedAdapter(item)

        // A recycled row already has the decoration, so adding it again would stack the spacing.
        if (binding.sections.itemDecorationCount == 0) {
            binding.sections.setSpaceBetweenItems(32)
        }
    }

    /**
     * Returns null when the category has no id or type; that row then gets no adapter.
     */
    private fun getOrCreateNestedAdapter(category: Content): CategoryContentPagingAdapter<*>? {
        val categoryId = category.id ?: return null
        val categoryType = category.type ?: return null
        return nestedAdapters[categoryId]?.adapter ?:
                createAdapterForSection(categoryType)
                    .also {
                        nestedAdapters[categoryId] = CategoryContentAdapterItem(category, it)
                        it.setOnItemClickListener { innerItem, innerView, innerBinding, pos ->
                            onNestedItemClickListener?.invoke(innerItem, category, innerView, innerBinding, pos)
                        }
                    }
    }

    /**
     * Refresh adapter of part of catalog page by category id.
     *
     * @param id id of the refreshed category
     * @return true if the category exists and data is refreshed
     */
    fun refreshNestedAdapterByContentType(id: String): Boolean {
        // False when no adapter is cached for this id.
        return nestedAdapters[id]?.adapter
            ?.apply {  refresh() } != null
    }

    /** Connect prepared data to cached nested adapters.
     *
     * @param lifecycle the lifecycle on which should events be launched
     * @param initPageCount number of pages which will be loaded in init data fetch
     * @param onError error with section type and throwable occurs
     * @param sections the list of sections that should be shown
     */
    fun connectPagingData(
        lifecycle: Lifecycle,
        sections: List<Content>,
        onError: (String, Throwable) -> Unit,
        initPageCount: Int,
    ) {
        // Clearing first means every connect builds fresh nested adapters, and no section from an
        // earlier list stays.
        disconnectPagingData()

        addAll(sections)
        // Init nested adapters for the sections
        sections.forEach {
            getOrCreateNestedAdapter(it)
        }
        // Set section sources from pager
        nestedAdapters.entries.forEach {
            setCategoryViewData(it, initPageCount, lifecycle, onError)
        }
    }

    fun disconnectPagingData() {
        clearSections()
    }

    private fun setCategoryViewData(
        category: Map.Entry<String, CategoryContentAdapterItem>,
        initPageCount: Int,
        lifecycle: Lifecycle,
        onError: (String, Throwable) -> Unit,
    ) {
        val adapter = category.value.adapter
        val content = category.value.content

        val pager = contentCategoryPagerFactory.create(
            content,
            initPageCount,
        ).pager

        // Collection runs in the lifecycle's scope and stops when that lifecycle is destroyed or
        // the sections are cleared.
        lifecycle.coroutineScope.run {
            pagingJobs += pager.flow
                .onEach { adapter.submitData(it) }
                .launchIn(this)
        }

        // Only refresh failures are reported, keyed by category id; append and prepend errors are
        // ignored.
        adapter.addLoadStateListener { loadStates ->
            (loadStates.refresh as? LoadState.Error)?.let {
                onError(category.key, it.error)
            }
        }
    }
}
