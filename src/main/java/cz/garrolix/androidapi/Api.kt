/*
 * Builds the app's HTTP calls to one backend and hands them to an ApiRequestExecutor, with public
 * methods each tied to a server action. A method packs its arguments into a name/value list.
 * mainApiRequest, vodApiRequest or publicApiRequest then turn that list into an OkHttp Request
 * under the api, vod-api or public-api root of apiUrl. rawRequest drops null values, URL-encodes
 * the rest, and makes the call a POST only when a body is given. The executor's execute,
 * executeAuth, executeSigned or suspend variants parse the reply into a type, and many replies
 * then pass through a mapper into a Boolean, id or list. Suspend wrappers await the first item of
 * the matching Observable on Dispatchers.IO.
 */
package cz.garrolix.androidapi

import android.os.Build
import cz.garrolix.android.common.extensions.mapIfTrue
import cz.garrolix.android.common.extensions.toInt
import cz.garrolix.android.common.extensions.withEndSlash
import cz.garrolix.android.common.translations.TranslationBulk
import cz.garrolix.android.common.util.MiscUtils
import cz.garrolix.android.common.util.lowerCaseUsingDefaultLocale
import cz.garrolix.android.entities.AppConfig
import cz.garrolix.android.entities.Playlist
import cz.garrolix.android.entities.Status
import cz.garrolix.android.entities.StreamQuality
import cz.garrolix.android.entities.Time
import cz.garrolix.android.entities.content.Content
import cz.garrolix.android.entities.content.ContentDoAction
import cz.garrolix.android.entities.drm.DrmRegistration
import cz.garrolix.android.entities.drm.RegisterForDrm
import cz.garrolix.android.entities.eventdetail.response.EpgEventWithSeries
import cz.garrolix.android.entities.homescreen.CategoryList
import cz.garrolix.android.entities.homescreen.recommendations.Recommendation
import cz.garrolix.android.entities.login.DevicePairing
import cz.garrolix.android.entities.login.FinishPairing
import cz.garrolix.android.entities.login.PairingState
import cz.garrolix.android.entities.login.StartPairing
import cz.garrolix.android.entities.login.WebLoginToken
import cz.garrolix.android.entities.login.registration.RegistrationEmail
import cz.garrolix.android.entities.login.registration.RegistrationEmailBody
import cz.garrolix.android.entities.login.registration.RegistrationProvider
import cz.garrolix.android.entities.marketing_messages.Heartbeat
import cz.garrolix.android.entities.marketing_messages.MarketingMessage
import cz.garrolix.android.entities.mdb.MdbTitleInfo
import cz.garrolix.android.entities.pairing.PairDeviceResponse
import cz.garrolix.android.entities.parser.MoshiParser
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.entities.playbase.TimeShift
import cz.garrolix.android.entities.profile.ForgottenPinResponse
import cz.garrolix.android.entities.profile.ProfileAvatar
import cz.garrolix.android.entities.profile.ProfileFull
import cz.garrolix.android.entities.profile.ProfileType
import cz.garrolix.android.entities.profile.UserProfilesResponse
import cz.garrolix.android.entities.pvr.Pvr
import cz.garrolix.android.entities.pvr.Pvr2Response
import cz.garrolix.android.entities.pvr.PvrInfo
import cz.garrolix.android.entities.content.SearchContent
import cz.garrolix.android.entities.shopping.ShoppingItem
import cz.garrolix.android.entities.shopping.ShoppingOrderStatus
import cz.garrolix.android.entities.timeddata.TimedData
import cz.garrolix.android.entities.userinfo.ActivatedServiceInfo
import cz.garrolix.android.entities.userinfo.UserInfo
import cz.garrolix.android.entities.userinfo.VoucherInfo
import cz.garrolix.android.entities.vod.VodCategory
import cz.garrolix.android.entities.vod.VodCategoryGroup
import cz.garrolix.android.entities.vod.VodCategoryWithEntries
import cz.garrolix.android.entities.vod.VodDatabase
import cz.garrolix.android.entities.vod.VodEntry
import cz.garrolix.android.entities.vod.VodEntryFull
import cz.garrolix.android.entities.vod.VodEvent
import cz.garrolix.android.entities.vod.VodEventStream
import cz.garrolix.androidapi.model.AddShoppingOrderItemResponse
import cz.garrolix.androidapi.model.BackdropSize
import cz.garrolix.androidapi.model.Capability
import cz.garrolix.androidapi.model.ChannelEpgResponse
import cz.garrolix.androidapi.model.CreateRuleResponse
import cz.garrolix.androidapi.model.DefaultProfileImagesResponse
import cz.garrolix.androidapi.model.DeviceLoginResponse
import cz.garrolix.androidapi.model.EpgResponse
import cz.garrolix.androidapi.model.IsPinValidResponse
import cz.garrolix.androidapi.model.MarketingMessagesResponse
import cz.garrolix.androidapi.model.PosterSize
import cz.garrolix.androidapi.model.ProfileIdResponse
import cz.garrolix.androidapi.model.RecordEventResponse
import cz.garrolix.androidapi.model.RegisterDevice
import cz.garrolix.androidapi.model.ReportProblemResponse
import cz.garrolix.androidapi.model.SearchEpgResponse
import cz.garrolix.androidapi.model.StreamQualitiesResponse
import cz.garrolix.androidapi.model.TranslationBody
import cz.garrolix.androidapi.model.UnregisterDevice
import cz.garrolix.androidapi.model.UserProfileTypesResponse
import cz.garrolix.androidapi.model.VodCategoryEntriesResponse
import cz.garrolix.androidapi.model.VodCategoryFilter
import cz.garrolix.androidapi.model.VodCategoryGroupsResponse
import cz.garrolix.androidapi.model.VodFilterResponse
import cz.garrolix.androidapi.request.ApiRequestExecutor
import cz.garrolix.androidapi.util.PostBodyHelper
import io.reactivex.Observable
import java.net.URLEncoder
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.joda.time.DateTime

/**
 * Single shared instance holding the injected settings that every request reads. deviceType,
 * languageCode, appConfigSystemName and versionNameWithoutSuffix are fixed. apiUrl, unit and
 * onlyAccessibleVODs are vars read at each call, so reassigning one changes the address or
 * parameters of every later request. customizationIdProvider and publicApiKey are Providers, so
 * their current value is fetched each time a method calls get, not once at construction.
 */
