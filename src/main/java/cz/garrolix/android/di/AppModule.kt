/*
 * Dagger module of application-wide values. The server URL and unit are resolved from preference,
 * build override and built-in default, in that order. Device facts come from the package manager,
 * and timeouts, cache directories, the HTTP clients, the request executor and the Room database
 * are configured here. Providers marked @Singleton give one shared instance; the rest run again at
 * each injection.
 */
package cz.garrolix.android.di

import android.accounts.AccountManager
import android.content.Context
import androidx.room.Room
import cz.garrolix.android.BuildConfig
import cz.garrolix.android.formatsupport.FormatSupport
import cz.garrolix.android.mobile.core.account.AccountManagerUtil
import cz.garrolix.android.database.AppDatabase
import cz.garrolix.android.database.dao.TranslationCacheDao
import cz.garrolix.android.entities.parser.MoshiParser
import cz.garrolix.android.repository.preferences.Preferences
import cz.garrolix.androidapi.ApiHandlers
import cz.garrolix.androidapi.model.Capabilities
import cz.garrolix.androidapi.model.Capability
import cz.garrolix.androidapi.request.ApiRequestExecutor
import cz.garrolix.androidapi.request.ApiRequestSigner
import cz.garrolix.androidapi.request.ApiSession
import cz.garrolix.androidapi.request.RawRequestExecutor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import android.content.pm.PackageManager
import cz.garrolix.android.util.SimpleRepeatedTimer
import java.io.File
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * App-wide values and services: the server (the preference's custom URL wins over the built-in
 * one), HTTP, the database and the device's capabilities.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * Not scoped, so it is read again at each injection. Example: if customApiUrl and
     * OVERRIDDEN_API_URL are both null, the result is API_URL.
     */
    @Provides
    @Named("apiUrl")
    fun apiUrl(preferences: Preferences): String =
        preferences.customApiUrl ?: BuildConfig.OVERRIDDEN_API_URL ?: BuildConfig.API_URL

    /**
     * Resolved the same way as apiUrl: the preference first, then the build override, then the
     * built-in unit.
     */
    @Provides
    @Named("unit")
    fun unit(preferences: Preferences): String =
        preferences.customApiUnit ?: BuildConfig.OVERRIDDEN_API_UNIT ?: BuildConfig.API_UNIT

    /**
     * Asks the package manager whether the device declares picture-in-picture support.
     */
    @Provides
    @Named("isPictureInPictureEnabled")
    fun isPictureInPictureEnabled(@ApplicationContext context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    @Provides
    @Named("cacheDir")
    fun cacheDir(@ApplicationContext context: Context): File = context.cacheDir

    /**
     * Names an "http" folder under the app cache dir; building the File does not create the
     * folder.
     */
    @Provides
    @Named("httpCacheDir")
    fun httpCacheDir(@ApplicationContext context: Context): File = File(context.cacheDir, "http")

    /**
     * A single timer shared by every injection; 30 * 60 * 1000 = 1,800,000, the number of
     * milliseconds in 30 minutes.
     */
    @Provides
    @Singleton
    @Named("mobileDataTimer")
    fun mobileDataTimer(): SimpleRepeatedTimer = SimpleRepeatedTimer(30 * 60 * 1000L)

    @Provides
    @Named("deviceType")
    fun deviceType(): String = "mobile"

    @Provides
    @Named("onlyAccessibleVODs")
    fun onlyAccessibleVODs(): Int = BuildConfig.ONLY_ACCESSIBLE_VODS_PARAM

    /**
     * Keeps the text before the first '-'. Example: "2.3.1-beta" becomes "2.3.1"; with no '-', the
     * whole name is returned.
     */
    @Provides
    @Named("versionNameWithoutSuffix")
    fun versionNameWithoutSuffix(): String = BuildConfig.VERSION_NAME.substringBefore('-')

    @Provides
    @Named("customizationId")
    fun customizationId(): String = BuildConfig.CUSTOMIZATION_ID

    /**
     * Read from preferences at each injection, so a changed language reaches objects created
     * afterwards.
     */
    @Provides
    @Named("languageCode")
    fun languageCode(preferences: Preferences): String = preferences.desiredLanguageCode

    @Provides
    @Named("appConfigSystemName")
    fun appConfigSystemName(): String = "android"

    /**
     * This build has no public API key: public-api requests go out without one.
     */
    @Provides
    @Named("publicApiKey")
    fun publicApiKey(): String = ""

    @Provides
    @Named("streamQuality")
    fun streamQuality(): Int = 0

    @Provides
    @Named("channelLimit")
    fun channelLimit(): Int = -1

    /**
     * H.265 streams only where the setting is on and the device decodes them.
     */
    @Provides
    @Named("mainDeviceCapabilities")
    fun mainDeviceCapabilities(preferences: Preferences, formatSupport: FormatSupport): Capabilities =
        Capabilities(setOfNotNull(Capability.H264, Capability.SUBTITLES,
            Capability.H265.takeIf { preferences.isH265Enabled && formatSupport.isH265Supported() }))

    @Provides
    @Named("accountType")
    fun accountType(): String = AccountManagerUtil.ACCOUNT_TYPE

    @Provides
    @Named("chromecastCapabilities")
    fun chromecastCapabilities(): Capabilities = Capabilities(setOf(Capability.H264))

    /**
     * One shared client: connect timeout of 15 s, read timeout of 30 s, other settings at OkHttp
     * defaults.
     */
    @Provides
    @Singleton
    fun okHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * A separate shared client with only a 5 s connect timeout, chosen by its name qualifier.
     */
    @Provides
    @Singleton
    @Named("simpleUnsafe")
    fun simpleOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .build()

    /**
     * One executor shared by all callers, built from the injected transport, session, signer,
     * handlers and parser.
     */
    @Provides
    @Singleton
    fun apiRequestExecutor(
        rawExecutor: RawRequestExecutor,
        session: ApiSession,
        requestSigner: ApiRequestSigner,
        apiHandlers: ApiHandlers,
        parser: MoshiParser
    ): ApiRequestExecutor = ApiRequestExecutor(rawExecutor, session, requestSigner, apiHandlers, parser, 500, 2)

    @Provides
    fun accountManager(@ApplicationContext context: Context): AccountManager = AccountManager.get(context)

    @Provides
    @Singleton
    fun appDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "app.db").build()

    /**
     * Unscoped, but it always comes from the single shared database.
     */
    @Provides
    fun translationCacheDao(database: AppDatabase): TranslationCacheDao = database.translationCacheDao()
}
