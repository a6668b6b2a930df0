/*
 * Screen where the user completes a payment by entering a verification code and a PIN, with the
 * merchant, amount and phone number shown above the form. The arguments bundle, or its saved copy,
 * supplies the phone number, amount, currency symbol, transaction id and the PIN-error flag.
 * SessionStore supplies the merchant name, logo URL and request id. Continue, or the Done/Enter
 * key, checks the PIN and then the code, and sends them through PurchaseService. A validation
 * response with data becomes a PaymentResult returned to the host activity, which then finishes.
 * Resend asks for a new code, and ResendOtpCallback stores the new request id for the next
 * validation.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priralor.android.PriraLor;
import com.priralor.android.PaymentResult;
import com.priralor.android.R;
import com.priralor.android.activities.PriraLorActivity;

public class PaymentFragment extends BaseFragment implements ResponseCallback {
    TextView merchantNameView, amountView, userPhoneView;
    ImageView merchantLogoView;
    Button continueButton;
    TextInputLayout pinLayout, codeLayout;

    EditText pinEdit, codeEdit;
    TextView resendView;
    TextView forgotPinView;
    CheckBox passwordVisibilityCheckBox;
    /**
     * Filled in onViewCreated from the arguments and SessionStore before bindViews uses them.
     */
    String currencySymbol, amountText, merchantName;
    String phoneNumber;
    /**
     * Set by validatePin and kept in the arguments bundle, so live PIN checking continues after
     * the fragment is recreated.
     */
    boolean pinError;
    /**
     * Comes from getArguments on first creation, or from the copy saved under "args" afterwards;
     * onSaveInstanceState writes the PIN flag into this same bundle.
     */
    Bundle arguments;

    public static PaymentFragment newInstance(Bundle args) {
        PaymentFragment fragment = new PaymentFragment();
        if (args == null) {
            // A null bundle is rejected here; onCreate also requires the phone number key.
            throw new IllegalArgumentException("Bundle args cannot be null");
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is put into the arguments bundle itself, and that whole bundle is saved, so
        // onViewCreated reads it back from the same key.
        arguments.putBoolean("arg_pin_error", pinError);
        outState.putBundle("args", arguments);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupActionBar casts the host activity to AppCompatActivity, so any other host type
        // throws here.
        setupActionBar();
        if (savedInstanceState == null) {
            arguments = getArguments();
        } else {
            arguments = savedInstanceState.getBundle("args");
        }
        // This is null when the saved state has no "args" bundle.
        if (arguments == null) {
            throw new IllegalArgumentException("PaymentFragment must contain argument");
        }
        if (!arguments.containsKey(PriraLor.ARG_PHONE_NUMBER)) {
            throw new IllegalArgumentException("PaymentFragment arguments must contain PriraLor.ARG_PHONE_NUMBER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        currencySymbol = arguments.getString(PriraLorActivity.ARG_CURRENCY_SYMBOL);
        // ARG_AMOUNT must be a numeric string: Double.parseDouble throws NullPointerException for
        // null and NumberFormatException for text such as "abc". The parsed number is formatted
        // with the currency symbol, and formatNaira is then applied to that result.
        amountText = CurrencyFormatter.formatNaira(CurrencyFormatter.formatAmount(currencySymbol, Double.parseDouble(arguments.getString(PriraLor.ARG_AMOUNT))));
        // The merchant name is read from SessionStore.getMerchantName(), the same value that
        // bindViews shows in the merchant name view.
        merchantName = StringUtils.nullToEmpty(SessionStore.getMerchantName());
        phoneNumber = arguments.getString(PriraLor.ARG_PHONE_NUMBER);
        // The flag defaults to false when the key is absent, for example on first creation.
        pinError = arguments.getBoolean("arg_pin_error", false);

        bindViews(view);
    }

    /**
     * Bind views to data
     */
    private void bindViews(View view) {
        amountView = (TextView) view.findViewById(R.id.textview_amount);
        merchantNameView = (TextView) view.findViewById(R.id.textview_merchant_name);
        userPhoneView = (TextView) view.findViewById(R.id.textview_user_phone);
        merchantLogoView = (ImageView) view.findViewById(R.id.imageview_merchant_logo);
        pinLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout_pin);
        pinEdit = (EditText) view.findViewById(R.id.edit_pin);
        codeLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout_code);
        codeEdit = (EditText) view.findViewById(R.id.edittext_verification_code);
        passwordVisibilityCheckBox = (CheckBox) view.findViewById(R.id.checkbox_password_visibility);
        resendView = (TextView) view.findViewById(R.id.textview_resend_verification);
        forgotPinView  = (TextView) view.findViewById(R.id.textview_forgot_pin);
        continueButton = (Button) view.findViewById(R.id.button_continue);

        // Merchant Logo
        merchantLogoView.setVisibility(StringUtils.isEmpty(SessionStore.getLogoUrl()) ? View.GONE : View.VISIBLE);
        // Glide loads the logo, with disk caching of all variants, only when a URL is present; the
        // line above hides the view otherwise.
        if (!StringUtils.isEmpty(SessionStore.getLogoUrl())) {
            Glide.with(getContext())
                    .load(SessionStore.getLogoUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(merchantLogoView);
        }

        // Toggle password visibility
        passwordVisibilityCheckBox.setOnCheckedChangeListener(null);
        // The PIN starts masked, whatever state the checkbox is in.
        pinEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordVisibilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A checked box removes the transformation so the PIN shows as plain text; an
                // unchecked box masks it again.
                pinEdit.setTransformationMethod(b ? null : new PasswordTransformationMethod());
                // The cursor moves to the end of the PIN after the display mode changes.
                pinEdit.setSelection(pinEdit.getText().toString().length());
            }
        });

        merchantNameView.setText(SessionStore.getMerchantName());
        // The name view is hidden when SessionStore has no merchant name.
        merchantNameView.setVisibility(StringUtils.isEmpty(SessionStore.getMerchantName()) ? View.GONE : View.VISIBLE);
        userPhoneView.setText(StringUtils.formatPhoneNumber(phoneNumber));
        amountView.setText(amountText);

        codeEdit.addTextChangedListener(codeWatcher);
        // pinWatcher only acts after a failed PIN check; see its afterTextChanged.
        pinEdit.addTextChangedListener(pinWatcher);
        // Only the code field submits from the keyboard; the PIN field has no editor action
        // listener.
        codeEdit.setOnEditorActionListener(onEditorActionListener);
        continueButton.setOnClickListener(continueListener);
        resendView.setOnClickListener(resendListener);
        forgotPinView.setOnClickListener(forgotPinListener);
    }

    /**
     * Setup actionbar
     */
    private void setupActionBar() {
        // Requires an AppCompatActivity host; with no action bar, nothing is changed.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.title_payment_fragment);
        }
    }

    /**
     * Call verification api
     */
    private void submitPayment() {
        hideKeyboard();

        // The request id sent to the server is the one that login or a successful OTP resend
        // writes to SessionStore.
        String requestId = StringUtils.nullToEmpty(SessionStore.getRequestId());
        // Code and PIN are trimmed, so "1234 " is sent as "1234".
        String token = StringUtils.nullToEmpty(codeEdit.getText().toString().trim());
        String password = StringUtils.nullToEmpty(pinEdit.getText().toString().trim());

        // The progress dialog uses the two strings as title and message and is not cancelable; the
        // result comes back to this fragment's onError or onSuccess.
        new PurchaseService(getActivity(), this, getString(R.string.text_completing_payment), getString(R.string.text_validating_otp), false).validatePurchase(token, requestId, password);
    }

    /**
     * Resend verification code
     */
    private void resendOtp() {
        hideKeyboard();

        String requestId = StringUtils.nullToEmpty(SessionStore.getRequestId());
        // The result goes to ResendOtpCallback, not to this fragment, so the fragment's onSuccess
        // handles only validation responses.
        new PurchaseService(getActivity(), new ResendOtpCallback(), getString(R.string.text_resend_otp), getString(R.string.text_resend_otp_message), false).requestPurchaseToken(requestId);
    }

    /**
     * Validate form
     */
    private boolean validateForm() {
        // The && stops early: if the PIN is empty, the code is never checked, so with both fields
        // empty only the PIN error appears.
        return validatePin() && validateCode();
    }

    /**
     * Validate Verification Code
     */
    private boolean validateCode() {
        // Whitespace-only input counts as empty after trim; "  " fails.
        if (StringUtils.isNotEmpty(codeEdit.getText().toString().trim())) {
            codeEdit.setError(null);
            return true;
        } else {
            // The code error is set on the EditText, while the PIN error is set on its
            // TextInputLayout.
            codeEdit.setError(getString(R.string.error_verification_code));
            return false;
        }
    }

    /**
     * Validate PIN
     */
    private boolean validatePin() {
        if (StringUtils.isNotEmpty(pinEdit.getText().toString().trim())) {
            pinLayout.setErrorEnabled(false);
            pinLayout.setError(null);
            // Clearing the flag stops pinWatcher from re-checking on later edits.
            pinError = false;
            return true;
        } else {
            pinLayout.setErrorEnabled(true);
            pinLayout.setError(getString(R.string.error_invalid_pin));
            pinError = true;
            return false;
        }
    }

    /**
     * API Callbacks
     */
    @Override
    public void onError(ApiError error) {
        // Skipped once the fragment is detached, since getString and getFragmentManager need a
        // host.
        if (getActivity() != null) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(getString(R.string.text_payment_error), error.getMessage());
            alertDialogFragment.show(getFragmentManager(), alertDialogFragment.getClass().getName());
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // Only PurchaseValidateResponse is handled; any other type, or a response whose data is
        // null, is dropped with no message.
        if (response instanceof PurchaseValidateResponse) {
            String transactionStatus = ((PurchaseValidateResponse) response).getStatus();
            TransactionData data = ((PurchaseValidateResponse) response).getData();

            if (data != null) {
                String paymentReference = data.getTransactionReference();
                PaymentResult paymentResult = new PaymentResult();
                paymentResult.setTransactionId(arguments.getString(PriraLor.ARG_TRANSACTION_ID));
                paymentResult.setPaymentReference(paymentReference);
                paymentResult.setPaymentStatus(transactionStatus);
                // Success is a case-insensitive match on "success": "SUCCESS" gives true and
                // "pending" gives false. A null status throws here.
                paymentResult.setIsSuccessful(transactionStatus.equalsIgnoreCase("success"));

                Intent intent = new Intent();
                intent.putExtra(PriraLor.EXTRA_RESULT, paymentResult);

                // The session is cleared before the activity check, so it is cleared even when the
                // fragment is already detached.
                SessionStore.clearSession();

                if (getActivity() != null) {
                    // RESULT_OK is returned for any status; the caller tells outcomes apart
                    // through isSuccessful and the payment status.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }
    }

    private View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submits only when both fields pass validation.
            if (validateForm()) {
                submitPayment();
            }
        }
    };

    private View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resendOtp();
        }
    };

    private View.OnClickListener forgotPinListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the forgot-password URL built from the current configuration.
            showScreen(NetworkUtils.getForgotPasswordUrl(PriraLor.getConfig()));
        }
    };

    /**
     * Every callback here is empty, so the code field is not re-checked as the user types.
     */
    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-checks only after a failed check, so the PIN error clears as soon as a non-blank
            // PIN is typed and returns if the field is cleared again.
            if (pinError) {
                validatePin();
            }
        }
    };

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
            // Hardware Enter sends both ACTION_DOWN and ACTION_UP; only the down event gets past
            // this check, so one press submits once.
            if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            // A null keyEvent, as the soft keyboard sends for an editor action, counts as a submit
            // whatever the action code.
            if (actionCode == EditorInfo.IME_ACTION_DONE ||
                    keyEvent == null ||
                    keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (validateForm()) {
                    submitPayment();
                    // true consumes the event only when the form was valid; otherwise false lets
                    // the default handling run.
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * The callback when resend is requested
     */
    class ResendOtpCallback implements ResponseCallback {
        /**
         * Private constructor: the callback is only created inside this fragment.
         */
        private ResendOtpCallback() {
        }

        @Override
        public void onError(ApiError error) {
            // getString throws once the fragment is detached, so nothing is shown then.
            if (getActivity() != null) {
                // Shows the failure dialog only while attached, since getString needs a host.
                showDialog(getString(R.string.title_resend_verification_dialog_failed), getString(R.string.message_resend_verification_dialog_failed));
            }
        }

        @Override
        public void onSuccess(ApiResponse response) {
            if (response instanceof PurchaseTokenResponse) {
                String status = ((PurchaseTokenResponse) response).getStatus();
                // A null status throws here; statuses other than "success" and "failed" produce no
                // message.
                if (status.equalsIgnoreCase("success")) {
                    // The new request id is stored even when the detached fragment shows nothing.
                    if (getActivity() != null) {
                        // The message uses the phone number from SessionStore, not the phoneNumber
                        // field taken from the arguments.
                        String message = String.format(getString(R.string.message_resend_verification_dialog), SessionStore.getPhoneNumber());
                        showDialog(getString(R.string.title_resend_verification_dialog), message);
                    }

                    RequestIdData requestIdData = ((PurchaseTokenResponse) response).getData();
                    if (requestIdData != null) {
                        // The new request id replaces the stored one, and the next validation uses
                        // it.
                        SessionStore.setRequestId(requestIdData.requestId);
                    }
                } else if (status.equalsIgnoreCase("failed") && getActivity() != null) {
                    // "failed" shows the failure dialog only while the fragment is attached.
                    showDialog(getString(R.string.title_resend_verification_dialog_failed), getString(R.string.message_resend_verification_dialog_failed));
                }
            }
        }
    }

    /**
     * Show alert dialog
     */
    private void showDialog(String title, String message) {
        // Does nothing once detached; show is called without a tag.
        if (getActivity() != null) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(title, message);
            alertDialogFragment.show(getFragmentManager());
        }
    }
}
