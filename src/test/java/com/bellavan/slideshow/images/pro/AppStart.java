/*
 * Offers startWallpaper, which WallpapersTest and FolderListTest reuse to take an engine through
 * creation, surface setup and visibility. It also holds one smoke test that starts the manifest's
 * launcher activity and then both wallpaper services.
 */
package com.bellavan.slideshow.images.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.bellavan.slideshow.images.pro.service.SlideshowPhotoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on Robolectric, the device here, doing the system's part: storage mounted, the
 * launcher activity started, and both wallpapers' engines brought onto a 720 x 1280 surface.
 * Run it with `mvn test -Dtest=AppStart`; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Creates the service's engine and takes it through the calls the system makes. */
    static WallpaperService.Engine startWallpaper(Class<? extends WallpaperService> service) {
        // setupService creates the service, but nothing attaches its engine, so the calls below
        // play the system's part.
        WallpaperService.Engine engine = Robolectric.setupService(service).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // The order follows the system's: create the engine, create the surface, give its size,
        // then show it, so the engine knows the 720 x 1280 size before it becomes visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 720, 1280);
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Test
    public void start() throws Exception {
        // Sends the app's log output to the console.
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so the test starts whichever activity is
        // declared the launcher without naming it.
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup();
        // Runs work the activity has posted, such as its fragment commit, before the wallpapers
        // start.
        ShadowLooper.idleMainLooper();
        startWallpaper(SlideShowPhotosService.class);
        startWallpaper(SlideshowPhotoService.class);
    }
}
