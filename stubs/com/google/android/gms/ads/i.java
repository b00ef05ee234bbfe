package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's interstitial ad: it loads and shows no ad.
 */
public class i {

    public i(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(b_2 adListener) {
    }

    public void a(d adRequest) {
    }
}
