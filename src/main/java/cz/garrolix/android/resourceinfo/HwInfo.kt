package cz.garrolix.android.resourceinfo

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

class CpuInfoUnavailableException(cause: Throwable? = null) : Exception("CPU usage is not available", cause)

/** Share of the CPU time of the app's process and of the whole device since the last reading, in percent. */
data class CpuUsageInfo(val processPercent: Double, val totalPercent: Double)

/**
 * The device's memory and cores, for the debug overlay.
 */
class HwInfo @Inject constructor(@ApplicationContext private val context: Context) {
    val memoryInfo: Debug.MemoryInfo
        get() = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getProcessMemoryInfo(intArrayOf(android.os.Process.myPid())).first()

    val cpuCoreCount: Int
        get() = Runtime.getRuntime().availableProcessors()
}

/**
 * Reads /proc/stat and /proc/self/stat; each reading compares with the one before.
 */
class CpuUsageTracker @Inject constructor() {
    private var lastTotal = 0L
    private var lastIdle = 0L
    private var lastProcess = 0L

    val cpuUsageInfo: CpuUsageInfo
        @Throws(CpuInfoUnavailableException::class)
        get() = try {
            val cpu = File("/proc/stat").readLines().first().split(Regex("\\s+")).drop(1).map { it.toLong() }
            val total = cpu.sum()
            val idle = cpu[3]
            val process = File("/proc/self/stat").readText().substringAfterLast(')').trim().split(' ')
                .let { it[11].toLong() + it[12].toLong() }
            val dTotal = (total - lastTotal).coerceAtLeast(1)
            val info = CpuUsageInfo(
                100.0 * (process - lastProcess) / dTotal,
                100.0 * (dTotal - (idle - lastIdle)) / dTotal
            )
            lastTotal = total; lastIdle = idle; lastProcess = process
            info
        } catch (e: Exception) {
            throw CpuInfoUnavailableException(e)
        }
}
