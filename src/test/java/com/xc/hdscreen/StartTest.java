/*
 * Drives the program's start through AppDriver under Robolectric. A launch from the splash should
 * reach the agreement screen, whose WebView loads an address on the platform server. startFresh
 * should end on MainActivity with consent stored, and each drawer entry should show its own
 * fragment. Declining stores no consent, so a second launch in the same process asks again. Two
 * back presses must reach System.exit, which a temporary SecurityManager turns into a catchable
 * exception.
 */
package com.xc.hdscreen;

import android.app.Activity;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pellarel.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.xc.hdscreen.ui.activity.FirstAgreeActivity;
import com.xc.hdscreen.ui.activity.MainActivity;
import com.xc.hdscreen.ui.activity.SplashWithAD2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: splash, agreement, main screen and its drawer, exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppDriver driver = new AppDriver();

    static {
        // Runs once per class load, before any test. The result is unused; only the call matters.
        AppDriver.server();
    }

    /**
     * findFragmentByTag still finds hidden fragments, so the fragment must also be added and not
     * hidden to count as shown. Throws ClassCastException if the front activity is no
     * FragmentActivity.
     */
    private boolean shows(String tag) {
        Fragment f = ((FragmentActivity) driver.front()).getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isHidden();
    }

    @Test
    public void firstStartShowsTheAgreementPageFromThePlatform() {
        driver.launch(SplashWithAD2Activity.class);
        assertTrue(driver.waitFor(() -> driver.front() instanceof FirstAgreeActivity, 10000));
        WebView web = driver.find(R.id.web_first);
        assertTrue(driver.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 5000));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppDriver.server().url()));
    }

    @Test
    public void agreeingLandsOnTheMainScreenWithThePreview() {
        Activity main = driver.startFresh();
        assertTrue(main instanceof MainActivity);
        assertEquals("agree_start_sure", StringCache.getInstance().queryCache("key_agree_start_app", ""));
        assertTrue(driver.waitFor(() -> shows("mainac_prewvideo_fg"), 3000));
    }

    @Test
    public void eachDrawerEntryShowsItsFragment() {
        driver.startFresh();
        // entries and tags are paired by index, so both arrays must keep the same length and
        // order. Preview comes last, so the loop returns to the starting fragment.
        int[] entries = {R.id.playback, R.id.vr, R.id.dev_manager, R.id.serial_login, R.id.demo, R.id.prew_video};
        String[] tags = {"mainac_playback_manager_fg", "mainac_vr_manager_fg", "mainac_device_manager_fg",
                "mainac_snlofin_manager_fg", "mainac_demo_manager_fg", "mainac_prewvideo_fg"};
        for (int i = 0; i < entries.length; i++) {
            driver.click(entries[i]);
            // tags[i] cannot go in the lambda, because i changes; a final copy can.
            final String tag = tags[i];
            assertTrue(tag, driver.waitFor(() -> shows(tag), 2000));
        }
    }

    @Test
    public void decliningKeepsNoConsentAndTheNextStartAsksAgain() {
        driver.launch(SplashWithAD2Activity.class);
        assertTrue(driver.waitFor(() -> driver.front() instanceof FirstAgreeActivity, 10000));
        driver.click(R.id.cancel_agree);
        assertTrue(driver.waitFor(() -> driver.front() instanceof MainActivity, 3000));
        // The "" default also covers a key that was never written, so either way no consent is
        // kept.
        assertEquals("", StringCache.getInstance().queryCache("key_agree_start_app", ""));

        // A second driver starts a new splash in the same process, where settings persist, so the
        // prompt must come from the stored state.
        AppDriver again = new AppDriver();
        again.launch(SplashWithAD2Activity.class);
        assertTrue(again.waitFor(() -> again.front() instanceof FirstAgreeActivity, 10000));
    }

    /** Thrown instead of ending the test's process. */
    static class Exit extends SecurityException {
        /**
         * Extends SecurityException because checkExit may only throw that kind, which then
         * propagates out of System.exit to the catch below.
         */
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void backTwiceExits() {
        driver.startFresh();
        driver.back();
        // The first press only shows the prompt toast and leaves the activity running.
        assertEquals(driver.front().getString(R.string.twopress), ShadowToast.getTextOfLatestToast());
        assertFalse(driver.front().isFinishing());
        SecurityManager before = System.getSecurityManager();
        // checkPermission is overridden to allow everything, so the restore in finally and all
        // other checks still pass; only exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            driver.front().onBackPressed();
            // Reached only if the second press returned without calling exit.
            fail("the app did not exit");
        } catch (Exit exit) {
            assertEquals(0, exit.status);
        } finally {
            // Restored even on failure, so later tests keep the previous manager.
            System.setSecurityManager(before);
        }
    }
}
