package com.evsatix.icabbi.helper;

import android.graphics.Bitmap;

import com.evsatix.icabbi.util.ImageUtils;
import com.squareup.picasso.Transformation;

/**
 * Picasso transformation with rounded corners.
 */
public class PicassoRoundedTransformation implements Transformation {

    private int radiusX;

    private int radiusY;

    public PicassoRoundedTransformation(int radiusX, int radiusY) {
        this.radiusX = radiusX;
        this.radiusY = radiusY;
    }

    @Override
    public String key() {
        // The key holds the radii, so Picasso's cache tells apart images rounded with different
        // radii.
        return "rounded-image-" + radiusX + "-" + radiusY;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        return ImageUtils.getRoundedCornerBitmap(source, radiusX, radiusY);
    }
}
