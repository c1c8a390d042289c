package com.renmelix.newCalendarDiary.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

public class ImageHelper {

    /**
     * A new bitmap of the frame's size (the photo's without one): the photo, centre-cropped, kept
     * only where the mask is opaque, with the frame drawn on top. The photo itself is untouched.
     */
    public static Bitmap getMaskedPhoto(Resources resources, Bitmap photo, int frameRes, int maskRes) {
        Drawable frame = resources.getDrawable(frameRes);
        Drawable mask = resources.getDrawable(maskRes);
        int w = frame.getIntrinsicWidth() > 0 ? frame.getIntrinsicWidth() : photo.getWidth();
        int h = frame.getIntrinsicHeight() > 0 ? frame.getIntrinsicHeight() : photo.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        mask.setBounds(0, 0, w, h);
        mask.draw(canvas);

        float scale = Math.max((float) w / photo.getWidth(), (float) h / photo.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((w - photo.getWidth() * scale) / 2, (h - photo.getHeight() * scale) / 2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(photo, matrix, paint);

        frame.setBounds(0, 0, w, h);
        frame.draw(canvas);
        return result;
    }
}
