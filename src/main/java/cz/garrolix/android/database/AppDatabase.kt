/*
 * Declares the Room database with its single table of cached translations. RxRoomTransaction wraps
 * a block of DAO calls in one transaction, exposed as a Completable.
 */
package cz.garrolix.android.database

import androidx.room.Database
import androidx.room.RoomDatabase
import cz.garrolix.android.database.dao.TranslationCacheDao
import cz.garrolix.android.entities.personigo.TranslationCacheItem
import io.reactivex.Completable
import javax.inject.Inject

/**
 * Room rejects an opened database whose schema differs from the version recorded in it. A change
 * to TranslationCacheItem's columns therefore goes with a higher version.
 */
@Database(entities = [TranslationCacheItem::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun translationCacheDao(): TranslationCacheDao
}

/**
 * Runs a block of DAO calls in one database transaction.
 */
class RxRoomTransaction @Inject constructor(private val database: AppDatabase) {
    /**
     * Nothing runs until subscription, and then on the subscriber's thread. If the block throws,
     * Room rolls the transaction back and the Completable ends with that error.
     */
    fun run(block: () -> Unit): Completable = Completable.fromAction { database.runInTransaction(block) }
}
