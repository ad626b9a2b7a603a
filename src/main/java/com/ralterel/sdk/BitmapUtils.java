package com.ralterel.sdk;

import android.graphics.Bitmap;

/**
 * Scales a bitmap down so that neither side exceeds MAX_SIZE.
 */
public class BitmapUtils {

    /** The api key that isRalterelMessage caches from the preferences. */
    public static String apiKey;

    private static final int MAX_SIZE = 1024;

    /** Scales bitmap down, aspect kept, so that neither side exceeds 1024 px. */
    public static Bitmap process(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= MAX_SIZE) {
            return bitmap;
        }
        // Integer math, e.g. 2048x1000 gives 1024x500; Math.max keeps a very thin side from
        // rounding to 0 px.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width * MAX_SIZE / longest), Math.max(1, height * MAX_SIZE / longest), true);
    }
}
