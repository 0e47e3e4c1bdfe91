/*
 * Copies an image from a content Uri to a JPEG file no larger than w by h, keeping its aspect
 * ratio and never enlarging it. It reads the size first, decodes with a power-of-two sample size,
 * rescales to the exact target if needed, and writes at quality 90. Any failure returns false.
 */
package com.evdatec.yjonlinecourse.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * 读取uri的图片，等比缩小到w*h以内，存为JPEG到savePath
     */
    public static boolean savePic(Uri uri, String savePath, Context context, int w, int h) {
        if (uri == null) {
            return false;
        }
        InputStream in = null;
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            // Example: 4000x3000 into 1000x1000 gives scale min(1, 0.25, 0.333) = 0.25, so dw=1000
            // and dh=750. A zero w or h still yields at least 1x1.
            float scale = Math.min(1f, Math.min((float) w / options.outWidth, (float) h / options.outHeight));
            int dw = Math.max(1, Math.round(options.outWidth * scale));
            int dh = Math.max(1, Math.round(options.outHeight * scale));
            // 先按2的倍数抽样解码，省内存
            options.inSampleSize = 1;
            // Doubles the sample while halving again still covers the target. For 4000x3000 to
            // 1000x750 it goes 1, 2, 4 and stops before 8 (500<1000), so the decode yields
            // 1000x750 directly.
            while (options.outWidth / (options.inSampleSize * 2) >= dw && options.outHeight / (options.inSampleSize * 2) >= dh) {
                options.inSampleSize *= 2;
            }
            // The real decode reads from a fresh stream, because the bounds pass consumed the
            // first one.
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                return false;
            }
            if (bitmap.getWidth() != dw || bitmap.getHeight() != dh) {
                bitmap = Bitmap.createScaledBitmap(bitmap, dw, dh, true);
            }
            File file = new File(savePath);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            MLog.e(TAG, "savePic:" + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                MLog.e(TAG, "close:" + e.getMessage());
            }
        }
    }
}
