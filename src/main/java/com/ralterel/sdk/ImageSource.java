package com.ralterel.sdk;

import android.graphics.Bitmap;

/**
 * Where the notification's icon and big image come from.
 */
public interface ImageSource {

    /** The image at url, or null when there is no url. Throws when it can't be fetched. */
    Bitmap load(String url) throws Exception;
}
