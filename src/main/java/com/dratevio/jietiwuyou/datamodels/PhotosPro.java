/*
 * A plain holder that pairs a Bitmap with a path string and has no reply head.
 */
package com.dratevio.jietiwuyou.datamodels;

import android.graphics.Bitmap;

public class PhotosPro {
    public Bitmap bitmap;
    public String path;
}
