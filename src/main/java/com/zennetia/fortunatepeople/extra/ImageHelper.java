/*
 * Loads a picked image for preview at a reduced size, with its EXIF rotation applied. The image is
 * opened from the content Uri up to three times: once to read only its bounds, once to decode it
 * with the chosen sample size, and once for EXIF when no file path is given. rotateImage returns a
 * new rotated bitmap for the three right-angle orientations; any other orientation returns the
 * decoded bitmap unchanged.
 */
package com.zennetia.fortunatepeople.extra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Prepares a chosen image for preview.
 */
public class ImageHelper {

    /**
     * Decodes the image down-sampled to about the screen's width and turns it upright by its EXIF
     * orientation, read from imagePath when one is given, else from the image itself.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Activity activity, Context context, Uri selectedImage, String imagePath) throws IOException {
        int maxSize = activity.getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the dimensions are read in this pass; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        try (InputStream imageStream = context.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(imageStream, null, options);
        }
        options.inSampleSize = 1;
        // Halve until one more halving would go below the preview size
        while (options.outWidth / (options.inSampleSize * 2) >= maxSize && options.outHeight / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap img;
        // A fresh stream is opened because the bounds pass consumed the first one.
        try (InputStream imageStream = context.getContentResolver().openInputStream(selectedImage)) {
            img = BitmapFactory.decodeStream(imageStream, null, options);
        }
        ExifInterface exif;
        if (imagePath != null) {
            exif = new ExifInterface(imagePath);
        } else {
            try (InputStream imageStream = context.getContentResolver().openInputStream(selectedImage)) {
                exif = new ExifInterface(imageStream);
            }
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // The filter flag smooths the rotated pixels, and for 90 and 270 degrees the result has
        // its width and height swapped.
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }
}
