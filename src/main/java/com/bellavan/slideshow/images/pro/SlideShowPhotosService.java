/*
 * Draws a live wallpaper that shows one photo at a time and steps through a list of photos on a
 * timer. The engine reads the photo list and the interval from a private preferences file and
 * reacts to edits through its change listener. Each photo is decoded, scaled to the surface height
 * and kept behind a weak reference. doNextFrame paints that photo, or a translucent fill when none
 * is loaded, into an offscreen bitmap and then copies the bitmap to the surface. A one-thread
 * executor fires at the chosen interval and posts runTimer to the engine's Handler, so drawing
 * stays on the thread that built the engine.
 */
package com.bellavan.slideshow.images.pro;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.bellavan.slideshow.images.utils.Constants;
import com.bellavan.slideshow.images.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SlideShowPhotosService extends WallpaperService {

	private static final String TAG = "SlideShowPhotosService";

	@Override
	public Engine onCreateEngine() {
		// Each call builds a fresh engine with its own listener registration, timer and bitmaps.
		return new SlideShowPhotosServiceEngine();
	}

	class SlideShowPhotosServiceEngine extends Engine
			implements SharedPreferences.OnSharedPreferenceChangeListener {
		private static final String TAG = "SlideShowServiceEngine";
		private final Paint mPaint = new Paint();
		private Canvas mCanvas = null;
		private boolean mVisible = true;
		private int mHeight = 0;
		private int mWidth = 0;
		private SharedPreferences mPrefs = null;
		/**
		 * Filesystem path of the photo to show, taken from the URI stored in preferences by
		 * changeBgImagePref; null means show the translucent fill.
		 */
		private String mBgImageString = null;
		/**
		 * Slide interval in milliseconds, replaced by the stored interval pref, which is read as
		 * 30000 when absent.
		 */
		private long mBgTime = Constants.DEFAULT_BG_TIME;
		/**
		 * False for the initial load, so changeTimePref only creates the executor; true after the
		 * interval pref changes, so the running executor is replaced.
		 */
		private boolean isNewTime = false;
		private final Handler mHandler = new Handler();
		/**
		 * Offscreen frame sized to the surface; mCanvas draws into it and doNextFrame copies it to
		 * the surface.
		 */
		private Bitmap mBitmap = null;
		private boolean isImageSelected = false;
		/**
		 * Current scaled photo, held weakly so the collector may reclaim it, in which case
		 * doNextFrame reloads it from mBgImageString.
		 */
		private WeakReference<Bitmap> bitMapReference = null;
		private int mXOffPix = 0;
		private int mYOffPix = 0;
		/**
		 * Launcher scroll fractions from onOffsetsChanged, turned into pixel offsets by
		 * updateOffsets.
		 */
		private float mXOff = 0;
		private float mYOff = 0;
		public static final int FG_COLOR = Constants.FG_COLOR;
		private ScheduledThreadPoolExecutor exec = null;
		private static final int FRAME_INTERVAL = 4500;
		/**
		 * Photo entries parsed from the bgImagePref value; size counts down through it as the next
		 * index plus one.
		 */
		private List<String> imageList = new ArrayList<String>();
		private int size;
		/**
		 * Gates posting to the surface: true after surface creation or when visible, false when
		 * hidden or destroyed.
		 */
		private boolean drawOk = false;
		private static final int DEFAULT_ALPHA = 90;
		private static final int mBgColor = FG_COLOR;

		SlideShowPhotosServiceEngine() {
			mPaint.setColor(Color.WHITE);
			mPaint.setAntiAlias(true);
			mPaint.setStrokeWidth(2);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStyle(Paint.Style.STROKE);
			// Same file name the preference screen uses, so its edits reach this listener.
			mPrefs = SlideShowPhotosService.this.getApplicationContext()
					.getSharedPreferences("com.bellavan.slideshow.images" +
							".SlideShowPhotos", MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			// A null key runs the full initial load of photo list, first photo and timer;
			// loadBgBitmap returns early here because width and height are still 0, so nothing
			// draws before onSurfaceChanged has made mCanvas.
			onSharedPreferenceChanged(mPrefs, null);
		}

		void doNextFrame(boolean isFade) {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			// Reload when a path is set but the weak reference was never filled or has been
			// collected.
			if (mBgImageString != null && (bitMapReference == null ||
					bitMapReference.get() == null)) {
				loadBgBitmap();
			}

			if (bitMapReference != null && bitMapReference.get() != null) {
				mCanvas.drawBitmap(bitMapReference.get(), mXOffPix, mYOffPix,
						mPaint);
				mPaint.setAlpha(255);
			} else {
				// With no photo, a fill with alpha 90 is blended over the previous frame.
				mCanvas.drawARGB(DEFAULT_ALPHA, 0, 0, mBgColor);
				mPaint.setAlpha(255);
			}
			try {
				// While hidden the offscreen bitmap is still updated; only the copy to the surface
				// is skipped.
				if (drawOk) {
					c = holder.lockCanvas();
					synchronized (holder) {
						if (c != null) {
							c.drawBitmap(mBitmap, 0, 0, mPaint);
						}
					}
				}
			} catch (Exception ex) {
				// A frame that fails to draw is skipped.
			} finally {
				if (c != null) holder.unlockCanvasAndPost(c);
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			drawOk = true;
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			if (bitMapReference != null) {
				bitMapReference.clear();
				if (bitMapReference.get() != null) bitMapReference.get()
						.recycle();
			}
			if (mBitmap != null) mBitmap.recycle();
			bitMapReference = null;
			// Stopping the executor and removing queued Handler posts keeps runTimer from drawing
			// after the surface is gone.
			if (exec != null) exec.shutdown();
			mHandler.removeCallbacksAndMessages(null);
			drawOk = false;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			Log.v(TAG, "Destroyyy");
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				drawOk = true;
				// Redraw at once so the wallpaper is current before the next tick.
				doNextFrame(true);
			} else {
				drawOk = false;
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.mWidth = width;
			this.mHeight = height;
			// The frame buffer is rebuilt at the new size, then the photo is reloaded so its scale
			// matches.
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			try {
				loadBgBitmap();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void loadBgBitmap() {
			// Decoding needs mounted external storage and a known surface size; when either is
			// missing nothing loads or draws.
			if (!(Environment.getExternalStorageState().equals(Environment
					.MEDIA_MOUNTED))) return;
			if ((this.mWidth <= 0) || (this.mHeight <= 0)) return;
			if (mBgImageString != null) {
				Bitmap unscaledBitmap = Utility.decodeSampledBitmapFromFile(mBgImageString, this
						.mWidth, this.mHeight);

				Bitmap bmp = scaleBgBitmap(unscaledBitmap);
				// createScaledBitmap may return the source itself when no scaling is needed
				if (unscaledBitmap != null && unscaledBitmap != bmp) {
					unscaledBitmap.recycle();
				}

				// weak reference allows garbage collector to collect later
				try {
					// The previous photo is recycled before the new reference replaces it, so its
					// pixels are freed now rather than at collection.
					if (bitMapReference != null) {
						if (bitMapReference.get() != null) {
							bitMapReference.get().recycle();
						}
						bitMapReference.clear();
						bitMapReference = null;
					}
				} catch (Exception e) {
					Log.d(TAG, "" + e.getStackTrace());
				}
				bitMapReference = new WeakReference<Bitmap>(bmp);
				// A file that can't be decoded shows the tint; keeping its path would make
				// doNextFrame load it again, and again.
				if (bmp == null) mBgImageString = null;
				updateOffsets();
			}
			// Draws whether or not a path is set, so clearing the photo shows the fill.
			doNextFrame(false);
		}

		private void updateOffsets() {
			if (bitMapReference != null && bitMapReference.get() != null) {
				// Example: surface width 1080, photo width 1440 and xOffset 0.5 give (1080 - 1440)
				// * 0.5 = -180, shifting the photo left so its middle shows; scaled photos match
				// the surface height, so mYOffPix is 0 for them.
				mXOffPix = (int) ((this.mWidth - bitMapReference.get()
						.getWidth()) * mXOff);
				mYOffPix = (int) ((this.mHeight - bitMapReference.get()
						.getHeight()) * mYOff);
			}
		}

		private Bitmap scaleBgBitmap(Bitmap b) {
			if (b != null) {

				int bw = b.getWidth();
				int bh = b.getHeight();
				// Keeps the aspect ratio by scaling to the surface height but never narrower than
				// the surface; on 1080x1920 a 600x800 photo gives s = 2.4 and 1440x1920, while a
				// 300x1000 photo gives 576 wide, raised to 1080, so it is stretched sideways.
				double s = (double) this.mHeight / bh;
				int newW = (int) (bw * s);
				if (newW < this.mWidth) newW = this.mWidth;
				try {
					return Bitmap.createScaledBitmap(b, newW, this.mHeight, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Null input or a failed scale yields null, which loadBgBitmap treats as no photo.
			return null;
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixels, int yPixels) {
			// The photo pans with the launcher's page scroll.
			mXOff = xOffset;
			mYOff = yOffset;
			updateOffsets();
			try {
				doNextFrame(false);
			} catch (Exception e) {
				Log.v(TAG, "" + e.getStackTrace());
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs,
				String key) {
			// Only the constructor passes a null key; isNewTime false keeps an existing executor
			// in place.
			if (key == null) {
				imageList.clear();
				changeBgImagePref(getImageStringFromPreference(prefs));
				isNewTime = false;
				changeTimePref(prefs.getString("bgImageTimeIntervalPref", "30000"));
				return;
			}
			if (key.equals("bgImagePref")) {
				imageList.clear();
				changeBgImagePref(getImageStringFromPreference(prefs));
				Log.v(TAG, "BG_IMAGE_KEY");
			}
			// A new interval replaces the executor, so the next tick waits the new period.
			if (key.equals("bgImageTimeIntervalPref")) {
				isNewTime = true;
				changeTimePref(prefs.getString("bgImageTimeIntervalPref", "30000"));
			}

		}

		private String getImageStringFromPreference(SharedPreferences prefs) {
			String s = null;
			// Side effect: imageList and size are replaced by the parsed list, which resets the
			// slideshow countdown to its full length.
			if (prefs.getString("bgImagePref", null) != null) {
				imageList = Utility.convertStringToList(prefs.getString
						("bgImagePref", null));
				size = imageList.size();
				if ((imageList != null) && (!imageList.isEmpty())) {
					s = imageList.get(0);
				}
			}
			return s;
		}

		private void changeBgImagePref(String value) {
			if (value != null) {
				if (!value.equalsIgnoreCase(mBgImageString)) {
					// The preference holds a URI string; only its path part is kept for decoding.
					mBgImageString = Uri.parse(value).getPath();
				}
			} else {
				mBgImageString = null;
			}
			loadBgBitmap();
		}

		private void changeTimePref(String value) {
			// A stored value that isn't a whole number makes Long.valueOf throw
			// NumberFormatException, and a period of 0 or less makes scheduleAtFixedRate throw
			// IllegalArgumentException.
			mBgTime = Long.valueOf(value);
			if (exec == null) {
				exec = new ScheduledThreadPoolExecutor(1);
				// First tick after one full period, then one every mBgTime ms.
				exec.scheduleAtFixedRate(task, mBgTime, mBgTime, TimeUnit.MILLISECONDS);
				exec.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
			} else if (isNewTime) {
				try {
					// The old executor is removed and shut down before the new one starts, so one
					// timer posts ticks.
					exec.remove(task);
					exec.shutdown();
					exec = new ScheduledThreadPoolExecutor(1);
					exec.scheduleAtFixedRate(task, mBgTime, mBgTime, TimeUnit.MILLISECONDS);
				} catch (Exception e) {
					Log.v(TAG, "EXceptiopn", e.getCause());
				}
			}
		}

		/**
		 * Runs on the engine's thread, posted by each executor tick. Walks imageList from index
		 * size - 1 down, skipping null entries and wrapping to the full length at 0. Example with
		 * 3 entries: ticks show indices 2, 1, 0, 2, ...
		 */
		private void runTimer() {
			if (!imageList.isEmpty()) {
				// size reaches 0 once index 0 has been shown, so the next tick starts again from
				// the last entry.
				if (size == 0) {
					size = imageList.size();
				}
				while (size > 0) {
					String imagePath = imageList.get(size - 1);
					if (imagePath == null) {
						size--;
						if (size == 0) {
							size = imageList.size();
						}
						continue;
					} else {

						isImageSelected = true;
						// Loads and draws this entry; the size-- below then points at the next one
						// down.
						changeBgImagePref(imagePath);
						try {
							doNextFrame(true);
						} catch (Exception e) {
							Log.v(TAG, "" + e.getStackTrace());
						}
						size--;
						break;
					}
				}
				try {
					doNextFrame(true);
				} catch (Exception e) {
					Log.v(TAG, "" + e.getStackTrace());
				}
			}
		}

		/**
		 * Runs on the executor thread and only posts runTimer to mHandler, so bitmaps and fields
		 * are touched on the Handler's thread alone.
		 */
		private final Runnable task = new Runnable() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						runTimer();
					}
				});
			}
		};
	}
}
