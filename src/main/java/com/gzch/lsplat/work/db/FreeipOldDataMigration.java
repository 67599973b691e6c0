package com.gzch.lsplat.work.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;

/**
 * Moves data of the older version of the app into the current database once, before the login
 * history is first read: the account the older login screen saved becomes a login record.
 */
public class FreeipOldDataMigration {

    private static final String TAG = "FreeipOldDataMigration";
    private static final String DONE_KEY = "freeip_old_data_migrated";
    /** Preferences file and keys where the older login screen saved its account. */
    private static final String OLD_PREFS = "hdscreen";
    private static final String OLD_ACCOUNT_KEY = "userName";
    private static final String OLD_PASSWORD_KEY = "passWord";
    private static final FreeipOldDataMigration INSTANCE = new FreeipOldDataMigration();

    private FreeipOldDataMigration() {
    }

    public static FreeipOldDataMigration getInstance() {
        return INSTANCE;
    }

    /** Runs the migration on a background thread, then callback on that thread. */
    public void start(final Runnable callback) {
        BitdogInterface.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    migrate();
                } catch (RuntimeException e) {
                    // the start-up goes on without the old data
                    KLog.getInstance().e("migration failed: %s", e).tag(TAG).print();
                }
                if (callback != null) {
                    callback.run();
                }
            }
        }, 1);
    }

    private synchronized void migrate() {
        if ("true".equals(StringCache.getInstance().queryCache(DONE_KEY, ""))) {
            return;
        }
        SQLiteHelper db = SQLiteHelper.getInstance();
        if (db == null) {
            return;
        }
        SharedPreferences old = BitdogInterface.getInstance().getApplicationContext()
                .getSharedPreferences(OLD_PREFS, Context.MODE_PRIVATE);
        String account = old.getString(OLD_ACCOUNT_KEY, "");
        String password = old.getString(OLD_PASSWORD_KEY, "");
        // a history written by this version wins over the old account
        if (!TextUtils.isEmpty(account) && db.queryLoginRecords().isEmpty()) {
            db.saveLoginRecord(account, password, "account_login");
            KLog.getInstance().d("old account moved to the login history").tag(TAG).print();
        }
        StringCache.getInstance().addCache(DONE_KEY, "true");
    }
}
