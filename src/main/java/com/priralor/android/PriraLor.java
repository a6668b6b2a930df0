/*
 * Static entry point that stores the SDK's context and Config, checks payment arguments and
 * launches PriraLorActivity for a result. initialize must complete first: the launch helpers call
 * checkSdkInitialized, and resolveIntent reaches the context through getApplicationContext, which
 * checks too. Every public start method wraps its Activity or Fragment in an ActivityHost, so one
 * private helper per flow builds the Intent, tags the params Bundle with a PaymentType and records
 * the request code. Config, context, request code and the initialized flag are shared static state
 * that PriraLorActivity reads back and persists.
 */
package com.priralor.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.priralor.android.activities.PriraLorActivity;
import com.priralor.android.exceptions.PriraLorActivityNotFoundException;

import unnamed.ActivityHost;
import unnamed.FragmentHost;

import static unnamed.SdkPreconditions.checkActivityDeclared;
import static unnamed.SdkPreconditions.checkArgumentNotNull;
import static unnamed.SdkPreconditions.checkConfigValid;
import static unnamed.SdkPreconditions.checkInternetPermission;
import static unnamed.SdkPreconditions.checkNetworkStatePermission;
import static unnamed.SdkPreconditions.checkSdkInitialized;

@SuppressWarnings("unused")
public final class PriraLor {

    /**
     * Bundle and Intent keys shared with PriraLorActivity; the start helpers always overwrite
     * ARG_TYPE, so a caller's own value under that key never reaches the activity.
     */
    public static String
            ARG_TYPE = "payment_type",
            ARG_AMOUNT = "arg_amount",
            ARG_PHONE_NUMBER = "arg_phone",
            ARG_TRANSACTION_ID = "arg_transaction_id",
            EXTRA_PARAMS = "extra_params",
            EXTRA_RESULT = "extra_result";


    /**
     * Process-wide state; PriraLorActivity copies config and request code into preferences and
     * restores them when isSdkInitialized is false.
     */
    private static Config config;
    /**
     * -1 means no launch has been recorded yet, matching the default that Prefs.getRequestCode
     * returns.
     */
    private static int requestCode = -1;
    private static Context applicationContext;
    private static boolean isSdkInitialized = false;

    /**
     * Context and config are stored before the manifest and permission checks run, and the flag is
     * set only after every check returns, so a throwing check leaves the flag unchanged while the
     * stored context may already be replaced.
     */
    public static synchronized void initialize(Context context, Config config) {
        checkArgumentNotNull(context, "context");
        checkArgumentNotNull(config, "config");
        setApplicationContext(context);
        setConfig(config);
        checkConfigValid(config);
        checkActivityDeclared(context);
        checkInternetPermission(context);
        checkNetworkStatePermission(context);
        isSdkInitialized = true;
    }

    /***
     * Starts payment flow
     *
     * @param activity the calling activity
     * @param params params for payment
     * @param requestCode
     */
    public static void startPayment(Activity activity, Bundle params, int requestCode) {
        startPayment(new ActivityLauncher(activity), params, requestCode);
    }

    public static void startPayment(Fragment fragment, Bundle params, int requestCode) {
        startPayment(new FragmentLauncher(new FragmentHost(fragment)), params, requestCode);
    }

    public static void startPayment(android.app.Fragment fragment, Bundle params, int requestCode) {
        startPayment(new FragmentLauncher(new FragmentHost(fragment)), params, requestCode);
    }

    public static void startPreApprovedPayment(Activity activity, Bundle params, int requestCode) {
        startPreApprovedPayment(new ActivityLauncher(activity), params, requestCode);
    }

    /**
     * Pre-approved flows need no caller params, so these overloads pass a fresh empty Bundle.
     */
    public static void startPreApprovedPayment(Activity activity, int requestCode) {
        startPreApprovedPayment(new ActivityLauncher(activity), new Bundle(), requestCode);
    }

    public static void startPreApprovedPayment(Fragment fragment, Bundle params, int requestCode) {
        startPreApprovedPayment(new FragmentLauncher(new FragmentHost(fragment)), params, requestCode);
    }

    public static void startPreApprovedPayment(Fragment fragment, int requestCode) {
        startPreApprovedPayment(new FragmentLauncher(new FragmentHost(fragment)), new Bundle(), requestCode);
    }

    public static void startPreApprovedPayment(android.app.Fragment fragment, Bundle params, int requestCode) {
        startPreApprovedPayment(new FragmentLauncher(new FragmentHost(fragment)), params, requestCode);
    }

    public static void startPreApprovedPayment(android.app.Fragment fragment, int requestCode) {
        startPreApprovedPayment(new FragmentLauncher(new FragmentHost(fragment)), new Bundle(), requestCode);
    }


