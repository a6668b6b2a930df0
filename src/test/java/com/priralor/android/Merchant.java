/*
 * Plays the merchant app for the tests: install grants INTERNET and ACCESS_NETWORK_STATE, and
 * initialize runs PriraLor.initialize on that app. startPayment builds a plain merchant activity,
 * has PriraLor.startPayment request the SDK with REQUEST_CODE, then open takes the intent that was
 * started for result and builds PriraLorActivity from it. screen gives the fragment in
 * content_frame, and idle runs the tasks queued on the main looper.
 */
package com.priralor.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.priralor.android.activities.PriraLorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** A merchant app as the tests play it: installs with the SDK's permissions, initializes, starts flows. */
final class Merchant {
    /**
     * PriraLorTest checks that startPayment passes this code on, and PriraLorActivityTest checks
     * that it survives process death.
     */
    static final int REQUEST_CODE = 7;

    static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        return app;
    }

    static void initialize(String clientId, String clientSecret) {
        // Calls install first so the permissions are granted before PriraLor.initialize runs.
        PriraLor.initialize(install(), new Config.Builder(clientId, clientSecret).build());
    }

    static Bundle paymentParams(String amount, String transactionId) {
        Bundle params = new Bundle();
        params.putString(PriraLor.ARG_AMOUNT, amount);
        params.putString(PriraLor.ARG_TRANSACTION_ID, transactionId);
        return params;
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the PriraLorActivity that the merchant activity asked for. */
    static ActivityController<PriraLorActivity> open(Activity merchant) {
        // Takes the intent off the merchant's queue, unlike peek, so each started flow is opened
        // only once.
        Intent intent = shadowOf(merchant).getNextStartedActivityForResult().intent;
        // setup runs the activity through create, start and resume.
        ActivityController<PriraLorActivity> controller = Robolectric.buildActivity(PriraLorActivity.class, intent).setup();
        // Lets the first screen's posted work run before the test looks at it.
        idle();
        return controller;
    }

    static ActivityController<PriraLorActivity> startPayment(Bundle params) {
        Activity merchant = activity();
        PriraLor.startPayment(merchant, params, REQUEST_CODE);
        return open(merchant);
    }

    static Fragment screen(PriraLorActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
