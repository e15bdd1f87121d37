/*
 * One recommendation: an optional id and name, and its programmes, which are empty when absent.
 */
package cz.garrolix.android.entities.homescreen.recommendations

import cz.garrolix.android.entities.playbase.Program

data class Recommendation(val id: String? = null, val name: String? = null, val events: List<Program> = emptyList())
