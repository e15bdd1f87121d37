package cz.garrolix.android.entities.adapter.moshi

import org.joda.time.DateTime

/**
 * Placeholder values for fields not known yet.
 */
object Dummy {
    val DATETIME: DateTime = DateTime(0L)
}
