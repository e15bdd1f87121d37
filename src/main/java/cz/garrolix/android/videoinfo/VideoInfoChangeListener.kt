package cz.garrolix.android.videoinfo

/**
 * Gets the stream's current video information (debug overlay).
 */
fun interface VideoInfoChangeListener {
    fun onVideoInfoChanged(info: String)
}
