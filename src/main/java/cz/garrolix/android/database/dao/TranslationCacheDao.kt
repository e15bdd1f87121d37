/*
 * Reads, counts, deletes and stores cached translations by language code. The reads are wrapped in
 * Single, while delete and insert are plain blocking calls that a RxRoomTransaction block can
 * group.
 */
package cz.garrolix.android.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import cz.garrolix.android.entities.personigo.TranslationCacheItem
import io.reactivex.Single

/**
 * The cached server translations, by language.
 */
@Dao
abstract class TranslationCacheDao {
    /**
     * The blocking queries are protected and exposed through the Single wrappers below. The query
     * then runs when subscribed, on the subscriber's scheduler.
     */
    @Query("SELECT COUNT(*) FROM translation_cache WHERE language = :lang")
    protected abstract fun count(lang: String): Int

    @Query("SELECT * FROM translation_cache WHERE language = :lang")
    protected abstract fun all(lang: String): List<TranslationCacheItem>

    fun getLanguageTranslationsCount(lang: String): Single<Int> = Single.fromCallable { count(lang) }

    fun getAll(lang: String): Single<List<TranslationCacheItem>> = Single.fromCallable { all(lang) }

    @Query("DELETE FROM translation_cache WHERE language = :lang")
    abstract fun clearLanguageTranslations(lang: String)

    /**
     * REPLACE overwrites a row whose primary key matches, so inserting the same items twice leaves
     * one copy.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(items: List<TranslationCacheItem>)
}
