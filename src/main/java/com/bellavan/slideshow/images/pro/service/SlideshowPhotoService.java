/*
 * Shows a stored photo as a live wallpaper. The engine takes the first path from a
 * preference-stored image list, samples it to the surface size and center-crops it to a square of
 * the surface height. It redraws when the surface changes size, when the home screen scrolls, or
 * when that preference changes. Each frame is composed in an off-screen bitmap and then copied to
 * the surface. Loading needs the surface size, so nothing loads until the first onSurfaceChanged.
 */
package com.bellavan.slideshow.images.pro.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.bellavan.slideshow.images.utils.BitmapUtil;
import com.bellavan.slideshow.images.utils.Constants;
import com.bellavan.slideshow.images.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class SlideshowPhotoService extends WallpaperService {
   
   @Override
   public Engine onCreateEngine() {
       return new SlideshowPhotosServiceEngine();
   }
   
   /**
    * Registers itself as a preference listener in the constructor and unregisters in onDestroy, so
    * image changes arrive while the engine lives.
    */
   private class SlideshowPhotosServiceEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{
       private static final String TAG = "Engine";

       private Bitmap mBitmap;
       private Canvas mCanvas;
       /**
        * Shared by the off-screen draw and the surface copy; alpha is set back to 255 after each
        * off-screen draw.
        */
       private final Paint mPaint = new Paint();
       private SharedPreferences mPrefs = null;
       private Bitmap image;
       /**
        * Replaced on each getImageFromPrefs read; listSize changes only when the new list is
        * non-empty, so an empty list leaves the old count.
        */
       private List<String> imgPathList = new ArrayList<String>();
       private int listSize = 0;
       private int mHeight = 0;
       private int mWidth = 0;
       /**
        * Pixel position of the image's top-left corner, derived from mXOff and mYOff by
        * updateOffsets.
        */
       private int mXOffPix = 0;
       private int mYOffPix = 0;
       /**
        * Scroll fractions as passed to onOffsetsChanged, which the platform reports between 0 and
        * 1.
        */
       private float mXOff = 0f;
       private float mYOff = 0f;

       SlideshowPhotosServiceEngine() {

           // Create the Paint used to draw the wallpaper
           mPaint.setColor(Color.WHITE);
           mPaint.setAntiAlias(true);
           mPaint.setStrokeWidth(2);
           mPaint.setStrokeCap(Paint.Cap.ROUND);
           mPaint.setStyle(Paint.Style.STROKE);

           mPrefs = SlideshowPhotoService.this.getApplicationContext().getSharedPreferences(Constants.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
           mPrefs.registerOnSharedPreferenceChangeListener(this);
       }

       /**
        * Creates the off-screen bitmap and canvas that frames are drawn on
        *
        * @param width  number of pixels per row
        * @param height number of pixels per column
        */
       private void initializeCanvas(int width, int height) {
           mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
           mCanvas = new Canvas(mBitmap);
       }
       int height = 0;
       int width = 0;
       /**
        * Last path loaded; onSharedPreferenceChanged compares against it to skip reloading the
        * same image.
        */
       String currentImage = "";
       boolean drawOk = false;

       /**
        * Must run after mWidth and mHeight are set, because loadImages returns null while either
        * is zero.
        */
       private void initialize() {
           String imgPath = getImageFromPrefs(mPrefs);
           currentImage = imgPath;
           image = loadImages(imgPath);
           Log.d("TAG", "initialize w=" + mWidth + ", h=" + mHeight);

       }

       /**
        * Loads the image at the given path from external storage, sampled to the
        * surface size and center-cropped to a square of the surface height.
        *
        * @param imgPath path of the image file
        * @return the cropped bitmap, or null if no path is given, the file can't be decoded,
        * storage is not mounted or the surface has no size yet
        */

       private Bitmap loadImages(String imgPath) {
           Bitmap bitmap = null;
           if (imgPath != null && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && mHeight > 0 && mWidth > 0) {
               long startTime = SystemClock.uptimeMillis();
               Bitmap decodedBitmap =  Utility.decodeSampledBitmapFromFile(imgPath, mWidth, mHeight);
               if (decodedBitmap != null) {
                   // For a 1080×1920 surface the result is 1920×1920, wider than the screen, which
                   // lets updateOffsets pan it horizontally.
                   bitmap = BitmapUtil.centerCrop(decodedBitmap, mHeight, mHeight);
                   decodedBitmap.recycle();
               }
               // The previous image is recycled even when decoding failed, so the caller then
               // holds null and drawFrame paints the plain fill.
               if (image != null) {
                   image.recycle();
               }
               long endTime = SystemClock.uptimeMillis();
               long sampleTime = endTime - startTime;
               Log.d(TAG, "Time=" + sampleTime);
           }
           return bitmap;
       }


       /**
        * Reads the stored image list and returns its first entry
        *
        * @param prefs preferences holding the image list
        * @return the first image path, or null if none is stored
        */
       private String getImageFromPrefs(SharedPreferences prefs) {
           String imagePath = null;
           // Same literal as Constants.BG_IMAGE_KEY; the stored value is one string that Utility
           // splits into paths, of which only the first is used.
           if (prefs.getString("bgImagePref", null) != null) {
               imgPathList = Utility.convertStringToList(prefs.getString("bgImagePref", null) );
               if (imgPathList != null && !imgPathList.isEmpty()) {
                   listSize = imgPathList.size();
                   imagePath = imgPathList.get(0);
               }
           }
           return imagePath;
       }

       /**
        * Composes into mBitmap, then copies it to the surface in one lock/post cycle; with a null
        * image the fill at alpha DEFAULT_ALPHA (75 of 255) blends over what mBitmap already held.
        */
       void drawFrame(Bitmap image) {
           final SurfaceHolder holder = getSurfaceHolder();
           Canvas c = null;
           Log.d(TAG, "Canvas=" + mCanvas + " , bitmap=" + image);
           // There is no off-screen canvas before the surface has a size or after it is destroyed.
           if (mCanvas == null) return;
           if (image != null) {
               mCanvas.drawBitmap(image, mXOffPix, mYOffPix, mPaint);
               mPaint.setAlpha(255);
           } else {
               mCanvas.drawARGB(Constants.DEFAULT_ALPHA, 0, 0, Constants.FG_COLOR);
               mPaint.setAlpha(255);
           }
           try {
               // lockCanvas can return null when the surface is not ready, so both the copy and
               // unlockCanvasAndPost are guarded by the null check.
               c = holder.lockCanvas();
               synchronized (holder) {
                   if (c != null) {
                       c.drawBitmap(mBitmap, 0, 0, mPaint);
                   }
               }
           } catch (IllegalArgumentException e) {
               Log.d(TAG, "" + e);
           } catch (Exception e) {
               Log.d(TAG, "" + e.getStackTrace());
           } finally {
               if (c != null) holder.unlockCanvasAndPost(c);
           }
       }

       /**
        * Order matters: size first so loading works, canvas before drawing, image before offsets
        * since offsets depend on its size.
        */
       @Override
       public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
           super.onSurfaceChanged(holder, format, width, height);
           mWidth = width;
           mHeight = height;
           // The canvas is rebuilt when onSurfaceDestroyed has cleared it or the size changed.
           if (mCanvas == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
               initializeCanvas(width, height);
           }
           // Reloading on every size change re-crops the image to the new height, for example
           // after rotation.
           initialize();
           updateOffsets();
           drawFrame(image);
           Log.d("TAG", "Surface Changed w=" + width + ", h=" + height);
       }

       @Override
       public void onSurfaceDestroyed(SurfaceHolder holder) {
           super.onSurfaceDestroyed(holder);
           if( mBitmap != null){
               mBitmap.recycle();
               // the canvas draws into the recycled bitmap, so it must be recreated
               mCanvas = null;
           }
           if(image != null){
               image.recycle();
           }
           Log.d(TAG, "Surface destroyed::");
       }

       /**
        * Only the fractional offsets are kept; pixel offsets are recomputed from the cropped image
        * size rather than taken from xPixels and yPixels.
        */
       @Override
       public void onOffsetsChanged(float xOffset, float yOffset,
                                    float xStep, float yStep, int xPixels, int yPixels) {
           mXOff = xOffset;
           mYOff = yOffset;
           updateOffsets();
           Log.d(TAG, "Offset Changed::: X=" + mXOff + ",Y=" + mYOff);
           try {
               drawFrame(image);
           } catch (Exception e) {
               Log.v(TAG, "" + e.getStackTrace());
           }
       }

       private void updateOffsets() {
           if (image != null) {
               // With mXOff 0.5, width 1080 and image width 1920: 0.5 × (1080 − 1920) = −420,
               // centering the image; a 1920 height over a 1920 image gives y 0.
               mXOffPix = (int) (mXOff * (mWidth - image.getWidth()));
               mYOffPix = (int) (mYOff * (mHeight - image.getHeight()));
           }
       }

       @Override
       public void onSurfaceCreated(SurfaceHolder holder) {
           super.onSurfaceCreated(holder);
           Log.d("TAG", "Surface Created");
       }

       @Override
       public void onCreate(SurfaceHolder surfaceHolder) {
           super.onCreate(surfaceHolder);
           Log.d(TAG, "On Created");
       }

       @Override
       public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
           Log.d(TAG, " onCommand");
           return super.onCommand(action, x, y, z, extras, resultRequested);
       }

       @Override
       public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                             String key) {
           if (Constants.BG_IMAGE_KEY.equals(key)) {
               String img = getImageFromPrefs(sharedPreferences);
               // Null-aware and case-insensitive comparison, so a path differing only in letter
               // case does not trigger a reload.
               if (currentImage == null ? img != null : !currentImage.equalsIgnoreCase(img)) {
                   Log.d(TAG, "BG_IMAGE_KEY");
                   currentImage = img;
                   image = loadImages(img);
                   drawFrame(image);
               }
           } else if (Constants.BG_IMAGE_TIME_INTERVAL_KEY.equals(key)) {
               Log.d(TAG, "BG_IMAGE_TIME_INTERVAL_KEY");
           }
       }

       @Override
       public void onDestroy() {
           super.onDestroy();
           mPrefs.unregisterOnSharedPreferenceChangeListener(this);
           Log.v(TAG,"Destroyyy");
       }
       
   }
}
