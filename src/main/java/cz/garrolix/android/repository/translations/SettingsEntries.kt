/*
 * Each function gives the translation keys for one settings choice, index-aligned with its stored
 * values. getTranslatedEntries maps such a list through StringProvider.tr into a String array for
 * display labels.
 */
package cz.garrolix.android.repository.translations

import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr

// Each list is in the order of the values in the matching R.array.*_entry_values.

fun getScreenOrientationEntries() = listOf(Translation.ORIENTATION_AUTO, Translation.PORTRAIT, Translation.LANDSCAPE)

fun getAudioLanguageEntries() = listOf(Translation.DEFAULT, Translation.CZECH, Translation.ENGLISH)

fun getSubtitleTextColorEntries() = listOf(Translation.WHITE, Translation.YELLOW)

fun getSubtitleTextSizeEntries() = listOf(Translation.SMALL, Translation.NORMAL, Translation.LARGE)

fun getSubtitleBackgroundColorEntries() = listOf(Translation.TRANSPARENT, Translation.BLACK)

fun getSubtitleTextPositionEntries() = listOf(Translation.BOTTOM, Translation.TOP)

/**
 * Order is kept, so getSubtitleTextSizeEntries() becomes three labels with SMALL's text at index
 * 0, NORMAL's at 1 and LARGE's at 2.
 */
fun List<Translation>.getTranslatedEntries(stringProvider: StringProvider): Array<String> =
    map { stringProvider.tr(it) }.toTypedArray()
