package cz.garrolix.android.screenmanager.screens;

import javax.inject.Inject;

public final class VideoScreenFactory {

    @Inject
    public VideoScreenFactory() {
    }

    /**
     * A new screen each time, with its own player fragment.
     */
    public VideoScreen create() {
        return new VideoScreen();
    }

}
