/*
 * Names and values shared across the app: the preferences file and its keys, a default time, the
 * drawing alpha and color, and request codes.
 */
package com.bellavan.slideshow.images.utils;

public class Constants {

    public static final String SHARED_PREFS_NAME = "com.bellavan.slideshow.images.SlideShowPhotos";
    public static final int MODE_PRIVATE = 0;
    public static final int DEFAULT_BG_TIME = 30000;
    public static final int DEFAULT_ALPHA = 75;
    public static final int BG_COLOR = 39372;
    /**
     * Same value as BG_COLOR; the wallpaper's empty-image fill uses this one.
     */
    public static final int FG_COLOR = BG_COLOR;

    /**
     * The wallpaper engine reacts to changes of this key and also reads it by its literal value.
     */
    public static final String BG_IMAGE_KEY = "bgImagePref";
    public static final String BG_IMAGE_TIME_INTERVAL_KEY = "bgImageTimeIntervalPref";
    public static final String HELP_CONTENT = "helpContent";
    public static final String UPGRADE_APP = "upgradeApp";

    public static final int SELECT_PHOTO = 1;
    public static final int SELECT_FOLDER = 2;
    public static final int CHOOSE_IMAGE_REQUEST = 1;
    public static final int PERMISSION_REQUEST_STORAGE = 0;


}
