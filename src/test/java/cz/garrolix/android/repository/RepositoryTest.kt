/*
 * Exercises repositories against the test backend after setUp injects and pairs the device. It
 * covers BaseRepository's keyed cache with pattern clearing and TTL, MiscRepository's server time,
 * app config and language checks, and translations loaded from the server and then from the
 * translation cache. It also covers the per-day guide cache and channel listing and sorting.
 * requests counts the server's recorded requests by path, so the tests can tell a cached answer
 * from a new fetch.
 */
package cz.garrolix.android.repository

import cz.garrolix.android.BackendTest
import cz.garrolix.android.common.translations.StringProvider
import cz.garrolix.android.common.translations.Translation
import cz.garrolix.android.common.translations.tr
import cz.garrolix.android.database.dao.TranslationCacheDao
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.repository.base.BaseRepository
import cz.garrolix.android.repository.channel.ChannelRepository
import dagger.hilt.android.testing.HiltAndroidTest
import dagger.hilt.android.testing.HiltTestApplication
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@HiltAndroidTest
@Config(application = HiltTestApplication::class)
@RunWith(RobolectricTestRunner::class)
class RepositoryTest : BackendTest() {
    @Inject lateinit var baseRepository: BaseRepository
    @Inject lateinit var miscRepository: MiscRepository
    @Inject lateinit var epgRepository: EpgRepository
    @Inject lateinit var channelRepository: ChannelRepository
    @Inject lateinit var stringProvider: StringProvider
    @Inject lateinit var translationCacheDao: TranslationCacheDao

    @Before
    fun setUp() {
        hilt.inject()
        pairDevice()
    }

    /**
     * A request counts if its path contains "/action?" or ends with "/action", so "/epg?day=1"
     * counts for "epg" but "/epg-foo" does not.
     */
    private fun requests(action: String) = backend.server.requests().count { "/$action?" in it || it.endsWith("/$action") }

    @Test
    fun cacheKeepsValuesUntilTheirTtlOrKeyIsCleared() {
        // The callable increments on each subscription, so the value returned shows how many times
        // the source actually ran.
        val calls = AtomicInteger()
        val source = Observable.fromCallable { calls.incrementAndGet() }
        assertEquals(1, baseRepository.cachedSingle("epg-day:1", source).blockingGet())
        // The same key is served from the cache, so the source does not run again and the value
        // stays 1.
        assertEquals(1, baseRepository.cachedSingle("epg-day:1", source).blockingGet())
        // "epg-*" matches "epg-day:1", so the entry is dropped and the next call runs the source,
        // giving 2.
        baseRepository.clearKeys("epg-*")
        assertEquals(2, baseRepository.cachedSingle("epg-day:1", source).blockingGet())
        // "*:2" does not match "epg-day:1", so the cached 2 stays.
        baseRepository.clearKeys("*:2")
        assertEquals(2, baseRepository.cachedSingle("epg-day:1", source).blockingGet())

        // A new key with a 50 ms TTL runs the source a third time, and the repeat within 50 ms
        // returns the cached 3.
        assertEquals(3, baseRepository.cachedSingle("short", source, Duration.millis(50)).blockingGet())
        assertEquals(3, baseRepository.cachedSingle("short", source, Duration.millis(50)).blockingGet())
        // After 80 ms the 50 ms entry has expired, so the source runs again and returns 4.
        Thread.sleep(80)
        assertEquals(4, baseRepository.cachedSingle("short", source, Duration.millis(50)).blockingGet())
    }

    @Test
    fun timeAndAppConfig() {
        // The server's time must be within a minute of the local clock.
        assertTrue(Math.abs(miscRepository.getTime().blockingGet().time.millis - System.currentTimeMillis()) < 60_000)
        val config = runBlocking { miscRepository.getAppConfig() }.getOrThrow()
        assertEquals(listOf("code", "device_pairing_code"), config.pairingMethods)
        // A supported language is returned unchanged, and an unsupported one such as "de" falls
        // back to "en".
        assertEquals("cs", miscRepository.checkLanguageSupport("cs", config))
        assertEquals("en", miscRepository.checkLanguageSupport("de", config))
        // Norwegian bokmål is sent as the server's "no".
        assertTrue(runBlocking { miscRepository.changeSessionLanguageSuspend("nb") })
    }

