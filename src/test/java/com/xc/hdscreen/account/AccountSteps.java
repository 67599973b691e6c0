package com.xc.hdscreen.account;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.http.HttpHelper;
import com.xc.hdscreen.base.MyApplication;
import com.xc.hdscreen.helper.StartPageHandle;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.RegisterActivity;
import com.xc.hdscreen.ui.activity.SplashWithAD2Activity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests repeat, taken as a user takes them. */
final class AccountSteps {

    /** App time to wait for an answer of the platform (the workers' threads run in real time). */
    static final long WAIT = 60000;

    private static final AtomicInteger next = new AtomicInteger();

    private AccountSteps() {
    }

    /** An address no test has used yet in this run. */
    static String newEmail() {
        return "user" + System.nanoTime() % 100000 + "-" + next.incrementAndGet() + "@mail.test";
    }

    static boolean loggedIn() {
        return "true".equals(BitdogInterface.getInstance().getData("islogin"));
    }

    /** From the main screen (logged out): drawer header, Mine, profile row, the login screen. */
    static void openLogin(AppDriver d) {
        d.click(R.id.head_img_layout);
        d.click(R.id.about_me);
        assertTrue(d.waitFor(() -> d.front() instanceof LoginActivity, 3000));
    }

    /** On the login screen: registration with the code the platform mailed; back on the login screen. */
    static void register(AppDriver d, String email, String password) {
        d.click(R.id.register);
        assertTrue(d.waitFor(() -> d.front() instanceof RegisterActivity, 3000));
        d.type(R.id.email_input, email);
        d.click(R.id.time_tv);
        assertTrue(d.waitFor(() -> AppDriver.server().lastCode(email) != null, WAIT));
        d.type(R.id.psw_input, password);
        d.type(R.id.psw_again_input, password);
        d.type(R.id.code_input, AppDriver.server().lastCode(email));
        d.click(R.id.agree_img);
        d.click(R.id.sure_reg);
        assertTrue(d.waitFor(() -> d.front() instanceof LoginActivity, WAIT));
    }

    /** On the login screen: account and password typed, login tapped. */
    static void typeLogin(AppDriver d, String account, String password) {
        d.type(R.id.username, account);
        d.type(R.id.password, password);
        d.click(R.id.login);
    }

    /**
     * The login screen goes on to the main screen from whichever of its two answers (platform
     * login, user info) comes last; when both come at once it may go twice, so the test lets that
     * pass before it opens the next screen.
     */
    static void settleAfterLogin(AppDriver d) {
        d.settle(1000);
    }

    /** A new user: first start, then an account registered and logged in; ends on the main screen. */
    static String newUser(AppDriver d, String password) {
        String email = newEmail();
        d.startFresh();
        openLogin(d);
        register(d, email, password);
        typeLogin(d, email, password);
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity && loggedIn(), WAIT));
        settleAfterLogin(d);
        return email;
    }

    static String text(AppDriver d, int id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    /** The popup shown last (logout confirmation, history list...), or null. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the view with this id in the popup shown last. */
    static void clickInPopup(AppDriver d, int id) {
        PopupWindow p = popup();
        assertTrue("no popup is showing", p != null && p.isShowing());
        View v = p.getContentView().findViewById(id);
        v.performClick();
        d.settle(300);
    }

    /** Drawer logout, confirmed in its popup. */
    static void logout(AppDriver d) {
        d.click(R.id.logout);
        clickInPopup(d, R.id.sure);
    }

    /**
     * The app is closed and started again as a new process would start: its screens are gone, and
     * so are its memory (the core's data, the session cookie, the start-up login's state); the
     * database and settings stay. Returns the driver of the new start, on the main screen.
     */
    static AppDriver restart(AppDriver d) throws Exception {
        ((MyApplication) RuntimeEnvironment.getApplication()).exit();
        d.settle(300);
        BitdogInterface.getInstance().clearData();
        HttpHelper.getInstance().clearCookie();
        StartPageHandle handle = StartPageHandle.getInstance();
        if (EventBus.getDefault().isRegistered(handle)) {
            EventBus.getDefault().unregister(handle);
        }
        Constructor<StartPageHandle> c = StartPageHandle.class.getDeclaredConstructor();
        c.setAccessible(true);
        StartPageHandle fresh = c.newInstance();
        for (Field f : StartPageHandle.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(handle, f.get(fresh));
            }
        }
        AppDriver again = new AppDriver();
        again.launch(SplashWithAD2Activity.class);
        assertTrue("start ended on " + again.front() + ", start-up login complete: "
                        + StartPageHandle.getInstance().isComplete() + ", logged in: " + loggedIn(),
                again.waitFor(() -> again.front() instanceof MainActivity
                        && StartPageHandle.getInstance().isComplete(), WAIT));
        again.settle(500);
        return again;
    }
}
