/*
 * Each test opens a fresh settings activity and drives its preference list by position. Position 0
 * opens the folder picker, 1 the interval dialog, 2 the help text and 3 the upgrade page, so
 * reordering the preferences breaks these tests. Started activities are only recorded, so a test
 * reads them from getNextStartedActivity and builds them itself when their contents matter. The
 * static tap helpers are shared with FolderListTest.
 */
package com.bellavan.slideshow.images.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavan.slideshow.images.pro.activity.SlideShowPhotosHelpContent;
import com.bellavan.slideshow.images.pro.activity.SlideShowPhotosSettingsActivity;
import com.bellavan.slideshow.images.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen as the launcher starts it; a tap goes through its list as a user's would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SlideShowPhotosSettingsActivity activity;
    private PreferenceFragment settings;

    @Before
    public void openSettings() {
        // The fragment taken here is the one the activity placed under android.R.id.content.
        activity = Robolectric.setupActivity(SlideShowPhotosSettingsActivity.class);
        settings = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    static void tap(ListView list, int position) {
        // Builds the row's view from the adapter and calls the list's item-click listener with it,
        // as a real tap would, without the list ever being laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        // Click handlers may post work, such as showing a dialog. Idling the main looper runs that
        // work before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    static void tapPreference(PreferenceFragment settings, int position) {
        // android.R.id.list is the ListView inside the PreferenceFragment's view.
        tap((ListView) settings.getView().findViewById(android.R.id.list), position);
    }

    @Test
    public void showsFourPreferencesAndStoresThePickedInterval() {
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        // The fragment writes to the same preferences file that the wallpapers read.
        assertEquals(Constants.SHARED_PREFS_NAME,
                settings.getPreferenceManager().getSharedPreferencesName());
        tapPreference(settings, 1);
        // Picks the interval dialog's third entry. Its value is stored as a string, so the test
        // reads it back with getString.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
        assertEquals("60000", activity.getSharedPreferences(Constants.SHARED_PREFS_NAME,
                Context.MODE_PRIVATE).getString(Constants.BG_IMAGE_TIME_INTERVAL_KEY, null));
    }

    @Test
    public void helpOpensTheHelpText() {
        tapPreference(settings, 2);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideShowPhotosHelpContent.class.getName(),
                help.getComponent().getClassName());
        SlideShowPhotosHelpContent content =
                Robolectric.buildActivity(SlideShowPhotosHelpContent.class, help).setup().get();
        // setContentView made the TextView the only child of the content frame.
        TextView text = (TextView) ((ViewGroup) content.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(content.getString(R.string.help_text), text.getText().toString());
    }

    @Test
    public void upgradeOpensTheStorePage() {
        tapPreference(settings, 3);
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        // The expected link is the string resource rather than a literal, so the test follows the
        // resource if it changes.
        assertEquals(activity.getString(R.string.proVersionURL), upgrade.getDataString());
    }
}
