package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request builder: builds a request that is never sent.
 */
public class d$a {

    public d a() {
        return new d();
    }
}
