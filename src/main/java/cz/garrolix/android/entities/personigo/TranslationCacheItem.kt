/*
 * A Room row that caches one translated value. The key and the language together form the primary
 * key, so the table holds at most one value for each pair.
 */
package cz.garrolix.android.entities.personigo

import androidx.room.Entity

@Entity(tableName = "translation_cache", primaryKeys = ["key", "language"])
data class TranslationCacheItem(
    val key: String,
    val language: String,
    val value: String
)
