package cz.garrolix.android.util

import android.content.Context
import android.content.res.Resources
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import cz.garrolix.android.common.util.getDpToPxInt
import cz.garrolix.android.screens.home.homeScreenItemDividerWidth
import cz.garrolix.android.screens.home.homeScreenItemWidth
import kotlin.math.roundToInt
import timber.log.Timber

val initPageCount: Int get() {
    val categoriesLoadSize = 5
    val itemWidthPx =
        getDpToPxInt(homeScreenItemWidth) + getDpToPxInt(homeScreenItemDividerWidth)
    val screenWidthPx = Resources.getSystem().displayMetrics.widthPixels
    // For example, a 1080 px screen with 200 px items gives 5.4, rounded to 5, plus 5 is 10.
    val calculatedPageCount = (screenWidthPx.toFloat() / itemWidthPx).roundToInt() + categoriesLoadSize

    // Picks the smallest of 5, 10, 15, 20 or 25 that is at least the computed count. For example,
    // 12 becomes 15.
    categoriesLoadSize.rangeTo(25).step(categoriesLoadSize).forEach { pageCount ->
        if (pageCount >= calculatedPageCount) {
            Timber.d("CategoryPagingSource: Init page count: $pageCount")
            return pageCount
        }
    }

    // Reached only when the computed count is above 25, which is then used as it is.
    Timber.d("CategoryPagingSource: Init page count: $calculatedPageCount")

    return calculatedPageCount
}

fun getInitPageCount(context: Context): Int = context.getInitPageCount()

/**
 * The page size of the rows of items on this device's screen.
 */
@JvmName("initPageCountOf")
fun Context.getInitPageCount(): Int = initPageCount

/**
 * The first error of a paging load (refresh, then append, then prepend), or null.
 */
fun CombinedLoadStates.getPagingError(): LoadState.Error? =
    refresh as? LoadState.Error ?: append as? LoadState.Error ?: prepend as? LoadState.Error
