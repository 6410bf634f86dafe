// Stand-in for Audience Network's Ad: any ad (banner, interstitial, native) a callback reports on.
package com.facebook.ads;

public interface Ad {
}
