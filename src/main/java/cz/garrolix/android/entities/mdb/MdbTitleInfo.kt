/*
 * An MdbTitleInfo: an id, a title and a description, each of which may be null.
 */
package cz.garrolix.android.entities.mdb

data class MdbTitleInfo(val id: Long? = null, val title: String? = null, val description: String? = null)
