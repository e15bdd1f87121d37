/*
 * An EPG event with its series programmes; the list is empty by default.
 */
package cz.garrolix.android.entities.eventdetail.response

import cz.garrolix.android.entities.playbase.Program

data class EpgEventWithSeries(val event: Program? = null, val series: List<Program> = emptyList())
