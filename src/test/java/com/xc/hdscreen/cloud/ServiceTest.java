/*
 * Robolectric tests of a device's service page, which openService reaches from the device's page
 * and then agrees to the terms. One test claims the 30-day option of the 7-day plan for free and
 * checks the success toast, an expiry 30 days ahead and the price that replaces the free label.
 * One test pays twice for 365 days, sees both payments fail, marks the first order paid on the
 * server and checks that the reopened page shows an expiry a year ahead. One test declines the
 * terms and checks that the page closes and the terms window comes back. expiry() returns null
 * while the expiration line is hidden, and the tests use that to mean no plan is shown.
 */
package com.xc.hdscreen.cloud;

import android.widget.TextView;

import com.xc.hdscreen.AppDriver;
import com.xc.hdscreen.R;
import com.xc.hdscreen.ui.activity.IpcDeviceDetailActivity;
import com.xc.hdscreen.ui.activity.ServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A device's cloud plans: the terms, the free plan, payments the billing stand-in leaves unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ServiceTest {

    /**
     * A long, so products such as 365 * DAY do not overflow int.
     */
    private static final long DAY = 24L * 3600L * 1000L;

    private final AppDriver driver = new AppDriver();

    static {
        AppDriver.server();
    }

    /**
     * Only the date part is formatted, so the expiry checks ignore the time of day.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(millis);
    }

    private String expiry() {
        TextView t = driver.find(R.id.expiration_time);
        // A hidden line counts as no plan, even if it holds layout text.
        return t.isShown() ? t.getText().toString() : null;
    }

    /** From the main screen: the device's page, its service page, the terms agreed. */
    private void openService(String serial) {
        CloudSteps.seed(serial);
        CloudSteps.openMine(driver);
        driver.back();
        CloudSteps.openDevicePage(driver, "Cam " + serial);
        driver.click(R.id.service_privilege);
        assertTrue(driver.front() instanceof ServiceActivity);
        // The terms are agreed only after confirming ServiceActivity is in front, since they are
        // answered on that page.
        CloudSteps.agreeTerms(driver);
    }

    @Test
    public void theFreePlanIsClaimedOnceAndItsExpiryShown() {
        openService("SNS1001");
        TextView firstPrice = (TextView) CloudSteps.scrollTo(driver, driver.find(R.id.order_list),
                "7-day cycle cloud storage").findViewById(R.id.order_pay);
        // Before the claim, the first plan's price column shows the free-gift label.
        assertEquals(driver.front().getString(R.string.send_free), firstPrice.getText().toString());
        assertEquals(null, expiry());

        // Choosing 30 days claims the plan for free, and the toast comes straight away; the expiry
        // line needs a wait.
        CloudSteps.choosePlan(driver, "7-day cycle cloud storage", "30 days");
        assertEquals(driver.front().getString(R.string.get_the_success), ShadowToast.getTextOfLatestToast());
        assertTrue(driver.waitFor(() -> expiry() != null, 20000));
        String until = expiry();
        // For example, a plan claimed today must show the date 30 days ahead in yyyy-MM-dd form
        // somewhere in the line.
        assertTrue(until, until.contains(day(System.currentTimeMillis() + 30 * DAY)));
        assertTrue(driver.find(R.id.img_vip).isShown());
        // the package is no longer free: its price is shown
        TextView price = (TextView) CloudSteps.scrollTo(driver, driver.find(R.id.order_list),
                "7-day cycle cloud storage").findViewById(R.id.order_pay);
        // Once claimed, the same row shows a price instead of the free label.
        assertEquals("$1.99", price.getText().toString());
    }

    @Test
    public void aPaymentAnswersUnpaidAndAPaidOrderIsWhatTheScreenThenShows() {
        openService("SNS1002");
        // 365 days cannot be a gift: the pay window, PayPal, pay now
        CloudSteps.choosePlan(driver, "7-day cycle cloud storage", "365 days");
        CloudSteps.tap(driver, R.id.pay_now_text);
        assertTrue(driver.waitFor(() -> driver.front().getString(R.string.pay_failure)
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        // A failed payment leaves the expiry line hidden.
        assertEquals(null, expiry());
        // The order the server recorded for this attempt; it is kept so it can be marked paid
        // later.
        String paypalOrder = AppDriver.server().lastOrder(CloudSteps.ACCOUNT);
        assertNotNull(paypalOrder);

        // WeChat Pay: unpaid as well
        ShadowToast.reset();
        CloudSteps.choosePlan(driver, "7-day cycle cloud storage", "365 days");
        CloudSteps.tap(driver, R.id.wechat_pay);
        CloudSteps.tap(driver, R.id.pay_now_text);
        // startsWith because this toast may carry more text after the failure string.
        assertTrue(driver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(driver.front().getString(R.string.pay_failure)), 20000));
        // The second payment made a new order, so the latest order is no longer the first one.
        assertFalse(paypalOrder.equals(AppDriver.server().lastOrder(CloudSteps.ACCOUNT)));
        assertEquals(null, expiry());

        // the billing side pays the PayPal order; the service page opened again shows the plan
        AppDriver.server().setPaid(paypalOrder);
        driver.back();
        assertTrue(driver.waitFor(() -> driver.front() instanceof IpcDeviceDetailActivity, 20000));
        driver.click(R.id.service_privilege);
        // the line shows its layout text until the plans arrive
        String paidUntil = day(System.currentTimeMillis() + 365 * DAY);
        // The wait looks for the date a year ahead, not just a non-null line, because of the
        // layout text shown first.
        assertTrue(driver.waitFor(() -> expiry() != null && expiry().contains(paidUntil), 20000));
    }

    @Test
    public void decliningTheTermsClosesTheServicePage() {
        CloudSteps.seed("SNS1003");
        CloudSteps.openMine(driver);
        driver.back();
        CloudSteps.openDevicePage(driver, "Cam SNS1003");
        assertFalse(driver.find(R.id.cloud_video).isShown()); // no plan: no cloud video row
        driver.click(R.id.service_privilege);
        // Cancelling the terms window closes the service page and leads back to the device page.
        CloudSteps.tap(driver, R.id.cancel);
        assertTrue(driver.waitFor(() -> driver.front() instanceof IpcDeviceDetailActivity, 20000));
        driver.click(R.id.service_privilege);
        // Declining is not remembered: the next visit shows the terms window again.
        assertNotNull(CloudSteps.inWindows(R.id.pop_content));
    }
}
