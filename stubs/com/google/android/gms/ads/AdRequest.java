package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request and its builder: it asks for nothing, as there is no ad
 * service.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
