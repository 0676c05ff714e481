// Stand-in for the ads service's request, which no registry here serves: only the members that
// the settings screen calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * build always gives an empty request, while the real Builder also takes options such as
         * keywords and test devices.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
