/*
 * Sets up the shared Api client (base URL and unit), runs assorted network calls, loads
 * translations through a Room-backed cache and picks a supported language from the app config.
 * Most calls come in two forms: an RxJava Single, and a suspend function that runs the same Single
 * on Dispatchers.IO and awaits it. Translation loading checks the cache count first. An empty
 * cache waits for the API, and that path also writes the cache. A filled cache is served at once
 * while a background refresh runs. Either way stringProvider.setUp receives the result.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.common.rx.Rx
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.TranslationBulk
import cz.garrolix.android.common.translations.TranslationLanguage
import cz.garrolix.android.common.util.MiscUtils
import cz.garrolix.android.database.RxRoomTransaction
import cz.garrolix.android.database.dao.TranslationCacheDao
import cz.garrolix.android.entities.AppConfig
import cz.garrolix.android.entities.Time
import cz.garrolix.android.entities.login.registration.RegistrationEmail
import cz.garrolix.android.entities.login.registration.RegistrationProvider
import cz.garrolix.android.entities.personigo.TranslationCacheItem
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.base.Repository
import cz.garrolix.androidapi.Api

import dagger.Reusable

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject
import javax.inject.Named

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.rx2.await

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

@Reusable
class MiscRepository @Inject constructor(
    private val baseRepository: BaseRepository,
    private val api: Api,
    @Named("simpleUnsafe") private val unsafeOkHttpClient: OkHttpClient,
    private val translationCacheDao: TranslationCacheDao,
    private val stringProvider: StringProvider,
    private val rxRoomTransaction: RxRoomTransaction,
) : Repository {

    /**
     * Holds the fire-and-forget subscriptions started by the background translation refresh and
     * the cache writes.
     */
    private val disposables = CompositeDisposable()

    /**
     * Changes state on the shared Api instance, so every later call made through it uses the new
     * URL.
     */
    fun setBaseUrl(baseUrl: String) {
        api.apiUrl = baseUrl
    }

    fun setUnit(unit: String) {
        api.unit = unit
    }

    /**
     * singleOrError turns the ping stream into a Single, which fails if the stream ends with no
     * item or emits more than one.
     */
    fun keepAliveDebugUrl(url: String): Single<String> = api.pingUrl(url).singleOrError()

    suspend fun sendAlertAction(url: String): String =
        withContext(Dispatchers.IO) { api.pingUrl(url).singleOrError().await() }

    /**
     * Unlike getTimeSuspend, this goes through baseRepository.uncachedSingle and stays a Single
     * for Rx callers.
     */
    fun getTime() = baseRepository.uncachedSingle(api.getTime())

    suspend fun getCustomizationProviders(): RegistrationProvider =
        withContext(Dispatchers.IO) { baseRepository.uncachedSingle(api.getCustomizationProviders()).await() }


    suspend fun registerEmail(
        email: String,
        providerId: Long,
    ): RegistrationEmail =
        withContext(Dispatchers.IO) { baseRepository.uncachedSingle(api.registerEmail(email, providerId)).await() }

    /**
     * This has no dispatcher switch, unlike the other suspend wrappers; it calls the Api suspend
     * function directly.
     */
    suspend fun getTimeSuspend(): Time = api.getTimeSuspend()

    /**
     * fromCallable defers the blocking execute until subscription and uses the client injected as
     * "simpleUnsafe". The caller receives the open OkHttp Response and must close its body.
     */
    private fun checkApiUrl(url: String): Single<Response> =
        Single.fromCallable {
            unsafeOkHttpClient.newCall(
                Request.Builder()
                    .url(url)
                    .build()
            ).execute()
        }

    /**
     * await subscribes inside the IO context, so the blocking execute runs on an IO thread.
     */
    suspend fun checkApiUrlSuspend(url: String): Response =
        withContext(Dispatchers.IO) { checkApiUrl(url).await() }

    /**
     * runCatching turns any thrown exception into Result.failure instead of letting it propagate.
     */
    suspend fun reportVersion(version: String): Result<String> = runCatching {
        api.reportVersion(version)
    }

    fun changeSessionLanguage(languageCode: String): Single<Boolean> =
        baseRepository.uncachedSingle(api.changeSessionLanguage(mapLanguageCode(languageCode)))

    suspend fun changeSessionLanguageSuspend(languageCode: String): Boolean =
        api.changeSessionLanguageSuspend(mapLanguageCode(languageCode))

    suspend fun getAppConfig(): Result<AppConfig> = runCatching {
        api.getAppConfigSuspend()
    }

    /**
     * Both session-language calls pass their code through here, so "nb" is sent as "no" and a code
     * such as "de" is sent unchanged.
     */
    private fun mapLanguageCode(code: String) = when (code) {
        // Norwegian bokmål is sent to the API as "no"
        "nb" -> "no"
        else -> code
    }

    /**
     * setUp runs on whichever path produced the bulk, so callers get a configured StringProvider
     * once the Single succeeds.
     */
    fun loadTranslations(customizationId: String, languageCode: String): Single<TranslationBulk> =
        translationCacheDao.getLanguageTranslationsCount(languageCode)
            .flatMap { count ->
                if (count == 0)
                    // The cache is empty here, so the result comes straight from the API;
                    // getApiTranslations also writes it to the cache.
                    getApiTranslations(customizationId, languageCode)
                else {
                    // This starts a separate subscription rather than chaining. Cached phrases are
                    // returned first, and a later successful refresh calls setUp again with fresh
                    // data.
                    refreshTranslations(customizationId, languageCode)

                    getLocalTranslations(languageCode)
                }
            }
            .doOnSuccess { translationBulk ->
                stringProvider.setUp(translationBulk, languageCode)
            }

    private fun refreshTranslations(customizationId: String, languageCode: String) {
        Rx.subscribeSingle(
            single = getApiTranslations(customizationId, languageCode),
            onSuccess = { translationBulk ->
                stringProvider.setUp(translationBulk, languageCode)
            },
            // A failed refresh keeps the cached translations in use
            onError = { },
            compositeDisposable = disposables
        )
    }

    private fun getApiTranslations(
        customizationId: String,
        languageCode: String,
    ): Single<TranslationBulk> =
        baseRepository.uncachedSingle(
            api.getTranslations(
                phrases = Translation.entries.map { translation -> translation.translationId },
                customization = customizationId,
                language = languageCode
            )
                .map { translationBulk ->
                    cacheTranslations(languageCode, translationBulk)

                    // The bulk passes through unchanged; the cache write runs in its own
                    // subscription, so it may finish after the bulk is emitted.
                    translationBulk
                }
        )

    /**
     * associate keeps the last value if two cached rows share a key.
     */
    private fun getLocalTranslations(languageCode: String): Single<TranslationBulk> =
        translationCacheDao.getAll(languageCode)
            .map { translationCacheItems ->
                TranslationBulk(
                    language = TranslationLanguage(code = languageCode),
                    phrases = translationCacheItems.associate { item -> item.key to item.value }
                )
            }

    /**
     * Old rows are deleted by the requested languageCode, while new rows take their language from
     * the bulk's own code.
     */
    private fun cacheTranslations(languageCode: String, translationBulk: TranslationBulk) {
        val translationCacheItems: List<TranslationCacheItem> =
            translationBulk.phrases.map { (phraseKey, phraseValue) ->
                TranslationCacheItem(
                    key = phraseKey,
                    language = translationBulk.language?.code ?: "",
                    value = phraseValue
                )
            }

        Rx.subscribeCompletable(
            completable = rxRoomTransaction.run {
                // Deleting before inserting replaces the language's old rows instead of merging
                // with them.
                translationCacheDao.clearLanguageTranslations(languageCode)
                translationCacheDao.insertAll(translationCacheItems)
            },
            onComplete = { },
            onError = { },
            compositeDisposable = disposables
        )
    }

    /**
     * Example: with entries ["default","cs"] and no defaultLanguage, "fr" falls back to "en". "en"
     * is not offered, so the first exact entry "cs" is returned.
     */
    fun checkLanguageSupport(selectedLang: String, appConfig: AppConfig?): String {
        appConfig ?: return selectedLang // We can't check supported languages, so allow any

        // For checking support, `default` means system locale
        val checkSelectedLang = if (selectedLang == "default") {
            MiscUtils.getSystemLanguageIso639()
        } else {
            selectedLang
        }

        // The original selectedLang is returned, so "default" stays "default" when the system
        // language is supported.
        return if (appConfig.languageSettingsEntryValues.contains(checkSelectedLang)) {
            selectedLang
        } else { /* Selected language not supported, select fallback */
            val fallbackLanguage = appConfig.defaultLanguage ?: LANGUAGE_CODE_FALLBACK

            // But also check if fallback is supported by the app config
            if (appConfig.languageSettingsEntryValues.contains(fallbackLanguage))
                fallbackLanguage
            else // if it isn't, find any supported language and use it
                appConfig.languageSettingsEntryValues.firstOrNull {
                    it != "default" // values including `default` means system settings fallback; we need an exact language
                } ?: fallbackLanguage // No exact language offered, keep the fallback
        }
    }

    /**
     * There is nothing to clear; the empty body satisfies Repository.
     */
    override fun clearCache() {
    }

    companion object {

        /**
         * This is used only when the app config gives no defaultLanguage.
         */
        const val LANGUAGE_CODE_FALLBACK = "en"
    }
}
