package com.xc.hdscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers. Android only tells "don't ask again" apart from "never asked" after
 * a first request, so the permissions requested here are remembered.
 */
public class MyPermissionUtils {

    private static final String PREFS = "permission_requested";

    public interface PermissionCheckCallBack {
        /** Every permission is granted. */
        void onHasPermission();

        /** Some are refused (or never asked); asking again is possible. */
        void onUserHasAlreadyTurnedDown(String... permission);

        /** Some were refused with "don't ask again"; only the app settings can grant them. */
        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    public interface PermissionRequestSuccessCallBack {
        /** Every permission is already granted. */
        void onHasPermission();
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static List<String> deniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
        List<String> denied = deniedPermissions(context, permissions);
        if (denied.isEmpty()) {
            callBack.onHasPermission();
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        List<String> dontAsk = new ArrayList<>();
        for (String permission : denied) {
            boolean rationale = context instanceof Activity
                    && ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
            // Requested before and no rationale: the user chose "don't ask again".
            if (!rationale && prefs.getBoolean(permission, false)) {
                dontAsk.add(permission);
            }
        }
        if (!dontAsk.isEmpty()) {
            callBack.onUserHasAlreadyTurnedDownAndDontAsk(dontAsk.toArray(new String[0]));
        } else {
            callBack.onUserHasAlreadyTurnedDown(denied.toArray(new String[0]));
        }
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult with this request code.
     */
    public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        editor.apply();
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    /**
     * Runs the callback when everything is granted, otherwise requests what is missing.
     */
    public static void checkAndRequestMorePermissions(Activity activity, String[] permissions, int requestCode,
                                                      PermissionRequestSuccessCallBack callBack) {
        List<String> denied = deniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            callBack.onHasPermission();
        } else {
            requestMorePermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    public static boolean isPermissionRequestSuccess(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
