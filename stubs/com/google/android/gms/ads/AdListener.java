// Stand-in for the ads service's listener, which no registry here serves: only the member that
// the settings screen calls.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here, while the real AdListener also has callbacks such as
 * onAdFailedToLoad and onAdClosed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
