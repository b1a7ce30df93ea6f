package com.quatelin.leaf.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Bitmap helpers for the blurred background, and the schedule string stored in leaf.db.
 */
public class Utils {

    /** The view is drawn at 1/DOWNSCALE of its size, which also makes the blur cheaper. */
    private static final int DOWNSCALE = 8;

    public static Bitmap drawViewToBitmap(View view, int background) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth() / DOWNSCALE),
                Math.max(1, view.getHeight() / DOWNSCALE), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / DOWNSCALE, 1f / DOWNSCALE);
        canvas.drawColor(background);
        view.draw(canvas);
        return bitmap;
    }

    /** Returns the path of the PNG written to the cache folder, or null when it can't be written. */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "blur_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /** Null when the file is missing or not an image. */
    public static Bitmap loadBitmapFromFile(String fileName) {
        return BitmapFactory.decodeFile(fileName);
    }

    public static void deleteFile(String fileName) {
        new File(fileName).delete();
    }

    /** [10, 20, 30] gives "10-20-30", the form DatabaseHelper reads back. */
    public static String convertScheduleArrayToString(ArrayList<Integer> schedule) {
        return TextUtils.join("-", schedule);
    }
}
