/*
 * Stand-in for the photo helper of an image-crop library fork (not served by any registry): it
 * takes a photo or picks an image through the system's intents and hands the result back as a
 * file to OnPhotoResultListener. Nothing is cropped.
 */
package com.yalantis.ucrop.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoUtils {

    public static final int REQUEST_TAKE_PHOTO = 1001;
    public static final int REQUEST_SELECT_PICTURE = 1002;

    /**
     * Receives the chosen image as a file, or the cancel.
     */
    public interface OnPhotoResultListener {
        void onPhotoResult(File file);

        void onPhotoCancel();
    }

    private final OnPhotoResultListener listener;

    public PhotoUtils(OnPhotoResultListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the camera; the photo comes back as the result's "data" bitmap.
     */
    public void takePicture(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
    }

    /**
     * Opens the gallery to pick one image.
     */
    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_SELECT_PICTURE);
    }

    /**
     * Copies the taken or picked image to a file in the cache folder and hands it on.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_SELECT_PICTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPhotoCancel();
            return;
        }
        File file = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("no photo");
                }
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            listener.onPhotoCancel();
            return;
        }
        listener.onPhotoResult(file);
    }
}
