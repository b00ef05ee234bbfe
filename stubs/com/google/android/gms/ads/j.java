package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK's start-up call: there is no ad service to start.
 */
public class j {

    public static void a(Context context, String applicationId) {
    }
}
