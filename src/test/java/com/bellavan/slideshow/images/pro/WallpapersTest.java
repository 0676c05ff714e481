/*
 * Runs both wallpaper services through AppStart.startWallpaper and checks what they draw by
 * reading pixels from the engine's mBitmap. The image list lives in the shared preferences the
 * services read, as comma-joined paths. Some tests change it while an engine runs, to check that
 * the engine redraws. Slideshow ticks are run by hand from the engine's task field, and their
 * drawing happens only once the main looper is idled.
 */
package com.bellavan.slideshow.images.pro;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;

import com.bellavan.slideshow.images.pro.service.SlideshowPhotoService;
import com.bellavan.slideshow.images.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Both wallpapers on a 720 x 1280 surface; a frame is read from the engine's off-screen bitmap. */
@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {

    private SharedPreferences prefs;

    @Before
    public void mountStorage() {
        // Every test writes images to external storage, which must be mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void storeImages(int... colors) throws Exception {
        String[] paths = new String[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // One single-colour 50 x 100 image per colour, stored under slides/ and named by its
            // index.
            paths[i] = Images.write("slides/" + i + ".png", 50, 100, colors[i]);
        }
        // commit writes at once, so the list is stored before any engine starts.
        prefs.edit().putString(Constants.BG_IMAGE_KEY, String.join(",", paths)).commit();
    }

    /** A red and blue image drawn 1280 px high: red up to x 640; offset 1 moves it 560 px left. */
    private WallpaperService.Engine assertDrawnAtSurfaceHeightAndMoved(
            Class<? extends WallpaperService> service) throws Exception {
        // Stored before the engine starts, so its first frame already shows this image.
        prefs.edit().putString(Constants.BG_IMAGE_KEY,
                Images.write("a.png", 100, 100, Color.RED, Color.BLUE)).commit();
        WallpaperService.Engine engine = AppStart.startWallpaper(service);
        // The 100 x 100 image scaled to 1280 high is also 1280 wide, red in columns 0 to 639. Row
        // 1279 is the last one, so this shows the image spans the full height.
        assertEquals(Color.RED, Images.framePixel(engine, 100, 1279));
        // An x offset of 1 shifts the image by 1280 - 720 = 560, so surface x 100 shows image x
        // 660, in the blue half.
        engine.onOffsetsChanged(1f, 0f, 0f, 0f, 0, 0);
        assertEquals(Color.BLUE, Images.framePixel(engine, 100, 1279));
        return engine;
    }

    @Test
    public void slideshowDrawsFirstImageMovedByOffsets() throws Exception {
        assertDrawnAtSurfaceHeightAndMoved(SlideShowPhotosService.class);
    }

    @Test
    public void slideshowTicksCountDownFromTheLastImageOnTheEngineThread() throws Exception {
        storeImages(Color.RED, Color.GREEN, Color.BLUE);
        WallpaperService.Engine engine = AppStart.startWallpaper(SlideShowPhotosService.class);
        // The engine's scheduled Runnable, run by hand here instead of waiting for the timer.
        Runnable tick = (Runnable) Images.field(engine, "task");
        int shown = Color.RED;
        assertEquals(shown, Images.framePixel(engine, 100, 640));
        // Starting on red, each tick steps back one image and wraps round: blue, green, red, blue.
        for (int color : new int[] {Color.BLUE, Color.GREEN, Color.RED, Color.BLUE}) {
            // A separate thread stands in for the timer's executor, and join waits until the tick
            // has handed its work on.
            Thread executor = new Thread(tick);
            executor.start();
            executor.join();
            // The executor's thread only hands the tick on; the engine's thread draws it.
            assertEquals(shown, Images.framePixel(engine, 100, 640));
            // Idling the main looper draws the tick that was handed on.
            ShadowLooper.idleMainLooper();
            shown = color;
            assertEquals(shown, Images.framePixel(engine, 100, 640));
        }
    }

    @Test
    public void slideshowNewIntervalReplacesTheTimer() throws Exception {
        storeImages(Color.RED, Color.BLUE);
        WallpaperService.Engine engine = AppStart.startWallpaper(SlideShowPhotosService.class);
        // The default period is 30 s; at 1 s the next image comes well within the wait.
        prefs.edit().putString(Constants.BG_IMAGE_TIME_INTERVAL_KEY, "1000").commit();
        // Real time passes here: up to 5 s, idling the looper every 20 ms so that draws posted by
        // the timer run.
        long end = System.currentTimeMillis() + 5000;
        while (Images.framePixel(engine, 100, 640) != Color.BLUE
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The pixel is read first and the surface destroyed before the check, so the surface is
        // destroyed even when the check fails.
        int pixel = Images.framePixel(engine, 100, 640);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertEquals(Color.BLUE, pixel);
    }

    @Test
    public void photoWallpaperDrawsFirstImageAsSquareAndRedrawsANewOne() throws Exception {
        WallpaperService.Engine engine =
                assertDrawnAtSurfaceHeightAndMoved(SlideshowPhotoService.class);
        // Stored while the engine runs. The 50 x 50 green image is drawn at once, with no tick
        // needed.
        prefs.edit().putString(Constants.BG_IMAGE_KEY,
                Images.write("b.png", 50, 50, Color.GREEN)).commit();
        assertEquals(Color.GREEN, Images.framePixel(engine, 100, 1279));
        // Rotated, the frame takes the surface's new size.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1280, 720);
        assertEquals(1280, ((Bitmap) Images.field(engine, "mBitmap")).getWidth());
        // An image picked while the surface is gone is shown once it is back.
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        prefs.edit().putString(Constants.BG_IMAGE_KEY,
                Images.write("c.png", 50, 50, Color.YELLOW)).commit();
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 720, 1280);
        assertEquals(Color.YELLOW, Images.framePixel(engine, 100, 1279));
    }

    @Test
    public void bothDrawTheTintWithNothingStoredOrADeletedImage() throws Exception {
        // Storing null removes the key, as putString with null does. The second value names a file
        // that was never written.
        for (String stored : Arrays.asList(null,
                Environment.getExternalStorageDirectory() + "/deleted.png")) {
            prefs.edit().putString(Constants.BG_IMAGE_KEY, stored).commit();
            for (Class<? extends WallpaperService> service :
                    Arrays.asList(SlideShowPhotosService.class, SlideshowPhotoService.class)) {
                // A fresh engine for each service and each stored value.
                int pixel = Images.framePixel(AppStart.startWallpaper(service), 100, 640);
                // The fallback tint's exact colour is not fixed here; the test checks only that it
                // has no red, some blue and is not transparent.
                assertEquals(0, Color.red(pixel));
                assertEquals(true, Color.alpha(pixel) > 0 && Color.blue(pixel) > 0);
            }
        }
    }
}
