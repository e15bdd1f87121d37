/*
 * Finds the live program for a channel in the shared ServerDataContainer program guide, using the
 * current time from TimeInfo. The result depends on whatever guide data the container holds at
 * call time, and null means there is no current program for that channel.
 */
package cz.garrolix.android.media

import cz.garrolix.android.common.time.TimeInfo
import cz.garrolix.android.entities.playable.PlayableLiveDataProvider
import cz.garrolix.android.entities.playbase.Channel
import cz.garrolix.android.entities.playbase.Program
import cz.garrolix.android.mobile.core.containers.ServerDataContainer
import javax.inject.Inject
import org.joda.time.DateTime

class PlayableLiveDataProviderImpl @Inject constructor(
	val timeInfo: TimeInfo
) : PlayableLiveDataProvider {

	override fun getCurrentLiveProgram(channel: Channel, liveTime: DateTime): Program? =
		// liveTime is not used; the program is resolved for the current time.
		ServerDataContainer.getProgramGuide().getCurrentProgramOnChannel(channel, timeInfo.now)
}
