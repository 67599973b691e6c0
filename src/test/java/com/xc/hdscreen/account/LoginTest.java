/*
 * Takes the account flows as a user does, through AppDriver and the AccountSteps helpers against
 * the platform server. Tests check outcomes on three sides: toasts that carry the server's error
 * text and code, views on the front screen, and the server's own account records. Several tests
 * create accounts on the server with addAccount before starting, which skips registration. The
 * login history is driven through its popup list: a prefix is typed, then the RecyclerView rows
 * are read and clicked. Two tests use AccountSteps.restart to check what a new start does after a
 * login or after a logout. The last test follows the agreement links to WebActivity and compares
 * the loaded address.
 */
package com.xc.hdscreen.account;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pellarel.lsapc.lsacore.BitdogInterface;
import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.LoginActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, login, the login history, logout and the start-up login, as a new user takes them. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final AppDriver d = new AppDriver();

    static {
        AppDriver.server();
    }

    private String text(int id) {
        return ((TextView) d.find(id)).getText().toString();
    }

    /** Types the start of an account into the name field; the history list it opens, laid out. */
    private RecyclerView historyListFor(String typed) {
        // Focus first, so the field is active when its text changes and the history popup opens
        // under it.
        EditText name = d.find(R.id.username);
        name.requestFocus();
        name.setText(typed);
        d.settle(300);
        RecyclerView list = AccountSteps.popup().getContentView().findViewById(R.id.history_list);
        // A RecyclerView creates its row views only during layout, so without this getChildAt(0)
        // below would be null. The 600 by 400 box leaves room for several rows.
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        return list;
    }

    @Test
    public void registerThenLogInShowsTheAccountInTheDrawer() {
        // Registers through the mailed code and logs in, ending on the main screen.
        String email = AccountSteps.newUser(d, "secret77");
        assertTrue(AppDriver.server().accounts().contains(email));
        assertEquals(email, text(R.id.user_name));
    }

    @Test
    public void wrongPasswordAndUnknownAccountAreRefusedWithTheMessage() {
        String email = AccountSteps.newEmail();
        AppDriver.server().addAccount(email, "right123");
        d.startFresh();
        AccountSteps.openLogin(d);
        AccountSteps.typeLogin(d, email, "wrong123");
        // Both refusals come with server code 2003, so only the message text tells them apart.
        assertTrue(d.waitFor(() -> "wrong password code : 2003".equals(ShadowToast.getTextOfLatestToast()), AccountSteps.WAIT));
        AccountSteps.typeLogin(d, "nobody@mail.test", "right123");
        assertTrue(d.waitFor(() -> "account does not exist code : 2003".equals(ShadowToast.getTextOfLatestToast()), AccountSteps.WAIT));
        // Gives any late navigation time to happen, so the next line would catch an unwanted move
        // to the main screen.
        d.settle(1000);
        assertTrue(d.front() instanceof LoginActivity);
        assertFalse(AccountSteps.loggedIn());
    }

    @Test
    public void registeringTakesOnlyTheMailedCode() {
        String email = AccountSteps.newEmail();
        d.startFresh();
        AccountSteps.openLogin(d);
        d.click(R.id.register);
        d.type(R.id.email_input, email);
        d.click(R.id.time_tv);
        assertTrue(d.waitFor(() -> AppDriver.server().lastCode(email) != null, AccountSteps.WAIT));
        d.type(R.id.psw_input, "secret77");
        d.type(R.id.psw_again_input, "secret77");
        // The "x" prefix keeps the mailed digits but makes the code wrong.
        d.type(R.id.code_input, "x" + AppDriver.server().lastCode(email));
        d.click(R.id.sure_reg);
        // no agreement ticked: nothing is sent
        assertEquals(d.front().getString(R.string.agree_tips), ShadowToast.getTextOfLatestToast());
        // Once agreed, the form is sent, so the refusal (2021) comes from the server, which then
        // has no account for the address.
        d.click(R.id.agree_img);
        d.click(R.id.sure_reg);
        assertTrue(d.waitFor(() -> "verification code is wrong code : 2021".equals(ShadowToast.getTextOfLatestToast()), AccountSteps.WAIT));
        assertFalse(AppDriver.server().accounts().contains(email));
    }

    @Test
    public void loginHistoryOffersTheLastAccountAndDeletingRemovesIt() {
        String email = AccountSteps.newUser(d, "secret77");
        AccountSteps.logout(d);
        AccountSteps.openLogin(d);
        // The login screen fills the last account from its history, possibly after opening, so it
        // is polled.
        assertTrue(d.waitFor(() -> email.equals(text(R.id.username)), AccountSteps.WAIT));
        assertEquals("secret77", text(R.id.password));

        // typing the start of the account lists it under the field; its delete mark removes it
        ((EditText) d.find(R.id.username)).setText("");
        // newEmail always starts with "user", so this prefix is "user".
        RecyclerView list = historyListFor(email.substring(0, 4));
        assertEquals(email, ((TextView) list.getChildAt(0).findViewById(R.id.str)).getText().toString());
        // The row's delete mark removes the account from the history, so reopening login below
        // finds the name field empty.
        list.getChildAt(0).findViewById(R.id.del).performClick();
        d.settle(500);

        d.back();
        d.click(R.id.about_me);
        assertTrue(d.front() instanceof LoginActivity);
        d.settle(500);
        assertEquals("", text(R.id.username));
    }

    @Test
    public void aPickedHistoryAccountGetsItsOwnPasswordNotALongerAccountsOne() {
        String shorter = AccountSteps.newEmail();
        // shorter is a prefix of longer, so a prefix match for shorter also finds longer.
        String longer = shorter + ".cn";
        AppDriver.server().addAccount(shorter, "short111");
        AppDriver.server().addAccount(longer, "long2222");
        d.startFresh();
        // the longer account logs in first, so the history lists it after the shorter one
        for (String[] login : new String[][] {{longer, "long2222"}, {shorter, "short111"}}) {
            AccountSteps.openLogin(d);
            AccountSteps.typeLogin(d, login[0], login[1]);
            assertTrue(d.waitFor(() -> d.front() instanceof MainActivity && AccountSteps.loggedIn(), AccountSteps.WAIT));
            AccountSteps.settleAfterLogin(d);
            AccountSteps.logout(d);
        }
        AccountSteps.openLogin(d);
        d.settle(500);
        // Prefix "user" lists both accounts.
        RecyclerView list = historyListFor(shorter.substring(0, 4));
        // The row is chosen by the account it shows, not by its position.
        AppDriver.rowShowing(list, shorter).findViewById(R.id.history_layout).performClick();
        d.settle(300);
        assertEquals(shorter, text(R.id.username));
        // Must be shorter's password, even though longer also begins with shorter's text.
        assertEquals("short111", text(R.id.password));
    }

    @Test
    public void aLoggedInUserIsLoggedInAgainOnTheNextStart() throws Exception {
        // The password holds a double quote, and the start-up login must still succeed with it.
        String email = AccountSteps.newUser(d, "pw\"12345");
        AppDriver again = AccountSteps.restart(d);
        assertTrue(again.waitFor(AccountSteps::loggedIn, AccountSteps.WAIT));
        again.settle(300);
        again.click(R.id.head_img_layout);
        assertEquals(email, ((TextView) again.find(R.id.name_mine)).getText().toString());
    }

    @Test
    public void afterLogoutTheNextStartStaysLoggedOut() throws Exception {
        AccountSteps.newUser(d, "secret77");
        AccountSteps.logout(d);
        assertFalse(AccountSteps.loggedIn());
        // Logout leaves "false" in settings, and the restart below reads this state.
        assertEquals("false", StringCache.getInstance().queryCache("exit_login_status", ""));
        assertEquals(d.front().getString(R.string.please_login), text(R.id.user_name));

        AppDriver again = AccountSteps.restart(d);
        again.settle(1000);
        assertFalse(AccountSteps.loggedIn());
        // After a restart the core holds no user info, so no login was made.
        assertEquals(null, BitdogInterface.getInstance().getData("userInfo"));
        again.click(R.id.logout);
        // Logout while logged out only shows the no_login toast.
        assertEquals(again.front().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialSignInIsRefusedWithoutItsClient() {
        d.startFresh();
        AccountSteps.openLogin(d);
        d.click(R.id.weixin_login);
        assertTrue(d.waitFor(() -> d.front().getString(R.string.client_sharesdk)
                .equals(ShadowToast.getTextOfLatestToast()), AccountSteps.WAIT));
        // no Play services here: Google sign-in answers that it is not supported
        d.click(R.id.google_login);
        assertEquals(d.front().getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());
        assertTrue(d.front() instanceof LoginActivity);
        assertFalse(AccountSteps.loggedIn());
    }

    /**
     * Depth-first search that returns the first WebView in pre-order, or null if the tree has
     * none.
     */
    private static WebView webViewIn(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void theAgreementLinksShowThePlatformsPages() {
        d.startFresh();
        AccountSteps.openLogin(d);
        // links and pages are paired by index: link i must load page i.
        int[] links = {R.id.private_agree, R.id.user_agree};
        String[] pages = {"/file/agreement-1.html", "/file/agreement-2.html"};
        for (int i = 0; i < links.length; i++) {
            d.click(links[i]);
            assertTrue(d.front() instanceof WebActivity);
            WebView web = webViewIn(d.front().getWindow().getDecorView());
            assertTrue(d.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, AccountSteps.WAIT));
            assertEquals(AppDriver.server().url() + pages[i], shadowOf(web).getLastLoadedUrl());
            // Back returns to the login screen, so the next link starts from there.
            d.back();
            assertTrue(d.front() instanceof LoginActivity);
        }
    }
}
