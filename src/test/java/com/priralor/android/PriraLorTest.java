/*
 * Tests the two public entry points of PriraLor. initialize must keep a trimmed client id and
 * default to the sandbox environment, and it throws on a blank secret or a missing network
 * permission. startPayment must start PriraLorActivity for result with the caller's request code,
 * reaching the login screen, and must refuse bad amounts, a missing transaction id or a request
 * code of -1 without starting anything.
 */
package com.priralor.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.priralor.android.activities.PriraLorActivity;
import com.priralor.android.exceptions.PriraLorConfigException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import unnamed.LoginFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriraLorTest {

    @Test
    public void initializeKeepsTheConfig() {
        // The surrounding spaces in " client " are trimmed away, so the stored id is "client".
        Merchant.initialize(" client ", "secret");

        assertTrue(PriraLor.isIsSdkInitialized());
        assertEquals("client", PriraLor.getConfig().getClientId());
        assertEquals(Config.ENVIRONMENT_SANDBOX, PriraLor.getConfig().getEnvironment());
    }

    @Test
    public void initializeRefusesAnEmptySecretOrAMissingPermission() {
        // A whitespace-only secret throws PriraLorConfigException; a denied ACCESS_NETWORK_STATE
        // throws IllegalStateException instead.
        assertThrows(PriraLorConfigException.class, () -> Merchant.initialize("client", "  "));

        Application app = Merchant.install();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        assertThrows(IllegalStateException.class,
                () -> PriraLor.initialize(app, new Config.Builder("client", "secret").build()));
    }

    @Test
    public void startPaymentOpensTheLoginScreen() {
        Merchant.initialize("client", "secret");
        Activity merchant = Merchant.activity();

        PriraLor.startPayment(merchant, Merchant.paymentParams("1500.50", "tx-1"), Merchant.REQUEST_CODE);

        // Peek leaves the intent queued, so Merchant.open can still take it below.
        ShadowActivity.IntentForResult started = shadowOf(merchant).peekNextStartedActivityForResult();
        assertEquals(PriraLorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Merchant.REQUEST_CODE, started.requestCode);
        PriraLorActivity activity = Merchant.open(merchant).get();
        assertTrue(Merchant.screen(activity) instanceof LoginFragment);
    }

    @Test
    public void startPaymentRefusesBadParams() {
        Merchant.initialize("client", "secret");
        Activity merchant = Merchant.activity();
        Bundle noTransaction = new Bundle();
        noTransaction.putString(PriraLor.ARG_AMOUNT, "10");
        // The key is then overwritten with a double, so the amount is present but not a string.
        Bundle numberAmount = Merchant.paymentParams(null, "tx");
        numberAmount.putDouble(PriraLor.ARG_AMOUNT, 10.0);

        // Five bad bundles: empty, a non-numeric amount "abc", a zero amount, a double amount and
        // no transaction id; each must throw IllegalArgumentException.
        for (Bundle params : new Bundle[]{new Bundle(), Merchant.paymentParams("abc", "tx"),
                Merchant.paymentParams("0", "tx"), numberAmount, noTransaction}) {
            assertThrows(IllegalArgumentException.class,
                    () -> PriraLor.startPayment(merchant, params, Merchant.REQUEST_CODE));
        }
        // Valid params with request code -1 are refused as well.
        assertThrows(IllegalArgumentException.class,
                () -> PriraLor.startPayment(merchant, Merchant.paymentParams("10", "tx"), -1));
        // None of the refused calls may have started an activity.
        assertEquals(null, shadowOf(merchant).peekNextStartedActivityForResult());
    }
}
