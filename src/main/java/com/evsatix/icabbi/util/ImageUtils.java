package com.evsatix.icabbi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Bitmap shapes for Picasso transformations. Each returns a new bitmap and recycles the source,
 * as Picasso requires of a transformation that returns a different bitmap.
 */
public class ImageUtils {

    /**
     * Crops the centred square of the source to a circle; the corners are transparent.
     */
    public static Bitmap getCircularBitmapImage(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Paint paint = getShaderPaint(source);
        Matrix matrix = new Matrix();
        // Shifts the shader so the centred square lands at the output origin; e.g. a 300×200
        // source moves left 50 px.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        // This is the BitmapShader set in getShaderPaint, so the matrix moves the source image.
        paint.getShader().setLocalMatrix(matrix);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        float radius = size / 2f;
        new Canvas(output).drawCircle(radius, radius, radius, paint);
        // Recycled only after drawing, because the shader reads the source during the draw;
        // callers must not use the source afterwards.
        source.recycle();
        return output;
    }

    /**
     * Same size as the source, with corners rounded by the given x and y radii in pixels.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap source, int rx, int ry) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), rx, ry, getShaderPaint(source));
        source.recycle();
        return output;
    }

    private static Paint getShaderPaint(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP only affects pixels outside the source, and the shapes drawn here stay within it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        return paint;
    }
}
