package cz.garrolix.android.util

import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import cz.garrolix.android.repository.channel.DevicePlaylistData
import java.io.File

object GeneralUtil {
    /** Deletes the folder's contents and the folder itself. */
    @JvmStatic
    fun deleteDirectoryTree(dir: File) {
        dir.deleteRecursively()
    }

    /** Keeps the playlists of the session (mobile and Chromecast) for later use. */
    @JvmStatic
    fun savePlaylistData(data: DevicePlaylistData) {
        ServerDataContainer.playlistData = data
    }
}
