package cz.garrolix.android.common.translations

data class TranslationLanguage(val code: String)

/**
 * The server's answer to translate-bulk: the language it answered in and the text of each phrase
 * id.
 */
data class TranslationBulk(
    val language: TranslationLanguage?,
    val phrases: Map<String, String>
)

fun StringProvider.tr(translation: Translation): String = translate(translation)

fun tr(stringProvider: StringProvider, translation: Translation, vararg args: Any): String =
    stringProvider.translate(translation).let { if (args.isEmpty()) it else it.format(*args) }
