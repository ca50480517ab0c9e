// Stand-in for Android-Image-Cropper (not served): crops at once when started. It decodes the image of the
// source Uri, cuts the centred rectangle of the requested aspect ratio, writes it as a JPEG into the app's
// cache dir and returns RESULT_OK with the file's Uri, as CropImage.getActivityResult reads it
// (RESULT_CANCELED when the image cannot be read or written). It has no views and no resources.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private static final String TAG = "CropImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            Bitmap image = decode(source);
            Bitmap cropped = centreCrop(image,
                    request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.JPEG,
                        request.getIntExtra(CropImage.EXTRA_QUALITY, 90), stream);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
        } catch (IOException e) {
            Log.e(TAG, "cannot crop " + source, e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("no image given");
        }
        try (InputStream stream = getContentResolver().openInputStream(source)) {
            Bitmap image = stream == null ? null : BitmapFactory.decodeStream(stream);
            if (image == null) {
                throw new IOException("not an image");
            }
            return image;
        }
    }

    /** The largest centred part of image with width:height = x:y (the whole image when no ratio is set). */
    private static Bitmap centreCrop(Bitmap image, int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();
        if (x <= 0 || y <= 0) {
            return image;
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * y / x);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * x / y);
        }
        return Bitmap.createBitmap(image, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }
}
