/*
 * Stand-in for the Facebook login SDK (no sign-in service here): only what the app calls and what
 * the sign-in flow needs.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, whose constructor starts tracking, a tracker here waits for startTracking.
 */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> started = new ArrayList<ProfileTracker>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        started.add(this);
    }

    public void stopTracking() {
        started.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile newProfile) {
        for (ProfileTracker tracker : new ArrayList<ProfileTracker>(started)) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
