package cz.garrolix.android.util

import java.io.File

object GeneralUtil {
    /** Deletes the folder's contents and the folder itself. */
    @JvmStatic
    fun deleteDirectoryTree(dir: File) {
        dir.deleteRecursively()
    }
}
