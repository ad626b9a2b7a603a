package com.ralterel.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image from its address and decodes it. NotificationHelper creates and shares the
 * one instance.
 */
public class ImageLoader implements ImageSource {

    /**
     * Not assigned here; volatile so that one thread sees an instance stored by another.
     */
    public static volatile ImageLoader instance;

    @Override
    public Bitmap load(String url) throws Exception {
        if (url == null) {
            return null;
        }
        // Try-with-resources closes the stream even when decoding throws; decodeStream returns
        // null for data it can't decode.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
