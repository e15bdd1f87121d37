/*
 * Acts as the view of a VodAllCategoriesEntriesPresenter and draws into a VodList. The presenter
 * is bound and initialised in onCreateView and unbound in onDestroyView. setCategories rebuilds
 * the column: for each category it adds a header row and then an empty sub-layout registered under
 * the category id. It then asks the presenter for that category's entries, and setEntries later
 * fills the matching sub-layout.
 */
package cz.garrolix.android.screens.vod.all_categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.mobile.vod.screens.all_categories_entries.VodAllCategoriesEntriesPresenter
import cz.garrolix.android.mobile.vod.screens.all_categories_entries.VodAllCategoriesEntriesView
import cz.garrolix.android.screens.vod.VodList
import dagger.hilt.android.AndroidEntryPoint
import eu.moderntv.androidmvp.base.BasePresenterFragment
import javax.inject.Inject
import javax.inject.Provider

/**
 * Every VOD category as a header (opens the category) over its entries (open the detail).
 */
@AndroidEntryPoint(BasePresenterFragment::class)
class VodAllCategoriesFragment : Hilt_VodAllCategoriesFragment<VodAllCategoriesEntriesPresenter>(), VodAllCategoriesEntriesView {
    @Inject lateinit var presenterProvider: Provider<VodAllCategoriesEntriesPresenter>

    private var list: VodList? = null
    /**
     * Maps category ids to entry containers, so setEntries knows where a category's rows go. It is
     * cleared whenever the categories are rebuilt or the view is destroyed.
     */
    private val entryRows = HashMap<String, LinearLayout>()

    override fun createPresenter(): VodAllCategoriesEntriesPresenter = presenterProvider.get()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        list = VodList(inflater.context)
        // The list exists before the presenter is bound and initialised, so view calls made during
        // initView can already reach it.
        getPresenter().bindView(this)
        getPresenter().initView()
        return list!!.root
    }

    override fun onDestroyView() {
        getPresenter().unbindView()
        list = null
        entryRows.clear()
        super.onDestroyView()
    }

    override fun showProgressBar() = list!!.setLoading(true)

    override fun hideProgressBar() = list!!.setLoading(false)

    override fun showVodCategoriesView() {
        list!!.rows.visibility = View.VISIBLE
    }

    override fun hideVodCategoriesView() {
        list!!.rows.visibility = View.GONE
    }

    override fun setCategories(categories: List<VodCategory>) {
        val list = list!!
        list.rows.removeAllViews()
        entryRows.clear()
        categories.forEach { category ->
            list.addRow(category.name, header = true) { getPresenter().onClickCategoryDetail(category) }
            // The container is registered before onDisplayCategoryEntries is called, so entries
            // delivered straight away still find it.
            entryRows[category.id] = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }.also { list.rows.addView(it) }
            getPresenter().onDisplayCategoryEntries(category)
        }
    }

    override fun setEntries(vodCategory: VodCategory, entries: List<VodEntry>) {
        // Entries for a category outside the current set, or arriving after the view is gone, are
        // ignored.
        val rows = entryRows[vodCategory.id] ?: return
        rows.removeAllViews()
        entries.forEach { entry -> list!!.addRow(entry.name, into = rows) { getPresenter().onEntryClick(entry) } }
    }
}
