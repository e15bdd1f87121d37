package cz.garrolix.android.util

import android.os.Debug
import cz.garrolix.android.resourceinfo.CpuUsageInfo
import java.util.Locale
import javax.inject.Inject

/**
 * The texts of the debug overlay: CPU use and memory.
 */
class HwResourcesInfoFormatter @Inject constructor() {
    fun formatCpuInfo(info: CpuUsageInfo): String =
        String.format(Locale.US, "CPU app %.0f%% / all %.0f%%", info.processPercent, info.totalPercent)

    /** Total PSS in MB; with details, the Java and native heaps too. */
    fun formatMemoryInfo(info: Debug.MemoryInfo, details: Boolean): String {
        val total = "MEM ${info.totalPss / 1024} MB"
        return if (details) "$total (java ${info.dalvikPss / 1024} MB, native ${info.nativePss / 1024} MB)" else total
    }
}
