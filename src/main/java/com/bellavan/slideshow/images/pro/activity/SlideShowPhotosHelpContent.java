/*
 * Builds its screen in code from one TextView holding the help string resource; setContentView
 * places it as the only child of android.R.id.content, where SettingsTest reads it back.
 */
package com.bellavan.slideshow.images.pro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bellavan.slideshow.images.pro.R;

/**
 * Shows how to choose images, set the interval and set the wallpaper.
 */
public class SlideShowPhotosHelpContent extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView helpText = new TextView(this);
        helpText.setText(R.string.help_text);
        setContentView(helpText);
    }
}
