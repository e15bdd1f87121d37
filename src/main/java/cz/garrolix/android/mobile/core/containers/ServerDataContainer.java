package cz.garrolix.android.mobile.core.containers;

import cz.garrolix.android.repository.channel.DevicePlaylistData;

/**
 * What the session holds of the server's data: the programme guide.
 */
public final class ServerDataContainer {
    public static final ServerDataContainer INSTANCE = new ServerDataContainer();

    public static final ProgramGuide programGuide = new ProgramGuide();

    /** The playlists of the session, as last loaded at log-in. */
    public static DevicePlaylistData playlistData;

    private ServerDataContainer() {
    }

    public static ProgramGuide getProgramGuide() {
        return programGuide;
    }
}
