/*
 * Hilt bindings in the singleton component: wherever PlayableLiveDataProvider or
 * AdjacentProgramsProvider is injected, the given implementation class is supplied in its place.
 */
package cz.garrolix.android.media

import cz.garrolix.android.common.media.queue.AdjacentProgramsProvider
import cz.garrolix.android.entities.playable.PlayableLiveDataProvider
import cz.garrolix.android.screens.video.AdjacentProgramsProviderImpl
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
interface PlaybackModule {
    @Binds
    fun playableLiveDataProvider(impl: PlayableLiveDataProviderImpl): PlayableLiveDataProvider

    @Binds
    fun adjacentProgramsProvider(impl: AdjacentProgramsProviderImpl): AdjacentProgramsProvider
}
