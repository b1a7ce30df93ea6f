package com.quatelin.leaf.blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur of a bitmap: each pixel becomes the mean of its neighbours within the radius, first
 * along the rows, then along the columns.
 */
public class Blur {

    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = blurLines(pixels, height, width, width, 1, radius);
        pixels = blurLines(pixels, width, height, 1, width, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs `lines` lines of `length` pixels; line l starts at l * lineStep and its pixels are
     * step apart.
     */
    private static int[] blurLines(int[] in, int lines, int length, int lineStep, int step, int radius) {
        int[] out = new int[in.length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++) {
                    int pixel = in[l * lineStep + j * step];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                out[l * lineStep + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
        return out;
    }
}
