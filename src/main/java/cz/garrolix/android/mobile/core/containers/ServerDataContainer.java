package cz.garrolix.android.mobile.core.containers;

/**
 * What the session holds of the server's data: the programme guide.
 */
public final class ServerDataContainer {
    public static final ServerDataContainer INSTANCE = new ServerDataContainer();

    public static final ProgramGuide programGuide = new ProgramGuide();

    private ServerDataContainer() {
    }

    public static ProgramGuide getProgramGuide() {
        return programGuide;
    }
}