@Singleton
class Api @Inject constructor(
        private val requestExecutor: ApiRequestExecutor,
        @Named("deviceType") private val deviceType: String,
        @Named("apiUrl") var apiUrl: String,
        @Named("unit") var unit: String,
        @Named("onlyAccessibleVODs") var onlyAccessibleVODs: Int,
        @Named("versionNameWithoutSuffix") val versionNameWithoutSuffix: String,
        @Named("customizationId") val customizationIdProvider: Provider<String>,
        @Named("languageCode") val languageCode: String,
        @Named("appConfigSystemName") val appConfigSystemName: String,
        @Named("publicApiKey") val publicApiKey: Provider<String>,
        private val moshiParser: MoshiParser
) {

    /**
     * The three path roots placed after apiUrl. For example, mainApiRequest("get-user-info")
     * yields apiUrl, passed through withEndSlash, followed by "api/get-user-info", while
     * vodApiRequest("get-entry") yields the same base followed by "vod-api/get-entry".
     */
    companion object {
        const val MAIN_API_SUFFIX = "api"
        const val VOD_API_SUFFIX = "vod-api"
        const val PUBLIC_API_SUFFIX = "public-api"

        /**
         * Media type for the JSON bodies serialized with moshiParser in getTranslations,
         * registerFcmToken, unregisterFcmToken and registerEmail.
         */
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * Of the three builders, only this one accepts both a parameter list and headers.
     * vodApiRequest has no header argument, and publicApiRequest has no parameter list, so
     * public-api calls carry their data in the path or the body.
     */
    private fun mainApiRequest(action: String, params: List<Pair<String, Any?>> = emptyList(), postBody: RequestBody? = null, headers: Map<String, String>? = null): Request =
            rawRequest("${apiUrl.withEndSlash()}$MAIN_API_SUFFIX/$action", params, postBody, headers)

    /**
     * No params are passed, so rawRequest's empty default applies and the URL gets no query string
     * at all.
     */
    private fun publicApiRequest(action: String, postBody: RequestBody? = null, headers: Map<String, String>? = null): Request =
            rawRequest("${apiUrl.withEndSlash()}$PUBLIC_API_SUFFIX/$action", postBody = postBody, headers = headers)

    /**
     * All VOD calls go through here, and none of them can attach headers.
     */
    private fun vodApiRequest(action: String, params: List<Pair<String, Any?>> = emptyList(), postBody: RequestBody? = null): Request =
            rawRequest("${apiUrl.withEndSlash()}$VOD_API_SUFFIX/$action", params, postBody)

    /**
     * Here action is already a full URL, not an action name; getTimedData passes an absolute URL
     * with no params, so it is used unchanged. Only values are URL-encoded, as UTF-8, and keys go
     * in as written. Values go through toString first, so a Boolean true is sent as "true" and a
     * Long 42 as "42".
     */
    private fun rawRequest(action: String, params: List<Pair<String, Any?>> = emptyList(), postBody: RequestBody? = null, headers: Map<String, String>? = null): Request {
        // The "?" depends on the whole list, before nulls are filtered out. A list whose values
        // are all null therefore still gives a URL ending in a bare "?".
        val paramString = if (params.isNotEmpty()) "?" else ""
        // Parameters with a null value are left out of the query string
        val url = action + paramString + params
                .filter { it.second != null }
                .joinToString("&") { (key, value) -> "${key}=${URLEncoder.encode(value.toString(), "UTF-8")}" }

        // Request.Builder defaults to GET. The second apply switches to POST only when postBody is
        // non-null, so every call without a body is a GET carrying all its data in the query.
        return Request.Builder()
                .url(url)
                .apply {
                        // Each map entry becomes one header, and a null map adds none. The
                        // publicApiRequest callers build the map from getBearerHeader, so it holds
                        // at most the Authorization header.
                        headers?.forEach { (key, value) ->
                                addHeader(key, value)
                        }
                }
                .apply { postBody?.let { post(it) } }
                .build()
    }

    /**
     * Nulls are dropped before joining with commas, so callers can pass conditional parts
     * directly. For example, ("events", null) gives "events". (null, null) gives an empty string,
     * which is not null, so rawRequest still sends the detail key with an empty value.
     */
    private fun detailParams(vararg componentString: String?) = componentString.filterNotNull().joinToString(",")

    /**
     * Yields the pair Authorization to "Bearer <key>" only for a non-empty key. A null or empty
     * key gives null, which listOfNotNull in getCustomizationProviders and registerEmail drops,
     * leaving the request with no headers.
     */
    private fun getBearerHeader(key: String?): Pair<String, String>? =
            key?.takeIf { it.isNotEmpty() }?.let { "Authorization" to "Bearer $it" }

    /**
     * Uses plain execute rather than executeAuth. A null product or serial is left out of the
     * query, while type always carries the injected deviceType.
     */
    fun startPairing(product: String?, serial: String?): Observable<StartPairing> {
        val request = mainApiRequest("start-pairing", listOf(
                "type" to deviceType,
                "product" to product,
                "serial" to serial
        ))
        return requestExecutor.execute(request, StartPairing::class.java)
    }

    /**
     * Calling startPairing only builds the Observable. awaitFirst then suspends on Dispatchers.IO
     * until the first item arrives. If the Observable fails, its error is thrown here, and if it
     * completes with no item, awaitFirst throws NoSuchElementException. The other *Suspend
     * wrappers follow the same pattern.
     */
    suspend fun startPairingSuspend(product: String, serial: String): StartPairing {
        val source = startPairing(product, serial)
        return withContext(Dispatchers.IO) { source.awaitFirst() }
    }

    /**
     * Sends the pair of values from startPairing's result under deviceId and password. Null values
     * drop their keys.
     */
    fun pairingState(deviceId: String?, password: String?): Observable<PairingState> {
        val request = mainApiRequest("pairing-state", listOf(
                "deviceId" to deviceId,
                "password" to password
        ))
        return requestExecutor.execute(request, PairingState::class.java)
    }

    /**
     * Non-null parameters here feed the nullable ones of pairingState, so both keys are always
     * sent from this path.
     */
    suspend fun pairingStateSuspend(deviceId: String, password: String): PairingState {
        val source = pairingState(deviceId, password)
        return withContext(Dispatchers.IO) { source.awaitFirst() }
    }


    /**
     * The MAC is normalized once by MiscUtils.fixMacAddress. That same fixedMac is sent as the pin
     * query value and given to executeSigned, so the two always agree. pinType is fixed to "mac".
     */
    suspend fun finishPairingMac(mac: String, product: String, serial: String): FinishPairing {
        val fixedMac = MiscUtils.fixMacAddress(mac)

        val request = mainApiRequest("finish-pairing", listOf(
                "pinType" to "mac",
                "type" to deviceType,
                "pin" to fixedMac,
                "serial" to serial,
                "product" to product
        ))
        return requestExecutor.executeSigned(request, fixedMac, FinishPairing::class.java)
    }

    /**
     * JvmOverloads gives Java callers a no-argument overload. With targetUrl null, the url key is
     * omitted, leaving only the trailing "?" described in rawRequest.
     */
    @JvmOverloads
    fun webLoginUsingToken(targetUrl: String? = null): Observable<WebLoginToken> {
        val request = mainApiRequest("web-login-token", listOf("url" to targetUrl))
        return requestExecutor.execute(request, WebLoginToken::class.java)
    }

    /**
     * Same create-pairing action as createPairing, but it sends accessService, userRemoteId and
     * accessToken instead of a username and password. showEmail is always 1, product comes from
     * MiscUtils.getProductName, unit is read from the field at call time, and checkLimit passes
     * through the toInt extension.
     */
    fun createOAuthPairing(service: String?, userRemoteId: String?, accessToken: String?, serial: String?, checkLimit: Boolean): Observable<DevicePairing> {
        val request = mainApiRequest("create-pairing", listOf(
                "accessService" to service,
                "userRemoteId" to userRemoteId,
                "accessToken" to accessToken,
                "type" to deviceType,
                "serial" to serial,
                "product" to MiscUtils.getProductName(),
                "unit" to unit,
                "checkLimit" to checkLimit.toInt(),
                "showEmail" to 1
        ))

        return requestExecutor.execute(request, DevicePairing::class.java)
    }

    /**
     * Unlike createOAuthPairing, this call sends lang from MiscUtils.getSystemLanguageIso639 and
     * no showEmail key. checkLimit is a nullable Boolean handed to the toInt extension.
     */
    fun createPairing(login: String?, password: String?, serial: String?, checkLimit: Boolean?): Observable<DevicePairing> {
        val request = mainApiRequest("create-pairing", listOf(
                "username" to login,
                "password" to password,
                "type" to deviceType,
                "serial" to serial,
                "lang" to MiscUtils.getSystemLanguageIso639(),
                "product" to MiscUtils.getProductName(),
                "unit" to unit,
                "checkLimit" to checkLimit.toInt()
        ))
        return requestExecutor.execute(request, DevicePairing::class.java)
    }

    suspend fun createPairingSuspend(login: String, password: String, serial: String, checkLimit: Boolean?): DevicePairing {
        val source = createPairing(login, password, serial, checkLimit)
        return withContext(Dispatchers.IO) { source.awaitFirst() }
    }

    /**
     * When either argument is null, the method returns Observable.just(false) without sending any
     * request. Otherwise the Status reply is turned into a Boolean by deletePairingMapper.
     */
    fun deletePairing(deviceId: String?, password: String?): Observable<Boolean> {
        if (null == deviceId || null == password) {
            return Observable.just(false)
        }
        val request = mainApiRequest("delete-pairing", listOf(
                "deviceId" to deviceId,
                "password" to password,
                "unit" to unit
        ))

        return requestExecutor.execute(request, Status::class.java)
                .map { deletePairingMapper(it) }
    }

    /**
     * The suspend form keeps nullable parameters, so the null short-circuit in deletePairing
     * applies here too and yields false.
     */
    suspend fun deletePairingSuspend(deviceId: String?, password: String?): Boolean {
        val source = deletePairing(deviceId, password)
        return withContext(Dispatchers.IO) { source.awaitFirst() }
    }

    /**
     * Capabilities are joined by their stringValue with commas. An empty set gives an empty
     * string, which is still sent because it is not null. The String result comes from
     * deviceLoginMapper applied to the DeviceLoginResponse.
     */
    fun deviceLogin(deviceId: String?, password: String?, version: String?, capabilities: Set<Capability>): Observable<String> {
        val request = mainApiRequest("device-login", listOf(
                "deviceId" to deviceId,
                "password" to password,
                "version" to version,
                "lang" to MiscUtils.getSystemLanguageIso639(),
                "unit" to unit,
                "capabilities" to capabilities.joinToString(",") { it.stringValue }
        ))

        return requestExecutor.execute(request, DeviceLoginResponse::class.java)
                .map { deviceLoginMapper(it) }
    }

    /**
     * Uses plain execute, and linkAccountMapper turns the Status into the Boolean result.
     */
    fun linkAccount(service: String?, authToken: String?): Observable<Boolean> {
        val request = mainApiRequest("link-account", listOf(
                "accessService" to service,
                "accessToken" to authToken
        ))
        return requestExecutor.execute(request, Status::class.java)
                .map { linkAccountMapper(it) }
    }

    /**
     * Requests the get-pvr2 action with a fixed detail list and converts the Pvr2Response into a
     * Pvr through getPvrMapper. A null drmType drops the drm key.
     */
    fun getPvr(drmType: String?): Observable<Pvr> {
        val request = mainApiRequest("get-pvr2", listOf(
                "drm" to drmType,
                "detail" to detailParams("description", "score", "poster", "backdrop", "genres", "mdbTitleId", "rating")
        ))
        return requestExecutor.executeAuth(request, Pvr2Response::class.java)
                .map { getPvrMapper(it) }
    }

    /**
     * Takes no parameters, so the URL is the bare action.
     */
    fun getPvrInfo(): Observable<PvrInfo> {
        val request = mainApiRequest("get-pvr-info")
        return requestExecutor.executeAuth(request, PvrInfo::class.java)
    }

    /**
     * A null eventId drops its key. The returned String is whatever recordEventAndGetIdMapper
     * extracts from the RecordEventResponse.
     */
    fun recordEventAndGetId(eventId: String?): Observable<String> {
        val request = mainApiRequest("record-event", listOf("eventId" to eventId))

        return requestExecutor.executeAuth(request, RecordEventResponse::class.java)
                .map { recordEventAndGetIdMapper(it) }
    }

    /**
     * type is fixed to "series". The Long emitted by createRuleByMdbMapper is the kind of id that
     * activateRule, deleteRule and prolongRule take.
     */
    fun createRuleByMdb(channelId: String, mdbTitleId: Long): Observable<Long> {
        val request = mainApiRequest("create-rule-mdb", listOf(
                "channel" to channelId,
                "mdbTitleId" to mdbTitleId,
                "type" to "series"
        ))

        return requestExecutor.executeAuth(request, CreateRuleResponse::class.java)
                .map { createRuleByMdbMapper(it) }
    }

    /**
     * The rule id goes into the query through toString.
     */
    fun activateRule(ruleId: Long): Observable<Boolean> {
        val request = mainApiRequest("activate-rule", listOf("ruleId" to ruleId))

        return requestExecutor.executeAuth(request, Status::class.java)
                .map { activateRuleMapper(it) }
    }

    /**
     * Status reply, mapped by deleteRecordMapper.
     */
    fun deleteRecord(recordId: Long): Observable<Boolean> {
        val request = mainApiRequest("delete-record", listOf("recordId" to recordId))

        return requestExecutor.executeAuth(request, Status::class.java)
                .map { deleteRecordMapper(it) }
    }

    /**
     * cascadeDelete passes through toInt before being sent under the cascade key.
     */
    fun deleteRule(ruleId: Long, cascadeDelete: Boolean): Observable<Boolean> {
        val request = mainApiRequest("delete-rule", listOf(
                "ruleId" to ruleId,
                "cascade" to cascadeDelete.toInt()
        ))

        return requestExecutor.executeAuth(request, Status::class.java)
                .map { deleteRuleMapper(it) }
    }

    /**
     * Works on a single record; prolongRule does the same for a rule id.
     */
    fun prolongRecord(recordId: Long): Observable<Boolean> {
        val request = mainApiRequest("prolong-record", listOf("recordId" to recordId))

        return requestExecutor.executeAuth(request, Status::class.java)
                .map { prolongRecordMapper(it) }
    }

    /**
     * Status reply, mapped by prolongRuleMapper.
     */
    fun prolongRule(ruleId: Long): Observable<Boolean> {
        val request = mainApiRequest("prolong-rule", listOf("ruleId" to ruleId))

        return requestExecutor.executeAuth(request, Status::class.java)
                .map { prolongRuleMapper(it) }
    }

    /**
     * Sends the title id under mdbId, while getMdbTitleInfo sends the same kind of value under
     * titleId. The key names must stay as the server expects for each action.
     */
    fun deleteMdbRecords(channelId: String, mdbTitleId: Long): Observable<Boolean> {
        val request = mainApiRequest("delete-mdb-records", listOf(
                "channel" to channelId,
                "mdbId" to mdbTitleId
        ))

        return requestExecutor.executeAuth(request, Status::class.java)
                .map { deleteMdbRecordsMapper(it) }
    }

    /**
     * Returns the parsed MdbTitleInfo directly, with no mapper. The detail list is fixed.
     */
    fun getMdbTitleInfo(channelId: String, mdbTitleId: Long): Observable<MdbTitleInfo> {
        val request = mainApiRequest("mdb-title", listOf(
                "titleId" to mdbTitleId,
                "channel" to channelId,
                "detail" to detailParams("description", "score", "poster", "backdrop", "genres", "mdbIdTitle", "rating")
        ))

        return requestExecutor.executeAuth(request, MdbTitleInfo::class.java)
    }

    /**
     * Takes no parameters and returns the parsed CategoryList.
     */
    fun getCategoryList(): Observable<CategoryList> {
        val request = mainApiRequest("show-category-list")
        return requestExecutor.executeAuth(request, CategoryList::class.java)
    }

    /**
     * detail is built from the two flags through detailParams, so with both false the key is sent
     * empty. Poster and backdrop sizes are sent as their size and dropped when null.
     * disableTopShows is sent as "true" or "false" under the key disableTopShow.
     */
    fun getRecommendation(category: String, includeEvents: Boolean, includeSubcategories: Boolean, posterSize: PosterSize?,
                          backdropSize: BackdropSize?, eventCount: Int, disableTopShows: Boolean): Observable<Recommendation> {
        val request = mainApiRequest("show-category", listOf(
                "category" to category,
                "detail" to detailParams(
                        if (includeEvents) "events" else null,
                        if (includeSubcategories) "subcategories" else null
                ),
                "posterSize" to posterSize?.size,
                "backdropSize" to backdropSize?.size,
                "eventCount" to eventCount,
                "disableTopShow" to disableTopShows
        ))

        return requestExecutor.executeAuth(request, Recommendation::class.java)
    }

    /**
     * includeDetail defaults to true. When it is false, detail is null and the key is omitted
     * entirely, rather than sent empty. The string "event" is passed to executeAuth along with the
     * Program type.
     */
    fun getEpgEvent(eventId: String?, backdropSize: BackdropSize?, posterSize: PosterSize?, includeDetail: Boolean = true): Observable<Program> {
        val request = mainApiRequest("epg-event", listOf(
                "eventId" to eventId,
                "backdropSize" to backdropSize?.size,
                "detail" to if (includeDetail) detailParams("people", "origins", "rating") else null,
                "posterSize" to posterSize?.size,
                "allowOrder" to true
        ))

        return requestExecutor.executeAuth(request, Program::class.java, "event")
    }

    /**
     * Same epg-event action as getEpgEvent, but detail also asks for series. It parses
     * EpgEventWithSeries and passes no extra string to executeAuth.
     */
    fun getEpgEventWithSeriesInfo(eventId: String?, backdropSize: BackdropSize?, posterSize: PosterSize?): Observable<EpgEventWithSeries> {
        val request = mainApiRequest("epg-event", listOf(
                "eventId" to eventId,
                "backdropSize" to backdropSize?.size,
                "detail" to detailParams("series", "people", "origins", "rating"),
                "posterSize" to posterSize?.size,
                "allowOrder" to true
        ))
        return requestExecutor.executeAuth(request, EpgEventWithSeries::class.java)
    }

    /**
     * before and after carry previousCount and nextCount around eventId on the given channel,
     * middle is fixed to 0, and the ChannelEpgResponse is flattened into a list by
     * getAdjacentProgramsMapper.
     */
    fun getAdjacentPrograms(channelId: String, eventId: String, previousCount: Int, nextCount: Int): Observable<List<Program>> {
        val request = mainApiRequest("channel-epg", listOf(
                "channel" to channelId,
                "eventId" to eventId,
                "before" to previousCount,
                "after" to nextCount,
                "middle" to 0,
                "detail" to detailParams("description", "score", "poster", "backdrop", "genres", "rating"),
                "allowOrder" to true
        ))

        return requestExecutor.executeAuth(request, ChannelEpgResponse::class.java)
                .map { getAdjacentProgramsMapper(it) }
    }

    /**
     * Only a non-null query of at least two characters reaches the server. For example, "a" or
     * null emits an empty list at once, while "ab" sends epg-search. type always asks for tv,
     * radio and pvr.
     */
    fun searchEpg(query: String?, includeDetails: Boolean): Observable<List<Program>> {
        if (query != null && query.length >= 2) {
            val request = mainApiRequest("epg-search", listOf(
                    "query" to query,
                    "detail" to if (includeDetails) detailParams("poster", "description") else null,
                    "type" to detailParams("tv", "radio", "pvr"),
                    "allowOrder" to true
            ))

            return requestExecutor.executeAuth(request, SearchEpgResponse::class.java)
                    .map { searchEpgMapper(it) }
        } else {
            return Observable.just(emptyList())
        }
    }

    /**
     * The start time is formatted with a Joda pattern in the DateTime's own zone, then
     * URL-encoded, so the space before the hour becomes "+". A null or empty channel list drops
     * the channels key. Otherwise the channels' remoteId values are joined with commas, for
     * example two channels with ids a and b give "a,b".
     */
    fun getEpgWindow(startTime: DateTime, durationMinutes: Int, includeDetail: Boolean, posterSize: PosterSize?, backdropSize: BackdropSize?, channels: List<Channel>?): Observable<Map<String, List<Program>>> {

        val request = mainApiRequest("epg", listOf(
                "time" to startTime.toString("yyyy-MM-dd HH:mm"),
                "duration" to durationMinutes,
                "detail" to if (includeDetail) detailParams("description", "score", "poster", "backdrop", "genres", "rating") else null,
                "posterSize" to posterSize?.size,
                "backdropSize" to backdropSize?.size,
                "channels" to channels?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.remoteId },
                "allowOrder" to true
        ))

        return requestExecutor.executeAuth(request, EpgResponse::class.java).map { getEpgWindowMapper(it) }
    }

    /**
     * Shared by getPlaylist and pinLock, so both parse the reply as a Playlist through
     * executeAuth.
     */
    private fun executePlaylistRequest(request: Request): Observable<Playlist> =
            requestExecutor.executeAuth(request, Playlist::class.java)

    /**
     * force is always true. type is the ChannelType's toString lowercased with
     * lowerCaseUsingDefaultLocale, and it is dropped when channelType is null. Capabilities are
     * comma-joined by stringValue. enableSubtitles passes through toInt, and the cast value comes
     * from mapIfTrue on isChromecast.
     */
    fun getPlaylist(streamQuality: Int?, streamFormat: String?, radioStreamFormat: String?, logoSize: Int?, whiteLogo: Boolean, capabilities: Set<Capability>,
                    channelType: Channel.ChannelType?, drmType: String?, isChromecast: Boolean, enableSubtitles: Boolean): Observable<Playlist> {
        val request = mainApiRequest("playlist", listOf(
                "quality" to streamQuality,
                "force" to true,
                "format" to streamFormat,
                "radioFormat" to radioStreamFormat,
                "logosize" to logoSize,
                "whitelogo" to whiteLogo,
                "capabilities" to capabilities.joinToString(",") { it.stringValue },
                "type" to channelType?.toString()?.lowerCaseUsingDefaultLocale(),
                "drm" to drmType,
                "cast" to isChromecast.mapIfTrue { "chromecast" },
                "subtitles" to enableSubtitles.toInt()
        ))

        return executePlaylistRequest(request)
    }

    /**
     * format and radioFormat are non-null, so those keys are always sent. drmType and quality drop
     * out when null, and overrun passes through toInt. This method is the event counterpart of
     * getRecordTimeShift, which has no overrun.
     */
    fun getTimeShift(eventId: String, format: String, radioFormat: String, drmType: String?, capabilities: Set<Capability>, quality: Int?, isChromecast: Boolean, overrun: Boolean): Observable<TimeShift> {
        val request = mainApiRequest("event-timeshift", listOf(
                "format" to format,
                "radioFormat" to radioFormat,
                "eventId" to eventId,
                "drm" to drmType,
                "capabilities" to capabilities.joinToString(",") { it.stringValue },
                "quality" to quality,
                "overrun" to overrun.toInt(),
                "cast" to isChromecast.mapIfTrue { "chromecast" }
        ))
        return requestExecutor.executeAuth(request, TimeShift::class.java)
    }

    /**
     * Uses a recorded item's id in place of an eventId and has no overrun flag. Otherwise it
     * builds the same parameters as getTimeShift.
     */
    fun getRecordTimeShift(recordId: Long, format: String, radioFormat: String, drmType: String?, capabilities: Set<Capability>, quality: Int?, isChromecast: Boolean): Observable<TimeShift> {
        val request = mainApiRequest("record-timeshift", listOf(
                "format" to format,
                "radioFormat" to radioFormat,
                "recordId" to recordId,
                "drm" to drmType,
                "capabilities" to capabilities.joinToString(",") { it.stringValue },
                "quality" to quality,
                "cast" to isChromecast.mapIfTrue { "chromecast" }
        ))

        return requestExecutor.executeAuth(request, TimeShift::class.java)
    }

    /**
     * All the data travels in the POST body built by PostBodyHelper.buildChannelSortPostBody.
     * pickFavoriteChannels hits the same set-channel-sort action with a body from a different
     * builder.
     */
    fun sendChannelSort(channels: List<Channel>, channelType: Channel.ChannelType, profileId: Long): Observable<Boolean> {
        val postBody = PostBodyHelper.buildChannelSortPostBody(channels, channelType, profileId)
        val request = mainApiRequest("set-channel-sort",
                postBody = postBody)
        return requestExecutor.executeAuth(request, Status::class.java)
                .map { sendChannelSortMapper(it) }
    }

    /**
     * The url is used as is, with no api root added, so it must already be absolute. The reply is
     * handled by executeTimeDataRequest rather than by a typed execute call.
     */
    fun getTimedData(url: String): Observable<TimedData> {
        val request = rawRequest(url)

        return requestExecutor.executeTimeDataRequest(request)
    }

    /**
     * StreamQualitiesResponse is unwrapped into the list by getStreamQualitiesMapper.
     */
    fun getStreamQualities(): Observable<List<StreamQuality>> {
        val request = mainApiRequest("get-stream-qualities")
        return requestExecutor.executeAuth(request, StreamQualitiesResponse::class.java)
                .map { getStreamQualitiesMapper(it) }
    }

    /**
     * Locking returns a Playlist, parsed through the same helper as getPlaylist. useAppApi is
     * fixed to 1.
     */
    fun pinLock(): Observable<Playlist> {
        val request = mainApiRequest("pin-lock", listOf(
                "useAppApi" to 1
        ))
        return executePlaylistRequest(request)
    }

    /**
     * noData is always true and useAppApi always 1. The Status is reduced to a Boolean by
     * pinUnlockMapper.
     */
    fun pinUnlock(pin: String): Observable<Boolean> {
        val request = mainApiRequest("pin-unlock", listOf(
                "pin" to pin,
                "noData" to true,
                "useAppApi" to 1
        ))
        return requestExecutor.executeAuth(request, Status::class.java)
                .map { pinUnlockMapper(it) }
    }

    /**
     * When oldPin is omitted, newPin is sent as both values. For example, setPin("1234") sends
     * oldPin=1234 and newPin=1234.
     */
    fun setPin(newPin: String, oldPin: String? = null): Observable<Boolean> {
        val request = mainApiRequest("set-pin", listOf(
                "oldPin" to (oldPin ?: newPin),
                "newPin" to newPin
        ))
        return requestExecutor.executeAuth(request, Status::class.java)
                .map { setPinMapper(it) }
    }

    /**
     * The IsPinValidResponse is reduced to a Boolean by verifyPinMapper.
     */
    fun verifyPin(pin: String): Observable<Boolean> {
        val request = mainApiRequest("verify-pin", listOf(
                "pin" to pin
        ))
        return requestExecutor.executeAuth(request, IsPinValidResponse::class.java)
                .map { verifyPinMapper(it) }
    }

    /**
     * Mutates the response in place and returns the same object so it fits inside a map call.
     * Every category, and the value of every entry in the entries map, gets the database the
     * request was made for, since the request only sent its name.
     */
    private fun enhance(response: VodCategoryEntriesResponse, database: VodDatabase): VodCategoryEntriesResponse {
        response.categories.forEach {
            it.database = database
        }
        response.entries.forEach {
            it.value.database = database
        }

        return response
    }

    /**
     * Only the wrapped vodEntry gets the database. getVodEntry passes the database here because it
     * is not part of that request.
     */
    private fun enhance(response: VodEntryFull, database: VodDatabase): VodEntryFull {
        response.vodEntry.database = database
        return response
    }

    /**
     * Series variant: each category and entry takes the series' database, and each entry also gets
     * parent set to series.id, linking the episodes back to the entry they were fetched for.
     */
    private fun enhance(response: VodCategoryEntriesResponse, series: VodEntry): VodCategoryEntriesResponse {
        response.categories.forEach {
            it.database = series.database
        }
        response.entries.forEach {
            it.value.apply {
                this.database = series.database
                this.parent = series.id
            }
        }

        return response
    }

    /**
     * A null view drops the key. The response is unwrapped by getVodCategoryGroupsMapper.
     */
    fun getVodCategoryGroups(view: String?): Observable<List<VodCategoryGroup>> {
        val request = vodApiRequest("get-category-groups", listOf(
                "view" to view
        ))

        return requestExecutor.executeAuth(request, VodCategoryGroupsResponse::class.java)
                .map { getVodCategoryGroupsMapper(it) }
    }

    /**
     * Sends entries as 0 and returns only the enhanced categories. filterCategory and
     * categoryGroupId drop out when null. onlyAccessibleVODs is read from the field at call time.
     */
    fun getAllVodCategories(database: VodDatabase, categoryGroupId: Long?, filterCategory: String? = null): Observable<List<VodCategory>> {
        val request = vodApiRequest("get-category-entries", listOf(
                "view" to database.dbName,
                "categoryGroups" to categoryGroupId,
                "entries" to 0,
                "categories" to filterCategory,
                "includeLocked" to true,
                "onlyAccessible" to onlyAccessibleVODs
        ))

        return requestExecutor.executeAuth(request, VodCategoryEntriesResponse::class.java)
                .map { enhance(it, database).categories }
    }

    /**
     * Differs from getAllVodCategories by sending entries as -1 and returning structure instead of
     * categories, after the same enhance step.
     */
    fun getAllVodCategoriesWithEntries(database: VodDatabase, categoryGroupId: Long?): Observable<List<VodCategoryWithEntries>> {
        val request = vodApiRequest("get-category-entries", listOf(
                "view" to database.dbName,
                "categoryGroups" to categoryGroupId,
                "entries" to -1,
                "includeLocked" to true,
                "onlyAccessible" to onlyAccessibleVODs
        ))

        return requestExecutor.executeAuth(request, VodCategoryEntriesResponse::class.java)
                .map { enhance(it, database).structure }
    }

    /**
     * An entry with hasCategories false emits an empty list without a request. Otherwise the query
     * uses the entry's own database name and id, and the series form of enhance sets the database
     * and parent on the results.
     */
    fun getVodSeries(vodEntry: VodEntry): Observable<List<VodCategoryWithEntries>> {
        if (!vodEntry.hasCategories) {
            return Observable.just(emptyList())
        }

        //TODO: how is getCategoryEntries different to getVodEntries for list of categories and entries?
        val request = vodApiRequest("get-category-entries", listOf(
                "view" to vodEntry.database.dbName,
                "entries" to -1,
                "entryId" to vodEntry.id,
                "includeLocked" to true,
                "onlyAccessible" to onlyAccessibleVODs
        ))
        return requestExecutor.executeAuth(request, VodCategoryEntriesResponse::class.java)
                .map { enhance(it, vodEntry).structure }
    }

    /**
     * An empty vararg emits an IllegalArgumentException without a request. Category ids are
     * comma-joined, for example ids 3 and 7 give "3,7". Every returned entry gets the first
     * category's database, and the entries of each structure element are flattened into one list
     * in order.
     */
    fun getVodEntries(posterSize: PosterSize?, vararg vodCategory: VodCategory): Observable<List<VodEntry>> {
        if (vodCategory.isEmpty()) {
            return Observable.error(IllegalArgumentException("Please provide at least one category"))
        }

        val request = vodApiRequest("get-category-entries", listOf(
                "categories" to vodCategory.joinToString(",") { it.id.toString() },
                "entries" to -1,
                "posterSize" to posterSize?.size,
                "includeLocked" to true,
                "onlyAccessible" to onlyAccessibleVODs
        ))

        return requestExecutor.executeAuth(request, VodCategoryEntriesResponse::class.java).map {
            //TODO: may not be correct
            enhance(it, vodCategory.first().database)
                    .structure
                    .map { it.entries }
                    .flatten()
        }
    }

    /**
     * All the query parameters come from filter.toParams(). Unlike the vararg overload, no enhance
     * step sets the database here.
     */
    fun getVodEntries(filter: VodCategoryFilter): Observable<List<VodEntry>> {
        val request = vodApiRequest("get-category-entries", filter.toParams())
        return requestExecutor.executeAuth(request, VodCategoryEntriesResponse::class.java)
                .map { getVodEntriesFilterMapper(it) }
    }

    /**
     * The name is embedded in a metadata value. For example, "foo bar" is sent as
     * metadata=name%3Dfoo+bar, since encoding turns "=" into %3D and the space into "+".
     */
    fun searchVod(byName: String): Observable<List<VodEntry>> {
        val request = vodApiRequest("filter-entries", listOf("metadata" to "name=$byName"))
        return requestExecutor.executeAuth(request, VodFilterResponse::class.java).map { searchVodMapper(it) }
    }

    /**
     * The database argument is not sent. It is only applied to the reply through enhance, so
     * callers must pass the database the entry belongs to.
     */
    fun getVodEntry(entryId: Long, database: VodDatabase, posterSize: PosterSize?): Observable<VodEntryFull> {
        val request = vodApiRequest("get-entry", listOf(
                "entryId" to entryId,
                "detail" to detailParams("events", "creators", "order", "related", "comments", "categories"),
                "posterSize" to posterSize?.size
        ))
        return requestExecutor.executeAuth(request, VodEntryFull::class.java)
                .map { enhance(it, database) }
    }

    @Deprecated("Should use continue-watching in the future")
    fun setWatched(eventId: Long, position: Long): Observable<Boolean> {
        val request = vodApiRequest("set-watched", listOf(
                "eventId" to eventId,
                "position" to position
        ))
        return requestExecutor.executeAuth(request, Status::class.java).map { setWatchedMapper(it) }
    }

    /**
     * Status reply, mapped by addFavoriteEntryMapper; removeFavoriteEntry mirrors it.
     */
    fun addFavoriteEntry(entryId: Long): Observable<Boolean> {
        val request = vodApiRequest("add-favorite-entry", listOf("entryId" to entryId))
        return requestExecutor.executeAuth(request, Status::class.java).map { addFavoriteEntryMapper(it) }
    }

    /**
     * An empty format and a negative quality are both turned into null, so their keys are dropped.
     * For example, quality -1 is omitted while 0 is sent. useDrm passes through toInt, and the
     * event is identified by event.id only.
     */
    fun getVodEventStream(event: VodEvent, format: String?, useDrm: Boolean, capabilities: Set<Capability>, quality: Int?, isChromecast: Boolean): Observable<VodEventStream> {
        val request = vodApiRequest("get-event-stream", listOf(
                "eventId" to event.id,
                "format" to format?.takeIf { it.isNotEmpty() },
                "drm" to useDrm.toInt(),
                "capabilities" to capabilities.joinToString(",") { it.stringValue },
                "quality" to quality?.takeIf { it >= 0 },
                "cast" to isChromecast.mapIfTrue { "chromecast" }
        ))

        return requestExecutor.executeAuth(request, VodEventStream::class.java)
    }

    /**
     * Same shape as addFavoriteEntry on the remove action.
     */
    fun removeFavoriteEntry(entryId: Long): Observable<Boolean> {
        val request = vodApiRequest("remove-favorite-entry", listOf("entryId" to entryId))
        return requestExecutor.executeAuth(request, Status::class.java).map { removeFavoriteEntryMapper(it) }
    }

    /**
     * Takes no parameters and returns the parsed UserInfo.
     */
    fun getUserInfo(): Observable<UserInfo> {
        val request = mainApiRequest("get-user-info")
        return requestExecutor.executeAuth(request, UserInfo::class.java)
    }

    /**
     * Uses executeSuspend rather than executeAuthSuspend, and the result is the Status's isSuccess
     * flag.
     */
    suspend fun changeEmail(deviceId: String, password: String, newEmail: String): Boolean {
        val request = mainApiRequest("change-email", listOf(
                "deviceId" to deviceId,
                "password" to password,
                "email" to newEmail
        ))
        return requestExecutor.executeSuspend(request, Status::class.java).isSuccess
    }

    /**
     * The register call goes through executeAuthSuspend and returns the parsed RegisterForDrm. Its
     * unregister counterpart uses executeSuspend and returns only isSuccess.
     */
    suspend fun registerForDrmDebug(type: String): RegisterForDrm {
        val request = mainApiRequest("register-for-drm", listOf(
                "type" to type
        ))
        return requestExecutor.executeAuthSuspend(request, RegisterForDrm::class.java)
    }

    suspend fun unregisterFromDrmDebug(): Boolean {
        val request = mainApiRequest("unregister-from-drm")
        return requestExecutor.executeSuspend(request, Status::class.java).isSuccess
    }

    /**
     * Same deviceId and password pair as changeEmail, sent through executeSuspend, and the result
     * is the Status's isSuccess flag.
     */
    suspend fun resendActivationEmail(deviceId: String, password: String): Boolean {
        val request = mainApiRequest("resend-activation-email", listOf(
                "deviceId" to deviceId,
                "password" to password
        ))
        return requestExecutor.executeSuspend(request, Status::class.java).isSuccess
    }

    /**
     * Returns the parsed DrmRegistration with no mapper.
     */
    fun drmRegistration(type: String): Observable<DrmRegistration> {
        val request = mainApiRequest("drm-registration", listOf(
                "type" to type
        ))
        return requestExecutor.executeAuth(request, DrmRegistration::class.java)
    }

    /**
     * The list is taken out of UserProfileTypesResponse by getProfileTypesMapper.
     */
    fun getProfileTypes(): Observable<List<ProfileType>> {
        val request = mainApiRequest("user-profile-types")
        return requestExecutor.executeAuth(request, UserProfileTypesResponse::class.java)
                .map { getProfileTypesMapper(it) }
    }

    /**
     * The list is taken out of DefaultProfileImagesResponse by getDefaultProfileImagesMapper.
     */
    fun getDefaultProfileImages(): Observable<List<ProfileAvatar>> {
        val request = mainApiRequest("get-default-profile-images")
        return requestExecutor.executeAuth(request, DefaultProfileImagesResponse::class.java)
                .map { getDefaultProfileImagesMapper(it) }
    }

    fun getProfiles(): Observable<UserProfilesResponse> {
        val request = mainApiRequest("user-profiles")
        return requestExecutor.executeAuth(request, UserProfilesResponse::class.java)
    }

    /**
     * The profile id is sent under the key profile, as in the edit, delete and switch calls.
     */
    fun getProfile(profileId: Long): Observable<ProfileFull> {
        val request = mainApiRequest("get-user-profile", listOf(
                "profile" to profileId
        ))
        return requestExecutor.executeAuth(request, ProfileFull::class.java)
    }

    /**
     * A null isLockedByPin is treated as false before toInt, so locked is always sent, while a
     * null avatarId drops the avatar key. The new profile's id is taken from ProfileIdResponse by
     * createProfileMapper.
     */
    fun createProfile(name: String, type: ProfileType, avatarId: Long?, isLockedByPin: Boolean?): Observable<Long> {
        val request = mainApiRequest("create-user-profile", listOf(
                "name" to name,
                "type" to type.id,
                "avatar" to avatarId,
                "locked" to (isLockedByPin ?: false).toInt()
        ))
        return requestExecutor.executeAuth(request, ProfileIdResponse::class.java)
                .map { createProfileMapper(it) }
    }

    /**
     * willBeDefault is sent as "true" or "false", while isLockedByPin passes through toInt. The
     * two flags are encoded differently, and neither should be changed without the other side.
     */
    fun editProfile(profileId: Long, name: String?, willBeDefault: Boolean?, type: ProfileType?, avatarId: Long?, isLockedByPin: Boolean?): Observable<Boolean> {
        // In this call a null name, default, type, avatar or lock flag leaves that key out of the
        // query, so the profile keeps what it had.
        val request = mainApiRequest("modify-user-profile", listOf(
                "profile" to profileId,
                "name" to name,
                "default" to willBeDefault,
                "type" to type?.id,
                "avatar" to avatarId,
                "locked" to isLockedByPin?.toInt()
        ))
        return requestExecutor.executeAuth(request, Status::class.java).map { editProfileMapper(it) }
    }

    fun deleteProfile(profileId: Long): Observable<Boolean> {
        val request = mainApiRequest("delete-user-profile", listOf(
                "profile" to profileId
        ))
        return requestExecutor.executeAuth(request, Status::class.java).map { deleteProfileMapper(it) }
    }

    /**
     * Status reply, mapped by switchProfileMapper; switchProfileSuspend awaits it on
     * Dispatchers.IO.
     */
    fun switchProfile(profileId: Long): Observable<Boolean> {
        val request = mainApiRequest("switch-profile", listOf(
                "profile" to profileId
        ))
        return requestExecutor.executeAuth(request, Status::class.java).map { switchProfileMapper(it) }
    }

    suspend fun switchProfileSuspend(profileId: Long): Boolean {
        val source = switchProfile(profileId)
        return withContext(Dispatchers.IO) { source.awaitFirst() }
    }

    /**
     * Shares the set-channel-sort action with sendChannelSort. The body from
     * buildProfileChannelPickerPostBody decides what the server stores, and there is no query
     * string.
     */
    fun pickFavoriteChannels(channels: List<Channel>, profileId: Long): Observable<Boolean> {
        val postBody = PostBodyHelper.buildProfileChannelPickerPostBody(
                channels,
                profileId
        )
        val request = mainApiRequest("set-channel-sort", postBody = postBody)
        return requestExecutor.executeAuth(request, Status::class.java)
                .map { pickFavoriteChannelsMapper(it) }
    }

    /**
     * The Long result is taken from AddShoppingOrderItemResponse by addShoppingOrderItemMapper.
     */
    fun addShoppingOrderItem(itemId: Long): Observable<Long> {
        val request = mainApiRequest("shopping-order-add-item", listOf(
                "itemId" to itemId
        ))
        return requestExecutor.executeAuth(request, AddShoppingOrderItemResponse::class.java)
                .map { addShoppingOrderItemMapper(it) }
    }

    /**
     * lang comes from the system language, and the string "service" is passed to executeAuth along
     * with the ShoppingItem type.
     */
    fun getShoppingItemDetail(itemId: Long): Observable<ShoppingItem> {
        val request = mainApiRequest("shopping-item-detail", listOf(
                "itemId" to itemId,
                "lang" to MiscUtils.getSystemLanguageIso639()
        ))
        return requestExecutor.executeAuth(request, ShoppingItem::class.java, "service")
    }

    fun getShoppingOrderStatus(): Observable<ShoppingOrderStatus> {
        val request = mainApiRequest("shopping-order-status")
        return requestExecutor.executeAuth(request, ShoppingOrderStatus::class.java)
    }

    /**
     * Sends both query parameters and a JSON body of TranslationBody(phrases), so the request is a
     * POST. It uses plain execute.
     */
    fun getTranslations(phrases: List<String>, customization: String, language: String): Observable<TranslationBulk> {
        val request = mainApiRequest("translate-bulk", listOf(
                "lang" to language,
                "customization" to customization,
                "deviceType" to deviceType
        ), postBody = moshiParser.toJson(TranslationBody(phrases), TranslationBody::class.java).toRequestBody(JSON))
        return requestExecutor.execute(request, TranslationBulk::class.java)
    }

    /**
     * Bypasses rawRequest entirely: no api root, no parameters, no headers, and a GET. The body is
     * parsed as a String through execute.
     */
    fun pingUrl(url: String): Observable<String> {
        val request = Request.Builder()
                .url(url)
                .build()
        return requestExecutor.execute(request, String::class.java)
    }

    /**
     * Observable form of the time call through execute. getTimeSuspend calls executeSuspend
     * directly instead of awaiting this Observable.
     */
    fun getTime(): Observable<Time> {
        val request = mainApiRequest("time")
        return requestExecutor.execute(request, Time::class.java)
    }

    suspend fun getTimeSuspend(): Time {
        val request = mainApiRequest("time")
        return requestExecutor.executeSuspend(request, Time::class.java)
    }

    /**
     * type is always "crash". The ReportProblemResponse is reduced to a Boolean by
     * reportProblemMapper.
     */
    fun reportProblem(log: String?, deviceID: String?, appVersion: String?): Observable<Boolean> {
        val type = "crash"

        val request = mainApiRequest("problem-report", listOf(
                "deviceId" to deviceID,
                "type" to type,
                "log" to log,
                "version" to appVersion
        ))
        return requestExecutor.execute(request, ReportProblemResponse::class.java)
                .map { reportProblemMapper(it) }
    }

    /**
     * Sent as a key/value pair with the key fixed to version. The reply is returned as the raw
     * string from executeAuthRawSuspend, unparsed.
     */
    suspend fun reportVersion(version: String): String {
        val request = mainApiRequest("report", listOf(
                "key" to "version",
                "value" to version
        ))


        return requestExecutor.executeAuthRawSuspend(request)
    }

    /**
     * The languageCode parameter shadows the injected field of the same name, so this call sends
     * the argument, not the field.
     */
    fun changeSessionLanguage(languageCode: String): Observable<Boolean> {
        val request = mainApiRequest("set-locale", listOf("lang" to languageCode))
        return requestExecutor.executeAuth(request, Status::class.java)
                .map { changeSessionLanguageMapper(it) }
    }

    suspend fun changeSessionLanguageSuspend(languageCode: String): Boolean {
        val source = changeSessionLanguage(languageCode)
        return withContext(Dispatchers.IO) { source.awaitFirst() }
    }

    /**
     * The string "info" is passed to executeAuth along with ActivatedServiceInfo. voucherInfo
     * passes the same string in its suspend call.
     */
    fun activateVoucher(code: String): Observable<ActivatedServiceInfo> {
        val request = mainApiRequest("activate-voucher", listOf(
                "code" to code
        ))
        return requestExecutor.executeAuth(request, ActivatedServiceInfo::class.java, "info")
    }

    suspend fun voucherInfo(code: String): VoucherInfo {
        val request = mainApiRequest("voucher-info", listOf("code" to code))
        return requestExecutor.executeAuthSuspend(request, VoucherInfo::class.java, "info")
    }

    /**
     * customizationIdProvider is read on each call. systemVersion comes from
     * Build.VERSION.RELEASE, and the rest comes from injected fields. It uses plain execute.
     */
    fun getAppConfig(): Observable<AppConfig> {
        val request = mainApiRequest("get-app-config", listOf(
                "deviceType" to deviceType,
                "appVersion" to versionNameWithoutSuffix,
                "customization" to customizationIdProvider.get(),
                "system" to appConfigSystemName,
                "systemVersion" to Build.VERSION.RELEASE,
                "lang" to languageCode
        ))
        return requestExecutor.execute(request, AppConfig::class.java)
    }

    suspend fun getAppConfigSuspend(): AppConfig {
        val source = getAppConfig()
        return withContext(Dispatchers.IO) { source.awaitFirst() }
    }

    /**
     * A null password drops its key, while method is always sent.
     */
    fun applyForgottenMethod(method: String, password: String?): Observable<ForgottenPinResponse> {
        val request = mainApiRequest("forgotten-pin", listOf(
                "method" to method,
                "password" to password
        ))
        return requestExecutor.executeAuth(request, ForgottenPinResponse::class.java)
    }

    /**
     * No parameters; returns the parsed Heartbeat through executeAuthSuspend.
     */
    suspend fun heartBeat(): Heartbeat {
        val request = mainApiRequest("heartbeat")
        return requestExecutor.executeAuthSuspend(request, Heartbeat::class.java)
    }

    /**
     * Unwraps the messages list from MarketingMessagesResponse directly, without a mapper.
     */
    suspend fun getMarketingMessages(): List<MarketingMessage> {
        val request = mainApiRequest("get-messages")
        return requestExecutor.executeAuthSuspend(request, MarketingMessagesResponse::class.java).messages
    }

    /**
     * action and source are ids of utils.collector.MarketingMessageAction and SourcePlay.
     */
    fun reportMarketingMessageAction(messageId: Long, source: String, action: String): Observable<Status> {
        // Returns the raw Status without reducing it to a Boolean, unlike most Status calls in
        // this class.
        val request = mainApiRequest("marketing-message-action", listOf(
                "messageId" to messageId,
                "source" to source,
                "action" to action
        ))
        return requestExecutor.executeAuth(request, Status::class.java)
    }

    /**
     * The home screen node: its rows as subItems, each with its first limit items, for the time
     * from..to (epoch seconds).
     */
    suspend fun getHomeScreenContent(limit: Int, from: Long, to: Long): Content {
        // All three values are non-null, so each key is always sent. "content" is passed to
        // executeAuthSuspend along with the Content type.
        val request = mainApiRequest("content-home-screen", listOf("limit" to limit, "from" to from, "to" to to))
        return requestExecutor.executeAuthSuspend(request, Content::class.java, "content")
    }

    /**
     * offset and limit page through one category's items, and the id is sent under the key id.
     */
    suspend fun getCategoryContent(categoryId: String, offset: Int, limit: Int): Content {
        val request = mainApiRequest("content-category", listOf("id" to categoryId, "offset" to offset, "limit" to limit))
        return requestExecutor.executeAuthSuspend(request, Content::class.java, "content")
    }

    /**
     * Same Content parsing and "content" argument as the home-screen and category calls.
     */
    suspend fun getContentDetail(contentId: String): Content {
        val request = mainApiRequest("content-detail", listOf("id" to contentId))
        return requestExecutor.executeAuthSuspend(request, Content::class.java, "content")
    }

    /**
     * Passes "result" rather than "content" to executeAuthSuspend, parsing a ContentDoAction.
     */
    suspend fun doContentAction(contentId: String, action: String): ContentDoAction {
        val request = mainApiRequest("content-action", listOf("id" to contentId, "action" to action))
        return requestExecutor.executeAuthSuspend(request, ContentDoAction::class.java, "result")
    }

    /**
     * Content whose title has the query, in one list per kind.
     */
    suspend fun searchContent(query: String): SearchContent {
        // The query is sent as is, with no minimum length check, unlike searchEpg.
        val request = mainApiRequest("content-search", listOf("query" to query))
        return requestExecutor.executeAuthSuspend(request, SearchContent::class.java, "content")
    }

    /**
     * The pin is the only parameter, and the parsed PairDeviceResponse is returned as is.
     */
    suspend fun pairDevice(pin: String): PairDeviceResponse {
        val request = mainApiRequest("pair-device", listOf(
                "pin" to pin,
        ))
        return requestExecutor.executeAuthSuspend(request, PairDeviceResponse::class.java)
    }

    /**
     * deviceId is a String here, while removeDevice, registerFcmToken and unregisterFcmToken take
     * a Long id.
     */
    suspend fun editDevice(deviceId: String, name: String): Status {
        val request = mainApiRequest("edit-device", listOf(
                "deviceId" to deviceId,
                "name" to name
        ))
        return requestExecutor.executeAuthSuspend(request, Status::class.java)
    }

    /**
     * Returns the Status as is, without checking isSuccess.
     */
    suspend fun removeDevice(deviceId: Long): Status {
        val request = mainApiRequest("remove-device", listOf("deviceId" to deviceId))
        return requestExecutor.executeAuthSuspend(request, Status::class.java)
    }

    /**
     * The device id goes into the path, for example 42 gives
     * "api/v1/notification/push/device/42/register" after the base URL. The token and type go in a
     * JSON body, so the call is a POST, and type defaults to "firebase".
     */
    suspend fun registerFcmToken(deviceId: Long, token: String, type: String = "firebase"): Status {
        val request = mainApiRequest("v1/notification/push/device/$deviceId/register",
                postBody = moshiParser.toJson(RegisterDevice(token, type), RegisterDevice::class.java)
                        .toRequestBody(JSON)
        )
        return requestExecutor.executeAuthSuspend(request, Status::class.java)
    }

    /**
     * Mirrors registerFcmToken on the deregister path, sending only the type in the body.
     */
    suspend fun unregisterFcmToken(deviceId: Long, type: String = "firebase"): Status {
        val request = mainApiRequest("v1/notification/push/device/$deviceId/deregister",
                postBody = moshiParser.toJson(UnregisterDevice(type), UnregisterDevice::class.java)
                        .toRequestBody(JSON)
        )
        return requestExecutor.executeAuthSuspend(request, Status::class.java)
    }

    /**
     * Goes to the public-api root with the current customization id in the path. The bearer header
     * is added only when publicApiKey currently gives a non-empty key. It uses plain execute.
     */
    fun getCustomizationProviders(): Observable<RegistrationProvider> {
        val customization = customizationIdProvider.get()
        val headers = listOfNotNull(getBearerHeader(publicApiKey.get())).toMap()
        val request = publicApiRequest("v1/registration/$customization/providers", headers = headers)
        return requestExecutor.execute(request, RegistrationProvider::class.java)
    }

    /**
     * The body carries the email, the provider id and the injected deviceType as JSON, so the call
     * is a POST. It gets the same optional bearer header as getCustomizationProviders.
     */
    fun registerEmail(email: String, providerId: Long): Observable<RegistrationEmail> {
        val postBody = moshiParser.toJson(
                RegistrationEmailBody(email, providerId, deviceType),
                RegistrationEmailBody::class.java)
                .toRequestBody(JSON)
        val headers = listOfNotNull(getBearerHeader(publicApiKey.get())).toMap()
        val request = publicApiRequest("v1/registration/email", postBody, headers = headers)
        return requestExecutor.execute(request, RegistrationEmail::class.java)
    }
}
