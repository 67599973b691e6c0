package com.xc.hdscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera, gallery, crop and video helpers. Results come back to the activity's
 * onActivityResult: 5001 camera, 5002 gallery, UCrop.REQUEST_CROP crop.
 */
public class MediaUtils {

    public static final int TAKE_PHOTO = 5001;
    public static final int OPEN_LOCAL_IMAGE = 5002;

    /**
     * @return a new photo file name, e.g. "IMG_20240101_120000.jpg"
     */
    public static String getPhotoFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()) + ".jpg";
    }

    /**
     * Uri another app may write or read: through the app's FileProvider on Android 7+, a file
     * Uri below.
     */
    public static Uri getImgUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * Opens the camera; the picture is written to target.
     */
    public static void takePhoto(File target, Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getImgUri(activity, target));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Opens the gallery; the picked picture comes back as data.getData().
     */
    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, OPEN_LOCAL_IMAGE);
    }

    /**
     * Crops source into a new file in outDir; UCrop.getOutput(data) gives its file Uri.
     */
    public static void initUCrop(Uri source, File outDir, Activity activity) {
        Uri destination = Uri.fromFile(new File(outDir, "crop_" + getPhotoFileName()));
        UCrop.of(source, destination).start(activity);
    }

    /**
     * @return the file path behind a gallery Uri, or the Uri's own path when the media store does
     * not know it
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column);
            }
            return uri.getPath();
        } finally {
            cursor.close();
        }
    }

    /**
     * Plays an mp4 file with the video player of the system.
     */
    public static void playVideo(Context context, String mp4Path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getImgUri(context, new File(mp4Path)), "video/mp4");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
