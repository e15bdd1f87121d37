/*
 * Memoizes Rx observables and suspend results under string keys. Entries with no expiry go to an
 * unbounded map, and entries with one go to a 25-slot LRU cache whose expiry times sit in a
 * separate map. Each lookup first evicts expired temporary entries, then checks the persistent
 * store before the temporary one, and only on a miss runs the source and stores it. Each newly
 * stored value is posted as a KeyUpdate, which RxKeyUpdateMessage filters by the same wildcard
 * patterns that clearKeys uses.
 */
package cz.garrolix.android.repository.base

import android.util.LruCache
import cz.garrolix.android.common.rx.RxBusMessage
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import org.joda.time.Duration
import timber.log.Timber

@Singleton
class BaseRepository @Inject constructor() {

    data class KeyUpdate<T>(
        val key: String,
        val value: T
    )

    /**
     * Carries values for all keys; each subscriber filters by its own pattern.
     */
    internal val cachedValueChangedMessage = RxBusMessage<KeyUpdate<*>>()

    private val persistentCache = ConcurrentHashMap<String, Any?>()

    /**
     * Holds at most 25 expiring entries, so the LRU can drop one before its time runs out.
     */
    internal val temporaryCache = LruCache<String, Any?>(25)

    // expiry times (epoch millis) of temporary cache entries
    private val ttlMap = ConcurrentHashMap<String, Long>()

    fun <T> createKeyUpdateMessage(key: String): RxKeyUpdateMessage<T> {
        return RxKeyUpdateMessage(
            delegate = cachedValueChangedMessage,
            wildcardKey = key
        )
    }

    /**
     * Removes entries whose expiry is strictly before now from both ttlMap and the LRU cache;
     * persistent entries are untouched.
     */
    private fun evictExpired() {
        val now = System.currentTimeMillis()

        ttlMap.entries.removeAll { entry ->
            if (now > entry.value) {
                temporaryCache.remove(entry.key)
                true
            } else {
                false
            }
        }
    }

    private fun clearKey(key: String) {
        Timber.d("#repo Clearing cache entry $key")
        persistentCache.remove(key)
        temporaryCache.remove(key)
        ttlMap.remove(key)
    }

    /**
     * The LRU is snapshotted so the union does not iterate the live cache, and a key present in
     * both stores appears once.
     */
    private fun findKeys(predicate: (fullKey: String) -> Boolean): List<String> {
        return persistentCache.keys
            .union(temporaryCache.snapshot().keys)
            .filter(predicate)
    }

    /**
     * A leading or trailing star (*) symbol matches any text, eg. xxxx_*
     */
    fun clearKeys(vararg keys: String) {
        for (key in keys) {
            findKeys { fullKey -> matchesWildcardKey(key, fullKey) }
                .forEach { clearKey(it) }
        }
    }

    /**
     * A leading star compares suffixes and a trailing star compares prefixes; e.g. "user_*"
     * becomes "user_" and matches "user_42", while a bare "*" becomes empty and matches every key.
     * A star in the middle is compared literally.
     */
    internal fun matchesWildcardKey(wildcardKey: String, matchKey: String): Boolean {
        val startsWithStar = wildcardKey.startsWith("*") && matchKey.endsWith(wildcardKey.drop(1))
        val endsWithStar = wildcardKey.endsWith("*") && matchKey.startsWith(wildcardKey.dropLast(1))
        val equalsKey = wildcardKey == matchKey
        return startsWithStar || endsWithStar || equalsKey
    }

    fun clearCache() {
        persistentCache.clear()
        clearTemporaryCache()
        Timber.d("#repo Clearing all entries")
    }

