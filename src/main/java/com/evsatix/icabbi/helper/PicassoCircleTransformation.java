/*
 * Picasso transformation that crops loaded bitmaps to a circle by delegating to ImageUtils.
 */
package com.evsatix.icabbi.helper;

import android.graphics.Bitmap;

import com.evsatix.icabbi.util.ImageUtils;
import com.squareup.picasso.Transformation;

public class PicassoCircleTransformation implements Transformation {

    @Override
    public String key() {
        // The result depends on no parameter, so a constant key lets Picasso reuse cached circular
        // images.
        return "circle-image";
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return ImageUtils.getCircularBitmapImage(source);
    }
}
