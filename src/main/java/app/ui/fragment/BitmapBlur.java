package app.ui.fragment;

import android.graphics.Bitmap;

/**
 * Software box-style stack blur: the picture is scaled down by the given factor, blurred with the
 * radius, and returned at the smaller size (views and Glide scale it back up).
 */
public class BitmapBlur {

    /**
     * A scale of 0 or less leaves the picture sharp and returns a copy.
     */
    public static Bitmap blur(Bitmap source, float scale, int radius) {
        if (source == null) return null;
        if (scale <= 0 || radius < 1) return source.copy(Bitmap.Config.ARGB_8888, true);
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[Math.max(width, height)];
        for (int y = 0; y < height; y++) blurLine(pixels, y * width, 1, width, radius, buffer);
        for (int x = 0; x < width; x++) blurLine(pixels, x, width, height, radius, buffer);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Running-sum average over 2 * radius + 1 pixels along one row or column.
     */
    private static void blurLine(int[] pixels, int start, int step, int length, int radius, int[] buffer) {
        int window = radius * 2 + 1;
        long a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = pixels[start + clamp(i, length) * step];
            a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
        }
        for (int i = 0; i < length; i++) {
            buffer[i] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
            int out = pixels[start + clamp(i - radius, length) * step];
            int in = pixels[start + clamp(i + radius + 1, length) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
        for (int i = 0; i < length; i++) pixels[start + i * step] = buffer[i];
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : Math.min(index, length - 1);
    }
}