    /**
     * Checks only the request code, non-null params and initialization; unlike startPayment it
     * requires no amount or transaction id.
     */
    private static void startPreApprovedPayment(ActivityHost launcher, Bundle params, int requestCode) {
        if (requestCode < 0) {
            throw new IllegalArgumentException("RequestCode to startPayment cannot be negative");
        }

        checkArgumentNotNull(params, "params");
        checkSdkInitialized();
        checkConfigValid(config);

        // Mutates the caller's Bundle; PriraLorActivity reads ARG_TYPE from it to decide what to
        // forward to LoginFragment.
        params.putSerializable(ARG_TYPE, PaymentType.PRE_APPROVED);

        Intent intent = new Intent(launcher.getActivity(), PriraLorActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);

        // Because the Intent names PriraLorActivity explicitly, a failed resolve means the class
        // is not declared in the manifest, and the exception is thrown before any launch is tried.
        if(resolveIntent(intent))
        {
            try {
                launcher.startActivityForResult(intent, requestCode);
                // Recorded only after startActivityForResult returns, so getRequestCode reports
                // the code of the last launched flow.
                PriraLor.requestCode = requestCode;
            } catch (ActivityNotFoundException ex) {
            }
        }
        else
            throw new PriraLorActivityNotFoundException("Can't find PriraLorActivity, " +
                    "please add PriraLorActivity to your AndroidManifest.xml");
    }


    private static void startPayment(ActivityHost launcher, Bundle params, int requestCode) {
        checkArgumentNotNull(params, "params");
        if (requestCode < 0) {
            throw new IllegalArgumentException("RequestCode to startPayment cannot be negative");
        }

        // ARG_AMOUNT must be stored as a String: getString returns null for other types, and
        // appending the empty string turns that null into the text null, which fails to parse.
        // Example: 1500.50 passes, 0 or -5 raise the greater-than-0 error, abc raises the
        // not-a-valid-double error.
        if(!params.containsKey(ARG_AMOUNT))
            throw new IllegalArgumentException("Required parameter: params must contain PriraLor.ARG_AMOUNT");
        else {
            try {
                Double amount = Double.parseDouble(params.getString(ARG_AMOUNT)+"");
                // This IllegalArgumentException is not caught by the handler below, which catches
                // only NumberFormatException, so its own message reaches the caller.
                if(amount <= 0)
                    throw new IllegalArgumentException("Invalid parameter: params must be double and greater than 0");

            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("Invalid parameter: PriraLor.ARG_AMOUNT is not a valid double");
            }
        }

        if(!params.containsKey(ARG_TRANSACTION_ID))
            throw new IllegalArgumentException("Required parameter: params must contain PriraLor.ARG_TRANSACTION_ID");

        // Argument checks run before the initialization checks here, so a bad Bundle is reported
        // even when initialize has not been called.
        checkSdkInitialized();
        checkConfigValid(config);

        params.putSerializable(ARG_TYPE, PaymentType.PAYMENT);

        Intent intent = new Intent(launcher.getActivity(), PriraLorActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);

        if(resolveIntent(intent))
        {
            try {
                launcher.startActivityForResult(intent, requestCode);
                PriraLor.requestCode = requestCode;
            } catch (ActivityNotFoundException ex) {
            }
        }
        else
            throw new PriraLorActivityNotFoundException("Can't find PriraLorActivity, " +
                    "please add PriraLorActivity to your AndroidManifest.xml");
    }

    /**
     * Reads the flag without checking it, unlike getConfig and getApplicationContext;
     * PriraLorActivity uses it to choose between restoring and saving state.
     */
    public static boolean isIsSdkInitialized() {
        return isSdkInitialized;
    }

    public static void setApplicationContext(Context context) {
        checkArgumentNotNull(context, "context");
        applicationContext = context;
    }

    /**
     * Throws through checkSdkInitialized until initialize completes, even if setApplicationContext
     * already stored a value.
     */
    public static Context getApplicationContext() {
        checkSdkInitialized();
        return applicationContext;
    }

    public static int getRequestCode() {
        return requestCode;
    }

    /**
     * Lets PriraLorActivity put back a request code restored from preferences.
     */
    public static void setRequestCode(int requestCode) {
        PriraLor.requestCode = requestCode;
    }

    /**
     * Checks before assigning, so an invalid config never replaces the stored one.
     */
    public static void setConfig(Config config) {
        checkArgumentNotNull(config, "config");
        checkConfigValid(config);
        PriraLor.config = config;
    }

    public static Config getConfig() {
        checkSdkInitialized();
        return config;
    }

    /**
     * Uses the stored context's PackageManager with no flags; a null ResolveInfo means no activity
     * answers the Intent.
     */
    private static boolean resolveIntent(Intent intent) {
        if(getApplicationContext().getPackageManager().resolveActivity(intent, 0) == null)
            return false;

        return true;
    }

    public enum PaymentType {
        PAYMENT, PRE_APPROVED;
    }


    /**
     * Adapts a FragmentHost so the launch helpers treat fragments and activities alike:
     * getActivity supplies the Context for the Intent, while the launch itself goes through the
     * wrapper.
     */
    static class FragmentLauncher implements ActivityHost {
        private FragmentHost wrapper;

        public FragmentLauncher(FragmentHost wrapper) {
            checkArgumentNotNull(wrapper, "fragment");
            this.wrapper = wrapper;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            wrapper.startActivityForResult(intent, requestCode);
        }

        @Override
        public Activity getActivity() {
            return wrapper.getActivity();
        }
    }

    /**
     * Launches straight from the activity, which is both the Intent's Context and the receiver of
     * onActivityResult.
     */
    static class ActivityLauncher implements ActivityHost {
        private Activity activity;

        public ActivityLauncher(Activity activity) {
            checkArgumentNotNull(activity, "activity");
            this.activity = activity;
        }

        @Override
        public void startActivityForResult(Intent intent, int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public Activity getActivity() {
            return activity;
        }
    }
}
