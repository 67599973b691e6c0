/*
 * Stand-in for uCrop's entry class (com.yalantis.ucrop.UCrop, not served by the registries).
 * Cropping is an outside screen: of(source, destination).start(activity) starts UCropActivity
 * (the stand-in screen, to be declared in the manifest) for REQUEST_CROP; it passes the source
 * picture through to the destination unchanged, so the caller gets RESULT_OK and
 * getOutput(data) = destination (or RESULT_ERROR and getError(data)).
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {

    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_ERROR = "ucrop.Error";

    private final Uri source;
    private final Uri destination;

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent == null ? null : (Uri) intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent intent) {
        return intent == null ? null : (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }
}
