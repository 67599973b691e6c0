/*
 * These Robolectric tests cover the account screens of generation B, using the LegacySteps helpers
 * and the WebServer that AppDriver.web() returns. They cover registering with a captcha, logging
 * in, locking after wrong passwords, guest login, resetting a password by email, editing the
 * profile, changing the password, expired sessions, logging out, serial-number login with
 * fallback, and update checks. Each test first puts accounts, devices, mails or an update package
 * on the server. It then drives the screens and checks the toasts, dialogs and front activity, and
 * often the server's own records too. Every test uses its own account names. Settings a test
 * changes for the whole process are put back in a finally block.
 */
package com.xc.hdscreen.legacy;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.EmailCheckActivity;
import com.xc.hdscreen.ui.LoginActivity;
import com.xc.hdscreen.ui.PotalActivity;
import com.xc.hdscreen.ui.RegisterActivity;
import com.xc.hdscreen.ui.SNLoginActivity;
import com.xc.hdscreen.ui.SubNameChangeActivity;
import com.xc.hdscreen.ui.UserManagerActivity;
import com.xc.hdscreen.ui.VisterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.WebServer;

import static com.xc.hdscreen.legacy.LegacySteps.dialogShows;
import static com.xc.hdscreen.legacy.LegacySteps.reach;
import static com.xc.hdscreen.legacy.LegacySteps.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Generation B from its own start: register, log in, guest, password reset, profile, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static {
        // AppDriver.web() is called as soon as the class loads, before any test instance or its
        // fields are built.
        AppDriver.web();
    }

    private final AppDriver driver = new AppDriver();
    private final WebServer web = AppDriver.web();

    /** Opens the register screen from the login screen and waits for its captcha picture. */
    private void openRegister() {
        LegacySteps.openLogin(driver);
        driver.click(R.id.register);
        reach(driver, RegisterActivity.class);
        // Both conditions must hold within 20 seconds: the server must have issued a captcha, and
        // the screen must show its picture.
        assertTrue(driver.waitFor(() -> web.latestCaptcha() != null
                && driver.find(R.id.checkImage).getBackground() != null, 20000));
    }

    /**
     * The same password goes into both password fields, so the helper never makes a mismatch; it
     * ends by tapping the register button.
     */
    private void typeRegistration(String user, String pwd, String captcha) {
        driver.type(R.id.registerName, user);
        driver.type(R.id.registerPwd, pwd);
        driver.type(R.id.registerPwdEnsure, pwd);
        driver.type(R.id.checkString, captcha);
        driver.click(R.id.registerAction);
    }

    @Test
    public void registeringWithTheCaptchaMakesAnAccountThatLogsIn() {
        openRegister();
        // The captcha typed is the one the server issued last, which is the answer to the picture
        // shown.
        typeRegistration("reg1@example.com", "pw12345", web.latestCaptcha());
        reach(driver, LoginActivity.class);
        assertEquals(string(R.string.registerSucces), ShadowToast.getTextOfLatestToast());

        LegacySteps.typeLogin(driver, "reg1@example.com", "pw12345");
        reach(driver, PotalActivity.class);
        // After login, the account name is kept in the "userName" preference.
        assertEquals("reg1@example.com", LegacySteps.prefs().getString("userName", null));
    }

    @Test
    public void registrationRefusesABadEmailATakenNameAndAWrongCaptcha() {
        web.addAccount("taken@example.com", "pw12345");
        openRegister();
        // An address without the email form brings up the emailTypeError text, and the later steps
        // stay on the register screen.
        typeRegistration("not-an-email", "pw12345", web.latestCaptcha());
        assertTrue(LegacySteps.shows(driver, string(R.string.emailTypeError)));

        // leaving the name field asks the server whether the name is free
        EditText name = driver.find(R.id.registerName);
        name.requestFocus();
        name.setText("taken@example.com");
        driver.find(R.id.registerPwd).requestFocus();
        // The check runs only when the field loses focus, which is why focus is moved to the
        // password field.
        assertTrue(driver.waitFor(() -> LegacySteps.shows(driver, string(R.string.userHasAdded)), 20000));

        name.requestFocus();
        name.setText("fresh@example.com");
        driver.find(R.id.registerPwd).requestFocus();
        // This gives the name check for the free name time to finish before the form is sent.
        driver.settle(1000);
        // The wrong answer only has to differ from the issued captcha: "1111" when the captcha is
        // "0000", and "0000" otherwise.
        String wrong = web.latestCaptcha().equals("0000") ? "1111" : "0000";
        typeRegistration("fresh@example.com", "pw12345", wrong);
        assertTrue(driver.waitFor(() -> dialogShows(string(R.string.checkStringFailed)), 20000));
        assertTrue(driver.front() instanceof RegisterActivity);
        // The failed captcha left no account behind: the server does not accept this name and
        // password.
        assertFalse(web.checkPassword("fresh@example.com", "pw12345"));
    }

    @Test
    public void aWrongPasswordShowsItsDialogAndThreeLockTheAccount() {
        web.addAccount("wrong@example.com", "pw12345");
        LegacySteps.openLogin(driver);
        LegacySteps.typeLogin(driver, "wrong@example.com", "nope");
        // The first wrong password shows the userError dialog.
        assertTrue(driver.waitFor(() -> dialogShows(string(R.string.userError)), 20000));
        LegacySteps.typeLogin(driver, "wrong@example.com", "nope");
        LegacySteps.typeLogin(driver, "wrong@example.com", "nope");
        // After the third wrong password in a row, the dialog changes to threeErro.
        assertTrue(driver.waitFor(() -> dialogShows(string(R.string.threeErro)), 20000));
        LegacySteps.typeLogin(driver, "wrong@example.com", "pw12345");
        // Once locked, even the right password gets threeErro, and the app stays on the login
        // screen.
        assertTrue(driver.waitFor(() -> dialogShows(string(R.string.threeErro)), 20000));
        assertTrue(driver.front() instanceof LoginActivity);
    }

    @Test
    public void guestLoginListsTheGuestDevices() {
        // The device goes to the server's guest account with a null group, which is what the guest
        // screen must list.
        web.addDevice(WebServer.GUEST, "9000000000001", "Demo lobby", null);
        LegacySteps.openLogin(driver);
        driver.click(R.id.visiter);
        reach(driver, VisterActivity.class);
        assertTrue(driver.waitFor(() -> LegacySteps.shows(driver, "Demo lobby"), 20000));
    }

    @Test
    public void theEmailedCodeResetsThePassword() {
        web.addAccount("reset@example.com", "old1234");
        LegacySteps.openLogin(driver);
        driver.click(R.id.forgmentPwd);
        driver.type(R.id.forgotaddress, "reset@example.com");
        driver.click(R.id.nextAction);
        reach(driver, EmailCheckActivity.class);
        // The code screen shows the address typed on the previous screen.
        assertEquals("reset@example.com", ((TextView) driver.find(R.id.emailText)).getText().toString());

        // The verification code is read from the last mail the server sent to this address.
        driver.type(R.id.changeVerifyCode, web.lastMail("reset@example.com").code);
        driver.type(R.id.changePwd, "new5678");
        driver.type(R.id.changePwdEnsure, "new5678");
        driver.click(R.id.change);
        reach(driver, LoginActivity.class);
        LegacySteps.typeLogin(driver, "reset@example.com", "new5678");
        reach(driver, PotalActivity.class);
    }

    /** From the about tab to the account screen. */
    private void openAccount(String user, String pwd) {
        // This helper makes the account, logs in, opens tab 2 and the user manager row, and then
        // waits until the screen shows the user, which means the profile has loaded.
        web.addAccount(user, pwd);
        LegacySteps.login(driver, user, pwd);
        LegacySteps.tab(driver, 2);
        driver.click(R.id.userManager_row);
        reach(driver, UserManagerActivity.class);
        assertTrue(driver.waitFor(() -> LegacySteps.shows(driver, user), 20000));
    }

    private String shown(int id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    @Test
    public void nicknameRealNameAndEmailAreSavedAndShown() throws Exception {
        openAccount("prof@example.com", "pw12345");
        driver.click(R.id.name_row);
        driver.type(R.id.subName, "Bobby B");
        driver.click(R.id.subNameSave);
        // Each save goes through the server, so the test waits for the return to the account
        // screen instead of asserting it at once.
        assertTrue(driver.waitFor(() -> driver.front() instanceof UserManagerActivity, 20000));
        driver.click(R.id.realName_row);
        driver.type(R.id.realName, "Bob Stone");
        driver.click(R.id.realNameSave);
        assertTrue(driver.waitFor(() -> driver.front() instanceof UserManagerActivity, 20000));
        driver.click(R.id.email_row);
        driver.type(R.id.email_et, "bobstone@example.com");
        driver.click(R.id.emailChangeSave);
        assertTrue(driver.waitFor(() -> driver.front() instanceof UserManagerActivity, 20000));
        // This lets the account screen show the saved values before they are read.
        driver.settle(500);

        assertEquals("Bobby B", shown(R.id.user));
        assertEquals("Bob Stone", shown(R.id.realName));
        assertEquals("bobstone@example.com", shown(R.id.email));
        // The server's profile must hold all three values as well as the screen.
        JSONObject p = web.profile("prof@example.com");
        assertEquals("Bobby B", p.getString("nickname"));
        assertEquals("Bob Stone", p.getString("realName"));
        assertEquals("bobstone@example.com", p.getString("email"));
    }

    @Test
    public void theUserPictureOffersCameraAndGallery() {
        openAccount("pic@example.com", "pw12345");
        driver.click(R.id.userImage_row);
        // Robolectric's shadow of the application returns the popup window shown last, here the
        // one opened by the picture row.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.imageCore).performClick();
        driver.settle(300);
        // The tap on imageCore closes the popup.
        assertFalse(pop.isShowing());
        // The tap also starts a pick activity for a result, which the shadow of the front activity
        // records.
        assertEquals(Intent.ACTION_PICK, shadowOf(driver.front()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndTheNewOneLogsIn() {
        openAccount("pwd@example.com", "pw12345");
        driver.click(R.id.changPwd_row);
        driver.type(R.id.orginPwd, "notmine");
        driver.type(R.id.newPwd, "pw99999");
        driver.type(R.id.newPwdAgain, "pw99999");
        driver.click(R.id.changePwdSave);
        // A wrong old password shows orginPwdError. The new password fields keep their text, so
        // only the old one is typed again.
        assertTrue(driver.waitFor(() -> dialogShows(string(R.string.orginPwdError)), 20000));

        driver.type(R.id.orginPwd, "pw12345");
        driver.click(R.id.changePwdSave);
        assertTrue(driver.waitFor(() -> driver.front() instanceof UserManagerActivity, 20000));
        // The server now accepts the new password.
        assertTrue(web.checkPassword("pwd@example.com", "pw99999"));
    }

    @Test
    public void anExpiredSessionSavesNothing() {
        openAccount("late@example.com", "pw12345");
        // The server drops this account's sessions while the app still thinks it is logged in.
        web.expireSessions("late@example.com");
        driver.click(R.id.name_row);
        driver.type(R.id.subName, "Too late");
        driver.click(R.id.subNameSave);
        assertTrue(driver.waitFor(() -> string(R.string.sessionout).equals(ShadowToast.getTextOfLatestToast()), 20000));
        // On a sessionout toast the app stays on the nickname screen.
        assertTrue(driver.front() instanceof SubNameChangeActivity);
        // With no nickname saved, org.json's optString returns "", so this shows nothing was
        // stored.
        assertEquals("", web.profile("late@example.com").optString("nickname"));
    }

    @Test
    public void loggingOutClosesTheHomeScreenForTheLoginScreen() {
        web.addAccount("bye@example.com", "pw12345");
        PotalActivity home = LegacySteps.login(driver, "bye@example.com", "pw12345");
        LegacySteps.tab(driver, 2);
        // Tapping about_row on tab 2 leads to the login screen.
        driver.click(R.id.about_row);
        reach(driver, LoginActivity.class);
        // The home screen must be finishing or already destroyed, not just hidden behind the login
        // screen.
        assertTrue(home.isFinishing() || home.isDestroyed());
        assertTrue(LegacySteps.prefs().getBoolean("fromCancle", false));
    }

    @Test
    public void serialLoginTriesTheSecondAddressWhenTheFirstIsDown() throws Exception {
        LegacySteps.openLogin(driver);
        // The live address is kept so that the finally block can put it back for the tests that
        // follow.
        String live = SystemConstants.webdomain;
        int closed;
        // Binding to port 0 on loopback gets a free port. Closing the socket at the end of the
        // try-with-resources leaves nothing listening there, so connections to that port are
        // refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        try {
            // Both the static field and the saved preference point at the closed port, so the
            // first address the login tries is down.
            SystemConstants.webdomain = "http://127.0.0.1:" + closed;
            SystemConstants.application.savePreference(SystemConstants.IPKEY, SystemConstants.webdomain);
            driver.click(R.id.SNloginAction);
            reach(driver, SNLoginActivity.class);
            driver.type(R.id.snInput, "NOSUCH0001");
            driver.type(R.id.deviceUser, "admin");
            driver.type(R.id.devicepassWord, "admin");
            driver.click(R.id.snLoginAction);
            // the platform at the second address answers: it has no such device
            assertTrue(driver.waitFor(() -> dialogShows(string(R.string.sn_login_nodevice)), 20000));
        } finally {
            // The static address is put back even if the test fails.
            SystemConstants.webdomain = live;
        }
    }

    @Test
    public void theVersionPageOffersOnlyANewerVersion() {
        web.addAccount("ver@example.com", "pw12345");
        LegacySteps.login(driver, "ver@example.com", "pw12345");
        LegacySteps.tab(driver, 2);
        driver.click(R.id.userVersion_row);
        reach(driver, com.xc.hdscreen.ui.VersionViewActivity.class);
        try {
            web.setApk("1.0", new byte[] {1}); // the version the app has
            driver.click(R.id.checkVersion);
            // With the same version on the server, the check reports nowLastVersion and offers
            // nothing.
            assertTrue(driver.waitFor(() -> string(R.string.nowLastVersion).equals(ShadowToast.getTextOfLatestToast()), 20000));
            // A higher version number makes the check show the update dialog.
            web.setApk("9.9", new byte[] {1});
            driver.click(R.id.checkVersion);
            assertTrue(driver.waitFor(() -> dialogShows(string(R.string.upcontent)), 20000));
        } finally {
            // Clearing the package keeps later tests from seeing an update offer.
            web.setApk(null, null);
        }
    }

    @Test
    public void anUpdateNotSignedAsTheAppIsNotInstalled() {
        List<Intent> installs = new ArrayList<>();
        // The monitor records every ACTION_VIEW start. Returning null does not block the start; it
        // only records the intent.
        ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    installs.add(intent);
                }
                return null;
            }
        });
        try {
            // A one-byte body is no valid APK, so it cannot carry the app's signature.
            web.setApk("9.9", new byte[] {1});
            LegacySteps.openLogin(driver);
            // Opening the login screen is enough to get the update dialog, without any tap.
            assertTrue(driver.waitFor(() -> dialogShows(string(R.string.upcontent)), 20000));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Accepting the update ends in the upfailed toast.
            assertTrue(driver.waitFor(() -> ShadowToast.showedToast(string(R.string.upfailed)), 20000));
            // No install screen was started.
            assertTrue(installs.isEmpty());
        } finally {
            web.setApk(null, null);
        }
    }
}
