/*
 * Stand-in for the CMS library (ads and exit flow): no ad network here, so banners and
 * interstitials show nothing; the CMS reports ready right after onCreate.
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class CMSActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onCMSReady(true);
            }
        });
    }

    public void onCMSReady(boolean success) {
    }

    public void onInterstitialClose(String actionId, boolean isVideoAd) {
    }
}
