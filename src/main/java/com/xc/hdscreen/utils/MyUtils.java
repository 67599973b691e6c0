/*
 * Gathers three independent helpers: switching the app's locale by a stored language index,
 * reading the installed version name, and filling the pull-to-refresh library's texts from string
 * resources. setString reads its strings from the activity's current configuration, so calling it
 * after setLanguage on that activity's resources gives texts in the chosen language.
 */
package com.xc.hdscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.xc.hdscreen.R;

import java.util.Locale;

/**
 * Language, version and refresh-text helpers.
 */
public class MyUtils {

    /**
     * Languages by the index stored under "language_key": 0 follows the system, 1 Chinese,
     * 2 English.
     */
    public static void setLanguage(Context context, int languageIndex) {
        Locale locale;
        switch (languageIndex) {
            case 1:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                locale = Locale.ENGLISH;
                break;
            default:
                // Any index other than 1 or 2, including 0, falls back to the first locale of the
                // system-wide resources rather than the context's own, so a language set earlier
                // through this method does not carry over here.
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                break;
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Only the resources of the given context are updated; other contexts keep their locale,
        // and texts already set on views are not refreshed by this.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * @return the app's version name, "" when unknown
     */
    public static String getversion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest declares none; it is mapped to "" just like a
            // failed lookup below.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is only logged, so callers cannot tell it apart from a missing
            // version name: both give "".
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sets the pull-to-refresh texts from this activity's resources (its current language).
     */
    public static void setString(Activity activity) {
        // These are static fields of the library classes, so the texts hold for the whole process
        // rather than for this activity; header and footer share the refreshing and loading
        // strings.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = activity.getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = activity.getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = activity.getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = activity.getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = activity.getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = activity.getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_LASTTIME = activity.getString(R.string.last_update);

        ClassicsFooter.REFRESH_FOOTER_PULLUP = activity.getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = activity.getString(R.string.realse_load);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = activity.getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = activity.getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = activity.getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = activity.getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = activity.getString(R.string.load_all);
    }
}
