/*
 * Pure functions that turn the server's decoded answers into the values Api hands back. The Status
 * mappers reduce an action's answer to its success flag. The others pull the one field the caller
 * needs out of the answer model, build a Pvr from the records, and flatten VOD category structure
 * into a single entry list.
 */
package cz.garrolix.androidapi

import cz.garrolix.android.entities.Status
import cz.garrolix.android.entities.pvr.Pvr
import cz.garrolix.android.entities.pvr.Pvr2Response
import cz.garrolix.androidapi.model.AddShoppingOrderItemResponse
import cz.garrolix.androidapi.model.ChannelEpgResponse
import cz.garrolix.androidapi.model.CreateRuleResponse
import cz.garrolix.androidapi.model.DefaultProfileImagesResponse
import cz.garrolix.androidapi.model.DeviceLoginResponse
import cz.garrolix.androidapi.model.EpgResponse
import cz.garrolix.androidapi.model.IsPinValidResponse
import cz.garrolix.androidapi.model.ProfileIdResponse
import cz.garrolix.androidapi.model.RecordEventResponse
import cz.garrolix.androidapi.model.ReportProblemResponse
import cz.garrolix.androidapi.model.SearchEpgResponse
import cz.garrolix.androidapi.model.StreamQualitiesResponse
import cz.garrolix.androidapi.model.UserProfileTypesResponse
import cz.garrolix.androidapi.model.VodCategoryEntriesResponse
import cz.garrolix.androidapi.model.VodCategoryGroupsResponse
import cz.garrolix.androidapi.model.VodFilterResponse

// Unwrap the server's answers into what Api returns.

internal fun deletePairingMapper(status: Status) = status.isSuccess
/**
 * Every Status mapper yields Status.isSuccess, so an action the server refused reaches the caller
 * as false. None of these mappers throws.
 */
internal fun linkAccountMapper(status: Status) = status.isSuccess
internal fun activateRuleMapper(status: Status) = status.isSuccess
internal fun deleteRecordMapper(status: Status) = status.isSuccess
internal fun deleteRuleMapper(status: Status) = status.isSuccess
internal fun prolongRecordMapper(status: Status) = status.isSuccess
internal fun prolongRuleMapper(status: Status) = status.isSuccess
internal fun deleteMdbRecordsMapper(status: Status) = status.isSuccess
internal fun sendChannelSortMapper(status: Status) = status.isSuccess
internal fun pinUnlockMapper(status: Status) = status.isSuccess
internal fun setPinMapper(status: Status) = status.isSuccess
internal fun setWatchedMapper(status: Status) = status.isSuccess
internal fun addFavoriteEntryMapper(status: Status) = status.isSuccess
internal fun removeFavoriteEntryMapper(status: Status) = status.isSuccess
internal fun editProfileMapper(status: Status) = status.isSuccess
internal fun deleteProfileMapper(status: Status) = status.isSuccess
internal fun switchProfileMapper(status: Status) = status.isSuccess
internal fun pickFavoriteChannelsMapper(status: Status) = status.isSuccess
internal fun changeSessionLanguageMapper(status: Status) = status.isSuccess

/**
 * DeviceLoginResponse holds only the session, so this just unwraps it. ApiSession then sends that
 * string as the session query parameter.
 */
internal fun deviceLoginMapper(response: DeviceLoginResponse) = response.session
/**
 * Builds the Pvr from the answer's records alone.
 */
internal fun getPvrMapper(response: Pvr2Response) = Pvr(response.records)
internal fun recordEventAndGetIdMapper(response: RecordEventResponse) = response.recordId
internal fun createRuleByMdbMapper(response: CreateRuleResponse) = response.ruleId
/**
 * Returns the model's programs list, whose default is an empty list.
 */
internal fun getAdjacentProgramsMapper(response: ChannelEpgResponse) = response.programs
internal fun searchEpgMapper(response: SearchEpgResponse) = response.programs
/**
 * The map is keyed by channel id, and each value holds that channel's programmes of the requested
 * window.
 */
internal fun getEpgWindowMapper(response: EpgResponse) = response.channels
internal fun getStreamQualitiesMapper(response: StreamQualitiesResponse) = response.qualities
/**
 * IsPinValidResponse defaults valid to false, so an answer built without the field reads as a
 * wrong PIN.
 */
internal fun verifyPinMapper(response: IsPinValidResponse) = response.valid
internal fun getVodCategoryGroupsMapper(response: VodCategoryGroupsResponse) = response.groups
/**
 * Concatenates every category's entries in the order of structure. For example, categories with
 * entries [a, b] and [c] give [a, b, c]. An entry listed under two categories appears twice. The
 * categories list and the entries map of the answer are not used.
 */
internal fun getVodEntriesFilterMapper(response: VodCategoryEntriesResponse) = response.structure.flatMap { it.entries }
internal fun searchVodMapper(response: VodFilterResponse) = response.entries
internal fun getProfileTypesMapper(response: UserProfileTypesResponse) = response.types
internal fun getDefaultProfileImagesMapper(response: DefaultProfileImagesResponse) = response.images
/**
 * Returns the id of the newly created profile.
 */
internal fun createProfileMapper(response: ProfileIdResponse) = response.id
internal fun addShoppingOrderItemMapper(response: AddShoppingOrderItemResponse) = response.orderId
/**
 * Returns whether the server took the report; the model defaults it to false.
 */
internal fun reportProblemMapper(response: ReportProblemResponse) = response.received
