/*
 * Holds programmes per channel id in a concurrent map that several threads may update. putPrograms
 * merges new lists into the existing ones and removeEndedBefore trims them. Lookups find the
 * current programme by time, or the neighbours of a programme by its position in the channel's
 * list. Neighbour lookup and the whole-day check both depend on each list being sorted by start
 * time.
 */
package cz.garrolix.android.mobile.core.containers

import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import java.util.concurrent.ConcurrentHashMap
import org.joda.time.DateTime

/**
 * Programmes per channel id, in time order, as loaded from the EPG.
 */
class ProgramGuide {
    private val programs = ConcurrentHashMap<String, List<Program>>()

    fun putPrograms(byChannel: Map<String, List<Program>>) {
        byChannel.forEach { (channelId, list) ->
            programs.merge(channelId, list) { old, new -> (old + new).distinctBy { it.eventId }.sortedBy { it.startTime } }
        }
    }

    fun clear() = programs.clear()

    fun removeEndedBefore(time: DateTime) {
        // Keeps only programmes that end strictly after the given time, so one ending exactly at
        // that time is dropped. A channel whose list becomes empty keeps its key.
        programs.replaceAll { _, list -> list.filter { it.endTime.isAfter(time) } }
    }

    fun getCurrentProgramOnChannel(channel: Channel, time: DateTime): Program? =
        programs[channel.id]?.find { it.startTime != null && it.endTime != null && !time.isBefore(it.startTime) && time.isBefore(it.endTime) }

    fun getPreviousProgram(program: Program): Program? = neighbour(program, -1)

    fun getNextProgram(program: Program): Program? = neighbour(program, 1)

    /**
     * Whether every channel with programmes has them without a gap from the start to the end of the day.
     */
    fun hasWholeDayProgramsForChannels(day: DateTime): Boolean {
        val start = day.withTimeAtStartOfDay()
        val end = start.plusDays(1)
        // An empty guide gives false. For each channel, covered starts at midnight and extends to
        // a programme's end when that programme starts at or before covered. Example: 00-06 and
        // 06-24 reach the next midnight, so the result is true; 00-06 and 07-24 stay at 06, so the
        // result is false.
        return programs.isNotEmpty() && programs.values.all { list ->
            !list.fold(start) { covered, program ->
                if (!program.startTime!!.isAfter(covered) && program.endTime!!.isAfter(covered)) program.endTime!! else covered
            }.isBefore(end)
        }
    }

    private fun neighbour(program: Program, step: Int): Program? {
        val list = programs[program.channelId] ?: return null
        // Matching is by event id, so a Program object from elsewhere still finds its place. An id
        // that is not found, or a step past either end of the list, gives null.
        val index = list.indexOfFirst { it.eventId == program.eventId }
        return if (index < 0) null else list.getOrNull(index + step)
    }
}
