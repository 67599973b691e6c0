/*
 * Covers both ways a password changes, each checked by logging in. Reset: the forgot-password
 * screen asks the server for a mailed code, a wrong code is refused, and the right code sets the
 * new password. Change: the profile screen refuses a wrong old password; with the right one it
 * returns to login, where the history already holds the new password. Each flow ends by showing
 * the old password refused or the new one accepted.
 */
package com.xc.hdscreen.account;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.ChangePswActivity;
import com.xc.hdscreen.ui.activity.FindPswLastActivity;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.UserMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A forgotten password reset with the mailed code, and a password changed from the profile. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private final AppDriver d = new AppDriver();

    static {
        AppDriver.server();
    }

    /**
     * Polls up to WAIT for the latest toast to equal the text; returns false on timeout, so
     * callers assert on it.
     */
    private boolean toastIs(String text) {
        return d.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), AccountSteps.WAIT);
    }

    @Test
    public void resetWithTheMailedCodeThenLogInWithTheNewPassword() {
        String email = AccountSteps.newEmail();
        AppDriver.server().addAccount(email, "oldpass1");
        d.startFresh();
        AccountSteps.openLogin(d);
        d.click(R.id.forget_psw);
        d.type(R.id.input_email_find, email);
        d.click(R.id.title_right_text);
        // The first tap sends the reset request, and the next screen shows only after the server
        // answers, so by then the mailed code exists.
        assertTrue(d.waitFor(() -> d.front() instanceof FindPswLastActivity, AccountSteps.WAIT));
        String code = AppDriver.server().lastCode(email);
        d.type(R.id.input_new_psw, "newpass2");
        d.type(R.id.input_sure_psw, "newpass2");
        // An extra "9" makes the code wrong; the server refuses it with 2023, and no reset is
        // done.
        d.type(R.id.input_yzm, code + "9");
        d.click(R.id.title_right_text);
        assertTrue(toastIs("verification code is wrong code : 2023"));
        d.type(R.id.input_yzm, code);
        d.click(R.id.title_right_text);
        assertTrue(d.waitFor(() -> d.front() instanceof LoginActivity, AccountSteps.WAIT));

        // The old password now fails, which shows the reset took effect on the server.
        AccountSteps.typeLogin(d, email, "oldpass1");
        assertTrue(toastIs("wrong password code : 2003"));
        AccountSteps.typeLogin(d, email, "newpass2");
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity && AccountSteps.loggedIn(), AccountSteps.WAIT));
    }

    @Test
    public void resetForAnUnknownAccountIsRefused() {
        d.startFresh();
        AccountSteps.openLogin(d);
        d.click(R.id.forget_psw);
        d.type(R.id.input_email_find, "nobody" + AccountSteps.newEmail());
        d.click(R.id.title_right_text);
        // For an unknown account the reset refusal code is 2022, while login's is 2003.
        assertTrue(toastIs("account does not exist code : 2022"));
        assertFalse(d.front() instanceof FindPswLastActivity);
    }

    @Test
    public void changeFromTheProfileThenLogInWithTheNewPassword() {
        String email = AccountSteps.newEmail();
        AppDriver.server().addAccount(email, "oldpass1");
        d.startFresh();
        d.login(email, "oldpass1");
        AccountSteps.settleAfterLogin(d);
        d.click(R.id.head_img_layout);
        d.click(R.id.about_me);
        assertTrue(d.front() instanceof UserMessageActivity);
        d.click(R.id.changepsw_rel);
        assertTrue(d.front() instanceof ChangePswActivity);
        d.type(R.id.input_before_psw, "notmine1");
        d.type(R.id.input_new_psw, "newpass2");
        d.type(R.id.input_sure_psw, "newpass2");
        d.click(R.id.title_right_text);
        // The wrong old password is refused with 2026, and the screen stays on ChangePswActivity
        // for the retry.
        assertTrue(toastIs("old password is wrong code : 2026"));
        d.type(R.id.input_before_psw, "oldpass1");
        d.click(R.id.title_right_text);
        // Success leaves the profile for the login screen, with the change_info_success toast.
        assertTrue(d.waitFor(() -> d.front() instanceof LoginActivity, AccountSteps.WAIT));
        assertEquals(d.front().getString(R.string.change_info_success), ShadowToast.getTextOfLatestToast());

        // the login history keeps the account with its new password
        assertTrue(d.waitFor(() -> email.equals(AccountSteps.text(d, R.id.username)), AccountSteps.WAIT));
        // The history fills in the new password, so a login tap alone must succeed.
        assertEquals("newpass2", AccountSteps.text(d, R.id.password));
        d.click(R.id.login);
        assertTrue(d.waitFor(() -> d.front() instanceof MainActivity && AccountSteps.loggedIn(), AccountSteps.WAIT));
    }
}