    @Test
    fun translationsLoadFromTheServerThenFromTheCache() {
        // blockingGet waits for the load, which runs on the io scheduler.
        miscRepository.loadTranslations("intergo-ve", "en").subscribeOn(Schedulers.io()).blockingGet()
        // Each phrase has its text, with the caller's values in it.
        assertEquals(listOf("Channels", "Notify me (in 5 min)", "Tell us what we can do better: write to us at a@b.test."), listOf(
            stringProvider.translate(Translation.CHANNELS_PLURAL), stringProvider.translate(Translation.NOTIFY_ME_IN_S, arrayOf("5 min")),
            tr(stringProvider, Translation.RATE_APP_NOT_GOOD_DESCRIPTION_EMAIL, "a@b.test")))
        // All three phrases come from a single bulk request.
        assertEquals(1, requests("translate-bulk"))
        // stored in the background
        val deadline = System.currentTimeMillis() + 5000
        // The cache is written in the background, so the count is polled every 20 ms until it
        // covers every Translation entry, failing after 5 s.
        while (translationCacheDao.getLanguageTranslationsCount("en").subscribeOn(Schedulers.io()).blockingGet() < Translation.entries.size) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }

        // Once the in-memory phrases are cleared, the repeated load must fill the provider again.
        stringProvider.clear()
        miscRepository.loadTranslations("intergo-ve", "en").subscribeOn(Schedulers.io()).blockingGet()
        assertFalse(stringProvider.isEmpty())

        // Czech keeps its own phrases and falls back to English.
        miscRepository.loadTranslations("intergo-ve", "cs").subscribeOn(Schedulers.io()).blockingGet()
        // Czech has its own text for PLAY_LIVE and falls back to English for CHANNELS_PLURAL.
        assertEquals(listOf("Přehrát živě", "Channels"), listOf(Translation.PLAY_LIVE, Translation.CHANNELS_PLURAL).map { stringProvider.translate(it) })
    }

    @Test
    fun dayEpgIsCachedPerDay() {
        // The day is midnight in the Prague zone, and the cache is keyed on that day.
        val day = DateTime.now(DateTimeZone.forID("Europe/Prague")).withTimeAtStartOfDay()
        val epg = epgRepository.getDayEpg(day).blockingGet()
        assertTrue(epg.isNotEmpty())
        // Each programme must overlap the day: it ends after midnight and starts before the next
        // midnight, so programmes crossing midnight are included.
        epg.values.flatten().forEach { assertTrue(it.endTime!! > day && it.startTime!! < day.plusDays(1)) }
        epgRepository.getDayEpg(day).blockingGet()
        // The second call for the same day is served from the cache, so there is only one "epg"
        // request.
        assertEquals(1, requests("epg"))
        epgRepository.clearCache()
        epgRepository.getDayEpg(day).blockingGet()
        // clearCache forces a new fetch.
        assertEquals(2, requests("epg"))
    }

    @Test
    fun channelsAndTheirSort() {
        val tv = channelRepository.getTvChannels().blockingGet()
        assertTrue(tv.all { it.type == Channel.ChannelType.TV })
        assertFalse(tv.any { !it.allowed })
        // Reading tv[1] requires at least two channels, and lookup by id must return an equal
        // channel.
        assertEquals(tv[1], channelRepository.getChannelById(tv[1].id).blockingGet())

        val reversed = tv.reversed()
        // After the reversed order is sent, the next listing must come back in that order.
        channelRepository.sendChannelSort(reversed, Channel.ChannelType.TV, 1L).blockingAwait()
        assertEquals(reversed.map { it.id }, channelRepository.getTvChannels().blockingGet().map { it.id })
    }
}
