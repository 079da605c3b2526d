package com.cysalix.mita.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * Draws the view on a width x height bitmap filled with bgColor (0 = transparent).
     */
    public static Bitmap getViewBitmap(View view, int bgColor, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG, creating the folders; 1 when saved, 0 otherwise.
     */
    public static int saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return 0;
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }
}
