package cz.garrolix.android.di

import android.app.Activity
import cz.garrolix.android.mobile.core.util.StyledResourceProvider
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import javax.inject.Named

/**
 * What the screens of an activity get from it: styled colours with the activity's theme.
 */
@Module
@InstallIn(ActivityComponent::class)
object ActivityModule {
    @Provides
    @Named("activity")
    fun provideStyledResourceProvider(activity: Activity) = StyledResourceProvider(activity)
}
