package com.xc.hdscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.xc.hdscreen.service.CheckNetWorkService;
import com.xc.hdscreen.service.SystemEventService;
import com.xc.hdscreen.ui.activity.FirstAgreeActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SplashWithAD2Activity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformServer;
import standin.WebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as a user would: the platform stand-in is up, an activity is
 * launched, the activities it starts are followed (the host's job), results are handed back, and
 * the main looper and the workers' threads run until the screen settles.
 */
public class AppDriver {

    private static PlatformServer server;
    private static WebServer web;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> parents = new ArrayList<>();

    /** The drivers of the test that runs (tests share one sandbox; each has its own application). */
    private static final List<AppDriver> drivers = new ArrayList<>();
    private static Application driversApp;

    public AppDriver() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != driversApp) {
            // a new test: the screens an earlier test left must not react to this test's events
            for (AppDriver old : drivers) {
                old.closeAll();
            }
            drivers.clear();
            driversApp = app;
            freshEventBus();
            keepTask(app);
        }
        drivers.add(this);
        showStatusBar();
        bindServices(SystemEventService.class, CheckNetWorkService.class);
        copyExtrasOnStart();
    }

    /** A new process has a new event bus: nothing an earlier test left registered hears this test. */
    private static void freshEventBus() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As Android keeps the app's task for ActivityManager.getRunningTasks (the player screens act
     * on the player's messages only while the task's top activity is theirs): its screens from the
     * first, the one in front on top.
     */
    private static void keepTask(Application app) {
        final ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private final List<Activity> task = new ArrayList<>();

            private void toFront(Activity a) {
                task.remove(a);
                task.add(a);
                publish();
            }

            private void publish() {
                List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
                if (!task.isEmpty()) {
                    ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
                    info.baseActivity = task.get(0).getComponentName();
                    info.topActivity = task.get(task.size() - 1).getComponentName();
                    info.numActivities = task.size();
                    tasks.add(info);
                }
                shadowOf(am).setTasks(tasks);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                toFront(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                toFront(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                task.remove(activity);
                publish();
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /**
     * As on a phone: the display has a status bar, so windows that draw under it get its inset
     * (Robolectric's default display has none).
     */
    private static void showStatusBar() {
        try {
            Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
            Method forDisplay = ui.getMethod("systemUiForDefaultDisplay");
            Method behavior = ui.getMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
            Field standard = ui.getField("STANDARD_STATUS_BAR");
            forDisplay.setAccessible(true);
            behavior.setAccessible(true);
            standard.setAccessible(true);
            behavior.invoke(forDisplay.invoke(null), standard.get(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As Android does when a screen is started: the new screen gets a copy of the extras. */
    private static void copyExtrasOnStart() {
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                Bundle extras = intent.getExtras();
                if (extras != null && intent.getComponent() != null) {
                    Parcel p = Parcel.obtain();
                    p.writeBundle(extras);
                    p.setDataPosition(0);
                    intent.replaceExtras(p.readBundle(AppDriver.class.getClassLoader()));
                    p.recycle();
                }
                return null;
            }
        });
    }

    /** As the system does: a bound service is created and hands its binder to the screens. */
    @SafeVarargs
    private static void bindServices(Class<? extends Service>... services) {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> s : services) {
            Intent intent = new Intent(app, s);
            Service service = Robolectric.buildService(s, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, s),
                    service.onBind(intent));
        }
    }

    /**
     * The platform stand-in, started once per Robolectric sandbox; the app's platform address (a
     * JVM-wide setting) is pointed at this sandbox's server on every call.
     */
    public static PlatformServer server() {
        if (server == null) {
            server = PlatformServer.start();
        }
        System.setProperty(PlatformServer.URL_PROPERTY, server.url());
        return server;
    }

    /** Generation B's web server stand-in, started once per process; it sets SystemConstants.webdomain. */
    public static WebServer web() {
        if (web == null) {
            web = WebServer.start();
        }
        return web;
    }

    public Activity launch(Class<? extends Activity> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        Activity parent = front();
        ActivityController<? extends Activity> task = singleTaskInstance(intent);
        if (task != null) {
            // singleTask: the screens above it close and it gets the intent
            for (int i = stack.indexOf(task) + 1; i < stack.size(); i++) {
                stack.get(i).get().finish();
            }
            task.newIntent(intent);
            return task.get();
        }
        if (parent != null) {
            top().pause();
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        if (parent != null && !parent.isFinishing()) {
            top().stop();
        }
        stack.add(c);
        parents.add(parent);
        return c.get();
    }

    /** Closes the screens still open, top first, and drops what they left on the event bus. */
    private void closeAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            try {
                if (!a.isDestroyed()) {
                    if (i == stack.size() - 1) {
                        c.pause();
                    }
                    c.stop().destroy();
                }
            } catch (RuntimeException e) {
                // its windows were in the earlier test's window manager and looper
            }
            View decor = a.getWindow().peekDecorView();
            if (decor instanceof ViewGroup) {
                // its window may still get frames: nothing of the closed screen is laid out again
                ((ViewGroup) decor).removeAllViews();
            }
            unregister(a);
            if (a instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                    unregister(f);
                }
            }
        }
        stack.clear();
        parents.clear();
    }

    private static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    private ActivityController<? extends Activity> singleTaskInstance(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (ActivityController<? extends Activity> c : stack) {
            Activity a = c.get();
            if (!a.isFinishing() && a.getClass().getName().equals(intent.getComponent().getClassName())) {
                return c;
            }
        }
        return null;
    }

    public Activity front() {
        return stack.isEmpty() ? null : top().get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the main looper for about ms of app time, following started and finished activities. */
    public Activity settle(long ms) {
        long steps = Math.max(1, ms / 50);
        for (long i = 0; i < steps; i++) {
            step();
        }
        return front();
    }

    /** Settles until the condition holds or timeoutMs of app time has passed. */
    public boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
        long steps = Math.max(1, timeoutMs / 50);
        for (long i = 0; i < steps; i++) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            step();
        }
        return false;
    }

    private void step() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue; // an outside app (browser, settings): nothing to start here
            }
            launch(next);
            ShadowLooper.idleMainLooper();
        }
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                Activity parent = parents.get(i);
                int code = shadowOf(a).getResultCode();
                Intent data = shadowOf(a).getResultIntent();
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    c.pause();
                }
                c.stop().destroy();
                stack.remove(i);
                parents.remove(i);
                if (parent != null && stack.contains(controllerOf(parent))) {
                    try {
                        shadowOf(parent).receiveResult(a.getIntent(), code, data);
                    } catch (RuntimeException notForResult) {
                        // it was started without startActivityForResult
                    }
                }
                changed |= wasTop;
            }
        }
        if (changed && !stack.isEmpty()) {
            top().restart().start().resume();
        }
        turnScreen();
    }

    /**
     * As the system turns the screen to the orientation the screen in front asks for (natural,
     * portrait, when it asks for none); that screen gets the new configuration.
     */
    private void turnScreen() {
        if (stack.isEmpty() || front().isFinishing()) {
            return;
        }
        int asked = front().getRequestedOrientation();
        boolean land = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || asked == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || asked == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        int now = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation;
        if (land != (now == Configuration.ORIENTATION_LANDSCAPE)) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            top().configurationChange();
            ShadowLooper.idleMainLooper();
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    /** The view with this id in the activity in front (its fragments included). */
    public <T extends View> T find(int id) {
        T v = front().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(id) + " in " + front().getClass().getSimpleName());
        }
        return v;
    }

    /** Taps the view with this id in the activity in front and lets the app react. */
    public void click(int id) {
        find(id).performClick();
        settle(300);
    }

    /** Types text into the field with this id in the activity in front. */
    public void type(int id, String text) {
        ((TextView) find(id)).setText(text);
    }

    /** A first start as a new user: splash, agreement accepted, main screen. */
    public Activity startFresh() {
        launch(SplashWithAD2Activity.class);
        waitFor(() -> front() instanceof FirstAgreeActivity, 60000);
        click(R.id.sure_agree);
        waitFor(() -> front() instanceof MainActivity, 60000);
        return front();
    }

    /** From the main screen: drawer header, Mine, the login screen, account and password typed. */
    public Activity login(String account, String password) {
        click(R.id.head_img_layout);
        click(R.id.about_me);
        type(R.id.username, account);
        type(R.id.password, password);
        click(R.id.login);
        waitFor(() -> front() instanceof MainActivity
                && "true".equals(BitdogInterface.getInstance().getData("islogin")), 60000);
        return front();
    }

    /** Presses Back on the activity in front. */
    public void back() {
        front().onBackPressed();
        step();
    }

    /** Draws the activity in front into a PNG file. */
    public File screenshot(File png) throws IOException {
        View root = front().getWindow().getDecorView();
        int w = Math.max(1, root.getWidth());
        int h = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The first view under root whose text is text, or null. */
    public static View withText(View root, String text) {
        return withText(root, text, false);
    }

    /** The first shown view under root whose text is text, or null. */
    public static View withShownText(View root, String text) {
        return withText(root, text, true);
    }

    private static View withText(View root, String text, boolean shownOnly) {
        if (root instanceof TextView && (!shownOnly || root.isShown()) && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text, shownOnly);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The child of list (a list or grid row) that holds a view with this text, or null. */
    public static View rowWith(ViewGroup list, String text) {
        return rowWith(list, text, false);
    }

    /** The child of list that shows this text, or null. */
    public static View rowShowing(ViewGroup list, String text) {
        return rowWith(list, text, true);
    }

    private static View rowWith(ViewGroup list, String text, boolean shownOnly) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text, shownOnly) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A PNG file of the QR code of text, as a picture the user picks for a scanner. */
    public static Uri qrPicture(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File f = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }
}
