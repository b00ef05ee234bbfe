package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad listener: failed to load, closed, loaded.
 */
public abstract class b_2 {

    public void a(int errorCode) {
    }

    public void b() {
    }

    public void a() {
    }
}
