/*
 * Stand-in for the Facebook login SDK (no sign-in service here): only what the app calls and what
 * the sign-in flow needs.
 */
package com.facebook;

public final class Profile {
    private static Profile current;
    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /** Sets the profile and tells every started ProfileTracker. */
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        // Notifies even for an unchanged profile; the SDK notifies only on a change.
        ProfileTracker.notifyChanged(old, profile);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
