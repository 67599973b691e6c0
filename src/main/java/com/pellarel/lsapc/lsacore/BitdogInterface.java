package com.pellarel.lsapc.lsacore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gzch.lsplat.work.db.SQLiteHelper;
import com.pellarel.lsapc.lsacore.interf.LSCoreInterface;
import com.pellarel.lsapc.lsacore.mode.Result;
import com.pellarel.lsapc.lsacore.sapi.log.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The command core. Screens send commands with exec(cmd, json, from); the first registered worker
 * whose isMyCmd(cmd) is true runs it. With from 1 the worker runs on a background thread and the
 * answer reaches screens as EventBus events; with any other from it runs in the caller's thread
 * and its Result is returned.
 */
public class BitdogInterface {

    private static final String TAG = "BitdogInterface";
    private static final BitdogInterface INSTANCE = new BitdogInterface();

    private final List<Class<? extends LSCoreInterface.Worker>> workerClasses = new CopyOnWriteArrayList<>();
    private volatile List<LSCoreInterface.Worker> workers = Collections.emptyList();
    private final Map<String, Object> data = Collections.synchronizedMap(new HashMap<String, Object>());
    private final ExecutorService background = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(final Runnable r) {
            // a looper thread, as screens toast from the events posted here
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    r.run();
                }
            }, "lsacore-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });
    private volatile Context context;
    private volatile SQLiteHelper sqLiteHelper;

    private BitdogInterface() {
    }

    public static BitdogInterface getInstance() {
        return INSTANCE;
    }

    /** Adds a worker class; it is built by the next init. A class is kept once. */
    public void registeredWorker(Class<? extends LSCoreInterface.Worker> workerClass) {
        if (workerClass != null && !workerClasses.contains(workerClass)) {
            workerClasses.add(workerClass);
        }
    }

    /**
     * Keeps the context and database, builds one instance of every registered worker (in the
     * order of registration) and calls its init(). A new start begins with an empty data map.
     */
    public void init(Context context, SQLiteHelper sqLiteHelper) {
        this.context = context;
        this.sqLiteHelper = sqLiteHelper;
        data.clear();
        List<LSCoreInterface.Worker> built = new ArrayList<>();
        for (Class<? extends LSCoreInterface.Worker> c : workerClasses) {
            try {
                built.add(c.getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                KLog.getInstance().e("cannot create worker %s : %s", c.getName(), e).tag(TAG).print();
            }
        }
        workers = Collections.unmodifiableList(built);
        for (LSCoreInterface.Worker w : built) {
            w.init();
        }
    }

    /**
     * Runs a command. from 1: handed to a background thread, returns code 0 ("accepted") at once.
     * Other from: runs now and returns the worker's Result (code 0 when the worker gives null).
     * No worker for the command: code -1.
     */
    public Result exec(final int cmd, final String json, final int from) {
        final LSCoreInterface.Worker worker = findWorker(cmd);
        if (worker == null) {
            KLog.getInstance().e("no worker for cmd %d", cmd).tag(TAG).print();
            return Result.getFastResult(-1, cmd);
        }
        if (from == 1) {
            background.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        worker.worked(cmd, json, from);
                    } catch (RuntimeException e) {
                        KLog.getInstance().e("cmd %d failed: %s", cmd, e).ws(8).tag(TAG).print();
                    }
                }
            });
            return Result.getFastResult(0, cmd);
        }
        Result result = worker.worked(cmd, json, from);
        return result == null ? Result.getFastResult(0, cmd) : result;
    }

    private LSCoreInterface.Worker findWorker(int cmd) {
        for (LSCoreInterface.Worker w : workers) {
            if (w.isMyCmd(cmd)) {
                return w;
            }
        }
        return null;
    }

    /** type 3: run on the main thread; any other type (1): run on a background thread. */
    public void post(Runnable runnable, int type) {
        if (type == 3) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            background.execute(runnable);
        }
    }

    public void putData(String key, Object value) {
        data.put(key, value);
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void clearData() {
        data.clear();
    }

    public Context getApplicationContext() {
        Context c = context;
        if (c == null) {
            return null;
        }
        Context app = c.getApplicationContext();
        return app != null ? app : c;
    }

    /** The database helper given to init. */
    public SQLiteHelper getSQLiteHelper() {
        return sqLiteHelper;
    }
}
