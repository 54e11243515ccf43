/*
 * Stand-in for the ad SDK's banner view, which needs the ad service: this project does not rebuild
 * it. A layout can hold it, and loadAd shows a plain placeholder where the ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored, whereas the real view loads an ad with it.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
