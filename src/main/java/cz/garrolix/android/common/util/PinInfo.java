package cz.garrolix.android.common.util;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether the parental PIN has been entered for this session.
 */
@Singleton
public class PinInfo {
    private volatile boolean pinUnlocked;

    @Inject
    public PinInfo() {
    }

    public boolean isPinUnlocked() {
        return pinUnlocked;
    }

    public void setPinUnlocked(boolean pinUnlocked) {
        this.pinUnlocked = pinUnlocked;
    }
}
