/*
 * Recordings: each Record wraps the recorded programme, with an optional rule id for series.
 * PvrInfo gives the storage space in seconds.
 */
package cz.garrolix.android.entities.pvr

import cz.garrolix.android.entities.playbase.Program

data class Record(val id: Long, val program: Program, val ruleId: Long? = null, val seriesName: String? = null)

data class Pvr(val records: List<Record> = emptyList())

data class Pvr2Response(val records: List<Record> = emptyList())

data class PvrInfo(val totalSeconds: Long = 0, val usedSeconds: Long = 0)