    fun clearTemporaryCache() {
        temporaryCache.evictAll()
        ttlMap.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> load(key: String): T? {
        // The persistent store wins when a key is in both, and a stored null reads as a miss, so
        // the source runs again.
        return (persistentCache[key]?.also {
            Timber.d("#repo Loading request from persistent cache ($key)")
        } ?: temporaryCache.get(key)?.also {
            Timber.d("#repo Loading request from temporary cache ($key)")
        }) as T?
    }

    private fun <T> saveObservable(
        key: String,
        data: Observable<T>,
        expiresIn: Duration?
    ): Observable<T> {
        // cache() runs the source once and replays its items to later subscribers; an error
        // removes the key from both stores so the next request reloads.
        return data
            .cache()
            .doOnError {
                persistentCache.remove(key)
                temporaryCache.remove(key)
            }
            .also {
                // The stored observable is taken before doOnNext is added, so callers that later
                // load it from cache get the items without a new KeyUpdate.
                saveToCache(expiresIn, key, it)
            }
            .doOnNext {
                Timber.d("#repo Broadcasting key change of $key")
                cachedValueChangedMessage.post(KeyUpdate(key, it))
            }
    }

    private fun saveToCache(
        expiresIn: Duration?,
        key: String,
        value: Any?
    ) {
        // A non-null duration selects the temporary cache; e.g. five minutes saved at time t
        // expires at t plus 300000 ms.
        val expiryTime = computeExpiryTime(expiresIn)
        if (expiryTime != null) {
            Timber.d("#repo Saving request to temporary cache ($key)")
            temporaryCache.put(key, value)
            ttlMap[key] = expiryTime
        } else {
            Timber.d("#repo Saving request to persistent cache ($key)")
            persistentCache[key] = value
        }
    }

    private fun computeExpiryTime(expiresIn: Duration?): Long? {
        return expiresIn?.let { System.currentTimeMillis() + it.millis }
    }

    private fun <T> cachedObservable(
        key: String,
        originalObservable: Observable<T>,
        expiresIn: Duration?
    ): Observable<T> {
        evictExpired()
        // A hit returns the stored observable itself, reusing its replayed result instead of
        // resubscribing to the source.
        return load<Observable<T>>(key) ?: saveObservable(key, originalObservable, expiresIn)
    }

    fun <T> cachedSingle(
        key: String,
        originalObservable: Observable<T>,
        expiresIn: Duration? = null
    ): Single<T> {
        return cachedObservable(key, originalObservable, expiresIn).firstOrError()
    }

    fun <T> uncachedSingle(observable: Observable<T>): Single<T> {
        return observable.firstOrError()
    }

    fun <T> uncachedCompletable(observable: Observable<T>): Completable {
        return observable.ignoreElements()
    }

    suspend fun <T> getCached(
        key: String,
        expiresIn: Duration? = null,
        provider: suspend () -> T
    ): T {
        evictExpired()
        return load<T>(key) ?: cacheAndReturnData(key, expiresIn, provider)
    }

    /**
     * Uses the same expiry rule as observables; if the provider throws, nothing is saved or
     * posted.
     */
    private suspend fun <T> cacheAndReturnData(
        key: String,
        expiresIn: Duration?,
        provider: suspend () -> T
    ) = provider()
        .also { result ->
            saveToCache(expiresIn, key, result)
            Timber.d("#repo Broadcasting key change of $key")
            cachedValueChangedMessage.post(KeyUpdate(key, result))
        }

    fun <T> cachedSingle(key: String, originalObservable: Observable<T>): Single<T> =
            cachedSingle(key, originalObservable, null)

    inner class RxKeyUpdateMessage<T>(
        private val delegate: RxBusMessage<KeyUpdate<*>>,
        val wildcardKey: String
    ) {
        fun subscribe(consumer: (T) -> Unit): Disposable {
            // Forwards only updates whose key matches wildcardKey, e.g. a "user_*" listener
            // receives a save under "user_42", with the value cast unchecked to T.
            return delegate.subscribeOn(AndroidSchedulers.mainThread()) { update ->
                if (matchesWildcardKey(wildcardKey, update.key)) {
                    @Suppress("UNCHECKED_CAST")
                    consumer(update.value as T)
                }
            }
        }
    }
}
