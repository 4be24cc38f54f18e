/*
 * Stand-in for the Google Mobile Ads banner view: no registry here serves the ads SDK and ad
 * services are not rebuilt. It is a plain empty view that loads no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }
}
