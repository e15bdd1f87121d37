/*
 * Fetches program guide data from Api and routes each request through BaseRepository, either as a
 * cached Single stored under a string key or as an uncached one. Day keys combine a prefix, an
 * optional channel id and the day truncated to midnight, so requests at 09:00 and 21:00 on the
 * same day share one entry for up to 30 minutes. clearCache drops entries by prefix pattern.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.base.Repository
import cz.garrolix.androidapi.Api
import dagger.Reusable
import io.reactivex.Single
import javax.inject.Inject
import org.joda.time.DateTime
import org.joda.time.Duration

@Reusable
class EpgRepository @Inject constructor(
	private val baseRepository: BaseRepository,
	private val api: Api
) : Repository {

	companion object {
		private const val KEY_PREFIX_DAY_EPG = "epg-day"
		private const val KEY_PREFIX_CHANNEL_DAY_EPG = "epg-channel-day"
		private val TTL_EPG_DAY = Duration.standardMinutes(30)
		private val TTL_EPG_CHANNEL_DAY = Duration.standardMinutes(30)
	}

	// Window lengths are in minutes: 1439 covers a whole day, 60 one hour.
	fun getDayEpg(day: DateTime): Single<Map<String, List<Program>>> =
		baseRepository.cachedSingle(
			"$KEY_PREFIX_DAY_EPG:${day.withTimeAtStartOfDay()}",
			api.getEpgWindow(day, 1439, true, null, null, null),
			TTL_EPG_DAY
		)

	/**
	 * The channel id in the key keeps a single-channel day separate from the all-channel day entry
	 * for the same date, even though both use the same 1439-minute window.
	 */
	fun getChannelDayEpg(
		channel: Channel,
		day: DateTime
	): Single<Map<String, List<Program>>> =
		baseRepository.cachedSingle(
			"$KEY_PREFIX_CHANNEL_DAY_EPG:${channel.id}:${day.withTimeAtStartOfDay()}",
			api.getEpgWindow(
				day,
				1439,
				true,
				null,
				null,
				listOf(channel)
			),
			TTL_EPG_CHANNEL_DAY
		)

	/**
	 * This builds a 60-minute window starting at now and stores nothing under a key, so each call
	 * goes to the API again.
	 */
	fun getCurrentWindowEpgMobile(now: DateTime): Single<Map<String, List<Program>>> =
		baseRepository.uncachedSingle(
			api.getEpgWindow(now, 60, true, null, null, null)
		)

	fun searchEpg(query: String): Single<List<Program>> =
		baseRepository.uncachedSingle(api.searchEpg(query, false))


	/**
	 * The trailing asterisk lets each pattern match every key built with that prefix, which covers
	 * all days and all channels.
	 */
	override fun clearCache() =
		baseRepository.clearKeys(
			"$KEY_PREFIX_DAY_EPG*",
			"$KEY_PREFIX_CHANNEL_DAY_EPG*"
		)
}
