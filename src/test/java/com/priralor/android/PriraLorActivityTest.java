/*
 * Tests PriraLorActivity's navigation and its recovery from process death. setUp initializes the
 * SDK and opens a payment of "2500" for "tx-9", which starts on the login screen. Back and the up
 * arrow pop a pushed screen before they finish the activity, and finishing from login returns a
 * cancelled PaymentResult. The last test clears PriraLor's static fields by reflection between
 * stop and start, so resume has to restore them.
 */
package com.priralor.android;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.priralor.android.activities.PriraLorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;

import unnamed.LoginFragment;
import unnamed.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriraLorActivityTest {
    private ActivityController<PriraLorActivity> controller;

    @Before
    public void setUp() {
        Merchant.initialize("client", "secret");
        controller = Merchant.startPayment(Merchant.paymentParams("2500", "tx-9"));
    }

    @Test
    public void backOnTheLoginScreenCancels() {
        PriraLorActivity activity = controller.get();

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // Cancelling is RESULT_CANCELED, but a PaymentResult still comes back with the transaction
        // id, status "cancelled", success false and a null reference.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        PaymentResult result = data.getParcelableExtra(PriraLor.EXTRA_RESULT);
        assertEquals("tx-9", result.getTransactionId());
        assertEquals("cancelled", result.getPaymentStatus());
        assertFalse(result.isSuccessful());
        assertNull(result.getPaymentReference());
    }

    @Test
    public void forgotPinShowsTheWebScreenAndBackReturns() {
        PriraLorActivity activity = controller.get();

        // Forgot PIN pushes a web screen; back then pops it instead of finishing.
        activity.findViewById(R.id.forgot_pin).performClick();
        Merchant.idle();

        assertTrue(Merchant.screen(activity) instanceof WebViewFragment);
        WebView webView = activity.findViewById(R.id.priralor_webview);
        assertEquals("https://www.priralor.com/user/forgotpassword", shadowOf(webView).getLastLoadedUrl());

        activity.onBackPressed();
        Merchant.idle();

        assertTrue(Merchant.screen(activity) instanceof LoginFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void upArrowGoesBackAScreenThenCloses() {
        PriraLorActivity activity = controller.get();
        // Sign-up pushes a screen: the first up goes back to login, the second finishes the
        // activity.
        activity.findViewById(R.id.sign_up_here).performClick();
        Merchant.idle();

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Merchant.idle();
        assertTrue(Merchant.screen(activity) instanceof LoginFragment);
        assertFalse(activity.isFinishing());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeAfterProcessDeathRestoresConfigAndRequestCode() throws Exception {
        // Stopped before the static state is reset, so start and resume must restore it.
        controller.pause().stop();
        // The process dies: PriraLor's static state starts over.
        forget("isSdkInitialized", false);
        forget("config", null);
        // -1 serves as the request code that is not set.
        forget("requestCode", -1);

        controller.start().resume();

        assertTrue(PriraLor.isIsSdkInitialized());
        assertEquals("client", PriraLor.getConfig().getClientId());
        assertEquals(Merchant.REQUEST_CODE, PriraLor.getRequestCode());
    }

    /**
     * Writes a private static field of PriraLor; the null target works because the field is
     * static.
     */
    private static void forget(String field, Object value) throws Exception {
        Field state = PriraLor.class.getDeclaredField(field);
        state.setAccessible(true);
        state.set(null, value);
    }
}
