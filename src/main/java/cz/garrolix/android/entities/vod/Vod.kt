package cz.garrolix.android.entities.vod

enum class VodDatabase(val dbName: String) { VOD("vod") }

data class VodCategory(val id: Long, val name: String = "", var database: VodDatabase = VodDatabase.VOD)

data class VodCategoryGroup(val id: Long, val name: String = "")

data class VodCategoryWithEntries(val category: VodCategory, val entries: List<VodEntry> = emptyList())

data class VodEntry(
    val id: Long,
    val name: String = "",
    val description: String? = null,
    val poster: String? = null,
    val locked: Boolean = false,
    val hasCategories: Boolean = false,
    val events: List<VodEvent> = emptyList(),
    var database: VodDatabase = VodDatabase.VOD,
    var parent: Long? = null
) {
    fun getContentId(): String = "vod:$id"
}

data class VodEntryFull(val vodEntry: VodEntry)

data class VodEvent(val id: Long, val name: String? = null, val durationSeconds: Long = 0, val trailer: Boolean = false)

data class VodEventStream(val url: String, val drm: String? = null)
