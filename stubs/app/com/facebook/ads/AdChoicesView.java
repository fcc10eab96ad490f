/*
 * Stand-in for the Facebook native-ad SDK: there is no ad network here, so an ad fails (no fill)
 * unless a test has switched the stand-in to fill. Callbacks are posted to the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The small "AdChoices" mark beside an ad. */
public class AdChoicesView extends TextView {
    /**
     * Ignores nativeAd; the SDK's view is a clickable icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
        setText("AdChoices");
    }
}
