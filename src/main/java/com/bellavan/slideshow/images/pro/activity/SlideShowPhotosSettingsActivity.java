/*
 * Hosts the preference screen by putting a new SlideShowPhotosPreferenceActivity under
 * android.R.id.content, where the tests find it and cast it to PreferenceFragment. Because it
 * replaces rather than adds, a fragment restored after recreation is swapped out instead of
 * stacked.
 */
package com.bellavan.slideshow.images.pro.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher activity and the wallpapers' settings screen: hosts the preference fragment.
 */
public class SlideShowPhotosSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SlideShowPhotosPreferenceActivity())
                .commit();
    }
}
