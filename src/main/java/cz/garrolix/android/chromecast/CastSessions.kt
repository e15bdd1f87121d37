package cz.garrolix.android.chromecast

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * The sessions with a Cast device: a session starts (or resumes) with the receiver's media client
 * and ends when the device is let go.
 */
interface CastSessions {
    /** Google Cast's CastState of the device search and session. */
    val castState: Int

    fun setListener(listener: Listener)

    interface Listener {
        fun onSessionStarted(client: RemoteMediaClient)
        fun onSessionEnded()
    }
}

/**
 * The sessions of Google Cast (CastContext's session manager).
 */
class CastContextSessions(val castContext: CastContext) : CastSessions {
    override val castState get() = castContext.castState

    override fun setListener(listener: CastSessions.Listener) {
        castContext.sessionManager.addSessionManagerListener(object : SessionManagerListener<CastSession> {
            override fun onSessionStarted(session: CastSession, sessionId: String) = started(session)
            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = started(session)
            override fun onSessionEnded(session: CastSession, error: Int) = listener.onSessionEnded()
            override fun onSessionStarting(session: CastSession) = Unit
            override fun onSessionStartFailed(session: CastSession, error: Int) = Unit
            override fun onSessionEnding(session: CastSession) = Unit
            override fun onSessionResuming(session: CastSession, sessionId: String) = Unit
            override fun onSessionResumeFailed(session: CastSession, error: Int) = Unit
            override fun onSessionSuspended(session: CastSession, reason: Int) = Unit

            private fun started(session: CastSession) {
                session.remoteMediaClient?.let(listener::onSessionStarted)
            }
        }, CastSession::class.java)
    }
}

@Module
@InstallIn(SingletonComponent::class)
object CastModule {
    /**
     * Google Cast where Google Play services are; elsewhere the stand-in, which finds no device.
     */
    @Provides
    @Singleton
    fun castSessions(@ApplicationContext context: Context): CastSessions =
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            CastContextSessions(CastContext.getSharedInstance(context))
        } else {
            StandInCastSessions()
        }
}
