package com.norbeza.pickup.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales pictures down before they are uploaded or sent.
 */
public class ImageUtils {
    /**
     * Longest side of a picture sent by FileUtils.upLoad.
     */
    public static final int UPLOAD_MAX_SIDE = 1280;

    /**
     * The picture's bytes in its own format (PNG for a PNG, JPEG of quality 80 otherwise), its
     * longest side at most UPLOAD_MAX_SIDE.
     */
    public static byte[] getScaledBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = decodeScaled(path, UPLOAD_MAX_SIDE, options);
        boolean png = "image/png".equals(options.outMimeType);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /**
     * Writes a JPEG copy of src to dest (which may be src itself), its longest side at most
     * maxSide; with rotate the picture is turned upright by its EXIF orientation, which the
     * copy no longer carries.
     */
    public static void createImageThumbnail(Context context, String src, String dest, int maxSide, int quality, boolean rotate) throws IOException {
        Bitmap bitmap = decodeScaled(src, maxSide, new BitmapFactory.Options());
        if (rotate) {
            int degrees = new ExifInterface(src).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = degrees == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : degrees == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : degrees == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        FileOutputStream out = new FileOutputStream(dest);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }

    /** Decodes with these options, which then also tell the picture's format (outMimeType). */
    private static Bitmap decodeScaled(String path, int maxSide, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        // Power-of-two subsampling first keeps the decoded bitmap small; the exact size follows.
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        bitmap.recycle();
        return scaled;
    }
}
