package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's ad request: it asks for nothing, as there is no ad service.
 */
public class d {
}
