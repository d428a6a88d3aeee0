/*
 * Stand-in for Google Mobile Ads, an ad service that is not rebuilt here: a plain grey banner that
 * fetches nothing and says "Ad" once a request is loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    /**
     * Shows Ad at once; the real AdView fetches an ad asynchronously.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
