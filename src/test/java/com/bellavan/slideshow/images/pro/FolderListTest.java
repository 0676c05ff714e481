/*
 * Follows a folder pick from the settings screen through to the running wallpaper, then checks
 * that backing out of the picker keeps the stored list. Robolectric only records started
 * activities, so the test builds the picker from the recorded intent and hands its result back
 * with receiveResult. Two folders hold images and a third file is not an image. Every file holds
 * PNG data, so the picker's filter can go by names alone.
 */
package com.bellavan.slideshow.images.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.service.wallpaper.WallpaperService;

import com.bellavan.slideshow.images.pro.activity.FolderListActivity;
import com.bellavan.slideshow.images.pro.activity.SlideShowPhotosSettingsActivity;
import com.bellavan.slideshow.images.utils.Constants;
import com.bellavan.slideshow.images.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FolderListTest {

    @Test
    public void pickedFolderBecomesTheSlideshowAndCancelStoresNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Images.write("DCIM/Camera/c.png", 50, 50, Color.BLUE);
        String b = Images.write("Pictures/Trip/b.png", 50, 50, Color.GREEN);
        String a = Images.write("Pictures/Trip/a.jpg", 50, 50, Color.RED);
        Images.write("Pictures/Trip/notes.txt", 10, 10, Color.BLACK);
        // The engine runs before anything is stored, so the later red frame shows it reacting to
        // the new preference rather than to its own startup.
        WallpaperService.Engine engine = AppStart.startWallpaper(SlideShowPhotosService.class);
        SlideShowPhotosSettingsActivity settings =
                Robolectric.setupActivity(SlideShowPhotosSettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);

        // Position 0 is the folder preference, which starts FolderListActivity.
        SettingsTest.tapPreference(fragment, 0);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(FolderListActivity.class.getName(), pick.getComponent().getClassName());
        FolderListActivity picker =
                Robolectric.buildActivity(FolderListActivity.class, pick).setup().get();
        ListFragment folders = (ListFragment) picker.getFragmentManager()
                .findFragmentById(R.id.folder_fragment);
        // Camera comes first because the walk sorts DCIM before Pictures. Trip counts 2 because
        // notes.txt is skipped.
        assertEquals(2, folders.getListAdapter().getCount());
        assertEquals("Camera (1)", folders.getListAdapter().getItem(0));
        assertEquals("Trip (2)", folders.getListAdapter().getItem(1));
        // Position 1 is Trip, and the tap finishes the picker with that folder's paths.
        SettingsTest.tap(folders.getListView(), 1);
        assertEquals(true, picker.isFinishing());
        // receiveResult calls the settings activity's onActivityResult with the picker's result
        // code and intent, which stores the list.
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        String stored = settings.getSharedPreferences(Constants.SHARED_PREFS_NAME, 0)
                .getString(Constants.BG_IMAGE_KEY, null);
        // The stored paths keep the walk's sorted order, with a.jpg before b.png.
        assertEquals(Arrays.asList(a, b), Utility.convertStringToList(stored));
        // The engine now shows a.jpg, the first stored image.
        assertEquals(Color.RED, Images.framePixel(engine, 100, 640));

        // Second round: a picker opened from the same screen and left with back.
        SettingsTest.tapPreference(fragment, 0);
        pick = shadowOf(settings).getNextStartedActivity();
        picker = Robolectric.buildActivity(FolderListActivity.class, pick).setup().get();
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        // A cancelled result leaves the stored list as the first round wrote it.
        assertEquals(stored, settings.getSharedPreferences(Constants.SHARED_PREFS_NAME, 0)
                .getString(Constants.BG_IMAGE_KEY, null));
    }
}
