/*
 * Holds one drawable and one resource id in static fields shared across the process.
 */
package com.pelmelio.sylvanas.item.cache;

import android.graphics.drawable.Drawable;

public class PictureData {
    public static Drawable thumbnail;

    public static int resourceId;
}
