/*
 * Stand-in for the Facebook native-ad SDK: there is no ad network here, so an ad fails (no fill)
 * unless a test has switched the stand-in to fill. Callbacks are posted to the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private static boolean fill = false;
    private AdListener adListener;
    private boolean loaded = false;

    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    /** Only a test's own call switches the stand-in to fill. */
    public static void setFill(boolean fillAds) {
        fill = fillAds;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.onAdLoaded(NativeAd.this);
                } else {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** A load still under way then reports to nobody. */
    public void destroy() {
        adListener = null;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        // Fixed text, not the loaded ad's title.
        return "Sponsored";
    }

    public String getAdSubtitle() {
        return "An advertisement";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public Image getAdIcon() {
        return new Image();
    }

    /**
     * Empty; the SDK loads the image into the view.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /**
     * Does nothing, so onAdClicked never fires; the SDK wires the view's clicks to the ad.
     */
    public void registerViewForInteraction(View view) {
    }
}
