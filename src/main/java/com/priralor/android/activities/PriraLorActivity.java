/*
 * Hosts the payment UI: it takes the params Bundle from its launch Intent or from saved state,
 * adds fixed currency, transaction type and channel values, and shows a LoginFragment tagged with
 * its class name. onResume keeps PriraLor's static config and request code in SharedPreferences
 * through Prefs, and rebuilds them from there when the static state is gone. Back and up
 * navigation pop the fragment back stack first; only when it is empty does the activity finish,
 * and only the back path returns a cancelled PaymentResult under PriraLor.EXTRA_RESULT.
 */
package com.priralor.android.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.priralor.android.Config;
import com.priralor.android.PriraLor;
import com.priralor.android.PaymentResult;
import com.priralor.android.R;

import unnamed.LoginFragment;
import unnamed.SessionStore;
import unnamed.StringUtils;

public class PriraLorActivity extends AppCompatActivity
{
    /**
     * Null until onCreate succeeds; onBackPressed and getPaymentParams assume it is set.
     */
    private Bundle params = null;
    /**
     * Keys for values this activity writes into params itself; PriraLor's launch helpers never set
     * them.
     */
    public static String
    ARG_CURRENCY_CODE  = "arg_currency_code",
    ARG_TRANSACTION_TYPE = "arg_transaction_type",
    ARG_CURRENCY_SYMBOL = "arg_currency_symbol",
    ARG_CHANNEL  = "arg_channel";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priralor_activity);

        Intent intent = getIntent();
        // A fresh start reads params from the Intent, and a recreation reads the copy
        // onSaveInstanceState wrote; if the Intent is null, params stays null and the check below
        // throws.
        if(savedInstanceState == null)
        {
            if(intent != null)
            {
                if(intent.hasExtra(PriraLor.EXTRA_PARAMS))
                    params = intent.getBundleExtra(PriraLor.EXTRA_PARAMS);
                else
                    throw new IllegalArgumentException("PriraLor.EXTRA_PARAMS is required for PriraLorActivity to function.");
            }

        }
        else
        {
            if(savedInstanceState.containsKey(PriraLor.EXTRA_PARAMS))
                params = savedInstanceState.getBundle(PriraLor.EXTRA_PARAMS);
            else
                throw new IllegalArgumentException("PriraLor.EXTRA_PARAMS is required for PriraLorActivity to function.");
        }


        // These puts run on every onCreate and overwrite any caller values under the same keys.
        if(params != null) {
            params.putString(ARG_CURRENCY_CODE, "566");
            params.putString(ARG_CURRENCY_SYMBOL, "\u20a6");
            params.putString(ARG_TRANSACTION_TYPE, "1");
            params.putString(ARG_CHANNEL, "mobile");

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // Shows the up arrow; its clicks arrive as android.R.id.home in onOptionsItemSelected.
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            FragmentManager fragmentManager = getSupportFragmentManager();
            // After recreation the FragmentManager restores whichever screen content_frame held,
            // so the login screen is only added while the frame is still empty.
            if (fragmentManager.findFragmentById(R.id.content_frame) == null) {
                PriraLor.PaymentType paymentType = (PriraLor.PaymentType) params.getSerializable(PriraLor.ARG_TYPE);
                Bundle args = new Bundle();
                // Only the PaymentType is forwarded as fragment arguments; the other values stay
                // reachable through getPaymentParams.
                args.putSerializable(PriraLor.ARG_TYPE, paymentType);

                LoginFragment fragment = new LoginFragment();
                fragment.setArguments(args);
                // commitAllowingStateLoss lets the transaction go through even if state was
                // already saved, at the cost of losing the change on a later restore.
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, fragment, LoginFragment.class.getName())
                        .commitAllowingStateLoss();
            }
        }
        else
            throw new IllegalArgumentException("Required parameter: PriraLor.EXTRA_PARAMS cannot be retrieved");

    }

    @Override
    protected void onResume() {
        // Restores the SDK state after process recreation, otherwise persists it.
        Prefs prefs = new Prefs(this);
        if(!PriraLor.isIsSdkInitialized())
        {
            Config config = prefs.getConfig();
            int requestCode = prefs.getRequestCode();

            // initialize reruns every check with this activity as the stored context;
            // Prefs.getConfig returns null when nothing usable was saved.
            PriraLor.initialize(this,config);
            PriraLor.setRequestCode(requestCode);
        }
        else
        {
            // Saving on every resume keeps preferences in step with the latest initialize or start
            // call.
            prefs.saveConfig(PriraLor.getConfig());
            prefs.saveRequestCode(PriraLor.getRequestCode());
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key onCreate looks for when savedInstanceState is non-null.
        outState.putBundle(PriraLor.EXTRA_PARAMS,params);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // With no back-stack entries the flow is abandoned: the session is cleared and the caller
        // gets RESULT_CANCELED with a cancelled PaymentResult that has a null reference and the
        // ARG_TRANSACTION_ID taken from params.
        int fragments = getSupportFragmentManager().getBackStackEntryCount();
        if (fragments > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            SessionStore.clearSession();

            PaymentResult paymentResult = new PaymentResult();

            paymentResult.setIsSuccessful(false);
            paymentResult.setPaymentReference(null);
            paymentResult.setTransactionId(params.getString(PriraLor.ARG_TRANSACTION_ID));
            paymentResult.setPaymentStatus("cancelled");

            Intent intent = new Intent();
            intent.putExtra(PriraLor.EXTRA_RESULT,paymentResult);
            setResult(RESULT_CANCELED,intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeFragment();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unlike onBackPressed, finishing here sets no result Intent, so the caller receives no
     * EXTRA_RESULT; the keyboard is hidden in both branches first.
     */
    public void closeFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            hideKeyboard();
            getSupportFragmentManager().popBackStack();
        } else {
            hideKeyboard();
            finish();
        }
    }

    public void hideKeyboard() {
        hideKeyboard(getCurrentFocus());
    }

    /**
     * getCurrentFocus can be null when no view has focus, in which case nothing is hidden.
     */
    public void hideKeyboard(View view) {
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public Bundle getPaymentParams() {
        return params;
    }


    /**
     * Thin SharedPreferences wrapper; every instance opens the same private file, so values one
     * Prefs writes are read by the next.
     */
    static final class Prefs
    {
        SharedPreferences prefs;
        SharedPreferences.Editor editor;
        /**
         * The file name is this nested class's runtime name plus a suffix; field initializers run
         * before the constructor body, so PREFS is already set when getSharedPreferences uses it.
         */
        private String PREFS = getClass().getName()+"kongapaysdk_prefs",
                CONFIG_CLIENT_ID = "prefs_config_client_id",
                CONFIG_CLIENT_SECRET = "prefs_config_client_secret",
                CONFIG_ENVIRONMENT = "prefs_config_environment",
                REQUEST_CODE = "prefs_request_code";

        public Prefs(Context context)
        {
            prefs = context.getSharedPreferences(PREFS,MODE_PRIVATE);
        }
        public void saveConfig(Config config)
        {
            // A null config is ignored, leaving earlier saved values in place; commit writes
            // synchronously before returning.
            if(config != null)
            {
                editor = prefs.edit();
                editor.putString(CONFIG_CLIENT_ID, config.getClientId());
                editor.putString(CONFIG_CLIENT_SECRET, config.getClientSecret());
                // getEnvironment normalizes the value, so only 100 or 200 is ever saved here.
                editor.putInt(CONFIG_ENVIRONMENT, config.getEnvironment());
                editor.commit();
            }
        }

        public Config getConfig()
        {
            String clientId = prefs.getString(CONFIG_CLIENT_ID,null);
            String clientSecret = prefs.getString(CONFIG_CLIENT_SECRET,null);
            // -1 marks a missing environment, so the method returns null unless all three values
            // were saved; for example, a client id and secret with environment 200 yield a live
            // Config.
            int environment = prefs.getInt(CONFIG_ENVIRONMENT,-1);

            if(!(StringUtils.isEmpty(clientId) || StringUtils.isEmpty(clientSecret)) && environment > 0 )
            {
                return new Config.Builder(clientId,clientSecret).
                        setEnvironment(environment)
                        .build();
            }
            else
                return null;
        }

        public void saveRequestCode(int requestCode)
        {
            editor = prefs.edit();
            editor.putInt(REQUEST_CODE,requestCode);
            editor.commit();
        }

        public int getRequestCode()
        {
            // -1 when nothing was saved, the same value PriraLor starts with.
            return prefs.getInt(REQUEST_CODE,-1);
        }
    }
}
