/*
 * Provides Play's ReviewManager, built from the application context.
 */
package cz.garrolix.android.screens.rate_app

import android.content.Context
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

/**
 * Play's in-app review.
 */
@Module
@InstallIn(SingletonComponent::class)
object ReviewModule {
    /**
     * Unscoped, so each injection creates a new ReviewManager through the factory.
     */
    @Provides
    fun reviewManager(@ApplicationContext context: Context): ReviewManager = ReviewManagerFactory.create(context)
}
