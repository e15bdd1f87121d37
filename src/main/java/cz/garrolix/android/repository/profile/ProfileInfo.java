/*
 * A singleton holding one mutable profile reference, so every class injected with it reads and
 * writes the same value.
 */
package cz.garrolix.android.repository.profile;

import cz.garrolix.android.entities.profile.Profile;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The profile the session runs under.
 */
@Singleton
public class ProfileInfo {
    /**
     * Null until first set, and the setter also accepts null.
     */
    private Profile activeProfile;

    @Inject
    public ProfileInfo() {
    }

    public Profile getActiveProfile() {
        return activeProfile;
    }

    public void setActiveProfile(Profile activeProfile) {
        this.activeProfile = activeProfile;
    }
}
