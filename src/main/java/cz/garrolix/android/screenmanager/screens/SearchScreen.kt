/*
 * Search screen on BackScreen: the null title gives an empty toolbar title, and each call makes a
 * new SearchFragment.
 */
package cz.garrolix.android.screenmanager.screens

import cz.garrolix.android.mobile.core.util.ScreenType
import cz.garrolix.android.screens.search.SearchFragment

class SearchScreen : BackScreen<SearchFragment>(null) {
    override fun getTag() = ScreenType.SEARCH

    override fun newFragmentInstance() = SearchFragment()
}
