package cz.garrolix.android.common.translations

import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The texts of the Translation phrases for the current language, loaded by
 * MiscRepository.loadTranslations. A phrase the server did not answer reads as its id in words.
 */
@Singleton
class StringProvider @Inject constructor() {
    @Volatile
    private var phrases: Map<String, String> = emptyMap()

    fun setUp(bulk: TranslationBulk, languageCode: String) {
        phrases = bulk.phrases
    }

    fun isEmpty(): Boolean = phrases.isEmpty()

    fun clear() {
        phrases = emptyMap()
    }

    /**
     * The phrase with its %s placeholders filled in order.
     */
    fun translate(translation: Translation, args: Array<String>): String = translate(translation).format(*args)

    fun translate(translation: Translation): String =
        phrases[translation.translationId]
            ?: translation.translationId.replace('_', ' ').replaceFirstChar { it.titlecase(Locale.ROOT) }
}
