/*
 * Stand-in for the CMS library (ads and exit flow): no ad network here, so banners and
 * interstitials show nothing; the CMS reports ready right after onCreate.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.widget.RelativeLayout;

public final class CMSMain {
    private CMSMain() {
    }

    /** Shows no banner: there is no ad network. */
    public static void addBanner(Activity activity, RelativeLayout container, String actionId) {
    }

    /** Returns false: no interstitial was shown, so the caller goes on at once. */
    public static boolean showInterstitial(Activity activity, String actionId) {
        return false;
    }

    /** Returns false: no CMS screen is open to take the back press. */
    public static boolean onBackPressed() {
        return false;
    }
}
