/*
 * Runs the login screen, which either shows a phone-number form or, when the host activity's
 * payment params hold a valid phone number, shows that number and logs in by itself after a
 * 15-second countdown. onCreate restores the argument bundle, and onCreateView reads the payment
 * type from it. onCreateView also reads the transaction id, amount and phone from the activity,
 * then wires the views and listeners. login() stops the countdown and, by type, starts a payment
 * or a merchant link request with this fragment as the callback. onSuccess stores session values
 * in SessionStore and swaps in the next fragment, while onError shows an alert for each error
 * kind. type is only set in onCreateView, so login() relies on the view having been created first.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priralor.android.PriraLor;
import com.priralor.android.R;
import com.priralor.android.activities.PriraLorActivity;

import java.util.concurrent.TimeUnit;

/**
 * Login screen for payment and pre-approved flows; a prefilled phone number
 * is logged in automatically after a countdown
 */
public class LoginFragment extends BaseFragment implements ResponseCallback {
    /**
     * The timer ticks every 30 ms over 15000 ms, so the progress bar moves in small steps of about
     * 0.2 percent.
     */
    private static final int COUNTDOWN_TIME_INTERVAL_IN_MILLIS = 30;
    private static final int COUNTDOWN_TIME_TO_FINISH_IN_MILLIS = 15000;

    private TextInputLayout phoneNumberLayout;
    private EditText phoneNumberInput;
    private Button loginButton;
    private TextView forgotPinLink;
    private TextView signUpLink;
    private TextView prefilledText;
    private TextView timerText;
    private ProgressBar timerProgress;
    private ViewGroup containerLoginDetails;
    private ViewGroup containerLoginPrefilled;

    private String prefilledPhone;
    private Bundle args;
    private PriraLor.PaymentType type;
    private String transactionId;
    private String amount;

    /**
     * One timer per fragment instance; it is only started on the prefilled path. It is cancelled
     * in onDestroy, in login() and from the change-number link.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN_TIME_TO_FINISH_IN_MILLIS,
            COUNTDOWN_TIME_INTERVAL_IN_MILLIS) {
        @Override
        public void onTick(long millisUntilFinished) {

            // Elapsed share of the countdown in percent; the long difference is cast to float, so
            // the division is not integer division. Example: at 12000 ms left, (15000 - 12000) /
            // 15000 * 100 = 20.
            float percentage = (float) (COUNTDOWN_TIME_TO_FINISH_IN_MILLIS - millisUntilFinished)
                    / COUNTDOWN_TIME_TO_FINISH_IN_MILLIS * 100f;
            int percent = Math.round(percentage);

            if (timerText != null) {
                // Example: 12000 ms left shows as "00:12".
                timerText.setText(formatTime(millisUntilFinished));
            }

            if (timerProgress != null) {
                timerProgress.setProgress(percent);
            }
        }

        @Override
        public void onFinish() {
            // onTick may not report the last moment, so 00:00 and a full bar are set here.
            if (timerText != null) {
                // Show the countdown as finished before logging in
                timerText.setText(formatTime(0));
            }

            if (timerProgress != null) {
                timerProgress.setProgress(100);
            }

            // The auto login sends the prefilled value, not the current text of the input field.
            login(prefilledPhone);
        }
    };

    /**
     * Gives the minutes within the current hour and the seconds within the current minute; hours
     * are dropped. Example: 75000 ms gives minutes 1 - 0 = 1 and seconds 75 - 60 = 15, so "01:15".
     */
    public String formatTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the arguments come from getArguments(). On recreation they must come
        // from the "arg_params" entry written in onSaveInstanceState, and its absence throws.
        if (savedInstanceState == null) {
            this.args = getArguments();
        } else {
            if (savedInstanceState.containsKey("arg_params")) {
                this.args = savedInstanceState.getBundle("arg_params");
            } else {
                throw new IllegalArgumentException("LoginFragment must contain ARG_PARAMS");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a pending onFinish from calling login() after the fragment is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps the argument bundle under the key that onCreate looks for when the fragment is
        // recreated.
        outState.putBundle("arg_params", args);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // If ARG_TYPE is missing, type is null and the params block below is skipped entirely.
        type = (PriraLor.PaymentType) args.getSerializable(PriraLor.ARG_TYPE);

        // The cast requires the host activity to be a PriraLorActivity.
        PriraLorActivity priraLorActivity = (PriraLorActivity) getActivity();

        Bundle paymentParams = priraLorActivity.getPaymentParams();

        // Change the values depending on the type
        if (paymentParams != null && type != null) {
            // Only PAYMENT needs a transaction id and amount; PRE_APPROVED has no case here. If
            // either key is missing in a PAYMENT flow, the view is never built because this
            // throws.
            switch (type) {
                case PAYMENT:
                    if (paymentParams.containsKey(PriraLor.ARG_TRANSACTION_ID) && paymentParams.containsKey(PriraLor.ARG_AMOUNT)) {
                        transactionId = paymentParams.getString(PriraLor.ARG_TRANSACTION_ID);
                        amount = paymentParams.getString(PriraLor.ARG_AMOUNT);
                    } else {
                        throw new IllegalArgumentException("PriraLorActivity.getPaymentParams() must not be null");
                    }
                    break;
            }

            // prefilledPhone stays null when the key is absent, which leads to the plain login
            // form below.
            if (paymentParams.containsKey(PriraLor.ARG_PHONE_NUMBER)) {
                this.prefilledPhone = paymentParams.getString(PriraLor.ARG_PHONE_NUMBER);
            }
        }

        if (getActivity() != null) {
            ActionBar actionBar = ((PriraLorActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.title_login);
            }
        }

        phoneNumberLayout = (TextInputLayout) view.findViewById(R.id.phone_number_layout);
        signUpLink = (TextView) view.findViewById(R.id.sign_up_here);
        forgotPinLink = (TextView) view.findViewById(R.id.forgot_pin);
        phoneNumberInput = (EditText) view.findViewById(R.id.phone_number);
        loginButton = (Button) view.findViewById(R.id.login_button);
        containerLoginDetails = (ViewGroup) view.findViewById(R.id.container_login_details);
        containerLoginPrefilled = (ViewGroup) view.findViewById(R.id.container_login_prefilled);
        timerProgress = (ProgressBar) view.findViewById(R.id.progress_timer);
        timerText = (TextView) view.findViewById(R.id.textview_timer_count);
        prefilledText = (TextView) view.findViewById(R.id.textview_login_prefilled);

        // Prefill and countdown to auto login
        if (!StringUtils.isEmpty(prefilledPhone) && StringUtils.isValidPhoneNumber(StringUtils
                .formatPhoneNumber(prefilledPhone))) {
            // Auto login needs a non-empty number that is valid once formatted. The field and the
            // auto login both use the unformatted value.
            phoneNumberInput.setText(prefilledPhone);

            // Set the cursor after the inputted text
            phoneNumberInput.setSelection(phoneNumberInput.getText().toString().length());

            showPrefilledDetails();

            setupPrefilledText();

            // The countdown only starts here, after the prefilled views and the clickable text are
            // in place.
            countDownTimer.start();
        } else {
            showLoginDetails();
        }

        // Runs validation on each edit, so the empty-number error appears or clears as the user
        // types.
        phoneNumberInput.addTextChangedListener(new PhoneNumberWatcher(phoneNumberInput));

        // Validation also runs when the field loses focus, so leaving it empty shows the error
        // without a button press.
        phoneNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validatePhoneNumber();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Only a non-empty, trimmed number is sent; the text is not checked for phone
                // format here.
                if (validatePhoneNumber()) {
                    login(phoneNumberInput.getText().toString().trim());
                }
            }
        });

        forgotPinLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showScreen pushes a WebViewFragment onto the back stack, so Back returns to this
                // login screen.
                showScreen(NetworkUtils.getForgotPasswordUrl(PriraLor.getConfig()));
            }
        });

        signUpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreen(NetworkUtils.getSignupUrl(PriraLor.getConfig()));
            }
        });

        return view;
    }

    private void showLoginDetails() {
        containerLoginDetails.setVisibility(View.VISIBLE);
        containerLoginPrefilled.setVisibility(View.GONE);
    }

    private void showPrefilledDetails() {
        containerLoginPrefilled.setVisibility(View.VISIBLE);
        containerLoginDetails.setVisibility(View.GONE);
    }

    /**
     * The prompt template is filled with the phone number and the suffix text. The first match of
     * the phone is then made bold, and the first match of the suffix becomes a link.
     * prefilledPhone must be non-null here, which the caller's non-empty check ensures.
     */
    private void setupPrefilledText() {
        String login = getString(R.string.prompt_login_prefilled_suffix);
        String textToFormat = String.format(getString(R.string.prompt_login_prefilled), prefilledPhone, login);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(textToFormat);

        ForegroundColorSpan span = TextSpans.createBoldSpan(ContextCompat.getColor(getContext(),
                R.color.priralor_textColorBlack));
        spannableString.setSpan(span,
                textToFormat.indexOf(prefilledPhone),
                textToFormat.indexOf(prefilledPhone) + prefilledPhone.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = TextSpans.createLinkSpan(getContext(), new TextSpans.ClickListener() {
            @Override
            public void onClick() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                showLoginDetails();
            }
        });

        spannableString.setSpan(clickableSpan,
                textToFormat.indexOf(login),
                textToFormat.indexOf(login) + login.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (prefilledText != null) {
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            prefilledText.setMovementMethod(LinkMovementMethod.getInstance());
            prefilledText.setText(spannableString);
        }
    }

    /**
     * Cancelling first means a manual login cannot be followed by the countdown's own login.
     */
    private void login(String phone) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        String clientId = PriraLor.getConfig().getClientId();
        // isRecurrent is only true for PRE_APPROVED, yet only the PAYMENT branch passes it on, so
        // that call always receives false.
        boolean isRecurrent = type.equals(PriraLor.PaymentType.PRE_APPROVED);
        switch (type) {
            case PAYMENT:
                PaymentService paymentService = new PaymentService(getActivity(), this, true, true);
                paymentService.createPayment(phone, clientId, transactionId, amount, isRecurrent);
                break;

            // Pre-approved flows link the merchant account with just the phone and client id; no
            // transaction id or amount is needed.
            case PRE_APPROVED:
                PaymentRequest paymentRequest = new PaymentRequest(getActivity(), this, true, true);
                paymentRequest.linkMerchant(phone, clientId);
                break;
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        NetworkLogger.log("LoginFragment", "On Success response from Login");

        // Payment responses and merchant link responses both arrive here and are told apart by
        // their runtime type.
        if (response instanceof PaymentResponse) {
            PaymentResponse paymentResponse = (PaymentResponse) response;
            String status = paymentResponse.getStatus();

            PaymentData paymentData = paymentResponse.getData();
            // A status other than "success" does nothing: no session values are stored and the
            // screen stays put. Success with null data also stops here.
            if (status.equalsIgnoreCase("success")) {
                if (paymentData != null) {
                    MerchantDetails sellerDetails = paymentData.getSellerDetails();

                    SessionStore.setRequestId(StringUtils.normalize(paymentData.getRequestId()));
                    SessionStore.setMerchantName(StringUtils.normalize(sellerDetails.getMerchantName()));
                    SessionStore.setLogoUrl(StringUtils.normalize(sellerDetails.getLogoUrl()));
                    // The phone number is taken from the field, not from the prefilled value.
                    SessionStore.setPhoneNumber(StringUtils.normalize(phoneNumberInput.getText().toString().trim()));
                } else {
                    return;
                }

                // A detached fragment has no activity to read the params from or to navigate.
                if (getActivity() == null) {
                    return;
                }

                // PAYMENT goes to PaymentFragment with the amount, transaction type, currency
                // symbol, phone and transaction id. Every other type goes to
                // PreapprovedPaymentFragment with only the phone.
                BaseFragment fragmentToLoad;
                if (type.equals(PriraLor.PaymentType.PAYMENT)) {
                    Bundle paymentParams = ((PriraLorActivity) getActivity()).getPaymentParams();

                    Bundle bundle = new Bundle();
                    bundle.putString(PriraLor.ARG_AMOUNT, amount);
                    bundle.putString(PriraLorActivity.ARG_TRANSACTION_TYPE, paymentParams
                            .getString(PriraLorActivity.ARG_TRANSACTION_TYPE));
                    bundle.putString(PriraLorActivity.ARG_CURRENCY_SYMBOL, paymentParams
                            .getString(PriraLorActivity.ARG_CURRENCY_SYMBOL));

                    bundle.putString(PriraLor.ARG_PHONE_NUMBER, phoneNumberInput.getText().toString().trim());
                    bundle.putString(PriraLor.ARG_TRANSACTION_ID, transactionId);
                    fragmentToLoad = PaymentFragment.newInstance(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(PriraLor.ARG_PHONE_NUMBER, phoneNumberInput.getText().toString().trim());
                    fragmentToLoad = PreapprovedPaymentFragment.newInstance(bundle);
                }

                // The login screen is replaced without being added to the back stack, so Back does
                // not return to it. commitAllowingStateLoss lets the commit go ahead even after
                // the state has been saved.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_frame, fragmentToLoad,
                                fragmentToLoad.getClass().getName())
                        .commitAllowingStateLoss();
            }
        } else if (response instanceof MerchantLoginResponse) {
            MerchantLoginResponse linkMerchantResponse = (MerchantLoginResponse) response;
            // Unlike the payment branch, sellerDetails may be null here, and then the merchant
            // name and logo are not stored.
            if (linkMerchantResponse.status.equalsIgnoreCase("success")) {
                final PaymentDataPayload paymentDataPayload = linkMerchantResponse.data;
                if (paymentDataPayload == null) {
                    return;
                }

                SessionStore.setRequestId(StringUtils.normalize(paymentDataPayload.requestId));
                SessionStore.setPhoneNumber(StringUtils.normalize(phoneNumberInput.getText().toString().trim()));

                if (paymentDataPayload.sellerDetails != null) {
                    SessionStore.setMerchantName(StringUtils.normalize(paymentDataPayload.sellerDetails.getMerchantName()));
                    SessionStore.setLogoUrl(StringUtils.normalize(paymentDataPayload.sellerDetails.getLogoUrl()));
                }

                Bundle bundle = new Bundle();
                bundle.putString(PriraLor.ARG_PHONE_NUMBER, phoneNumberInput.getText().toString().trim());
                BaseFragment fragmentToLoad = PreapprovedPaymentFragment.newInstance(bundle);

                // The session values are stored even when the fragment is detached; only the
                // navigation is skipped.
                if (getActivity() != null) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.content_frame, fragmentToLoad,
                                    fragmentToLoad.getClass().getName())
                            .commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onError(ApiError error) {
        NetworkLogger.log("LoginFragment", "On failure response from Login");

        // Each branch below needs the activity for strings or dialogs, so a detached fragment
        // ignores the error.
        if (getActivity() == null) {
            return;
        }

        if (error instanceof NoConnectionError) {
            String message = error.getMessage();
            showAlert(getString(R.string.title_alert_internet_connectivity), message);
        } else if (error instanceof PaymentError) {
            String errorCode = error.getCode();
            // This error code alone gets a two-button dialog; its positive button opens the
            // sign-up page. Other payment errors get a plain login-failed alert.
            if (!StringUtils.isEmpty(errorCode) && errorCode.equalsIgnoreCase("E0012")) {
                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(R.string.title_alert_login_failed)
                            .setMessage(error.getMessage())
                            .setPositiveButton(getString(R.string.priralor_button_signup),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            showScreen(NetworkUtils.getSignupUrl(PriraLor.getConfig()));
                                        }
                                    })
                            .setNegativeButton(getString(R.string.priralor_button_not_now),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    }).create().show();
                }
            } else {
                showAlert(getString(R.string.title_alert_login_failed), error.getMessage());
            }
        } else if (error instanceof ErrorResult) {
            ErrorResult errorResult = (ErrorResult) error;
            showAlert(getString(R.string.title_alert_network_error), errorResult.getMessage());
        } else if (error instanceof MerchantLoginError) {
            // The title here is a literal rather than a string resource.
            showAlert("Account link error", error.getMessage());
        }
    }

    /**
     * Only checks that the trimmed text is non-empty; on success it clears the error and disables
     * error display on the layout.
     */
    private boolean validatePhoneNumber() {
        if (phoneNumberInput.getText().toString().trim().isEmpty()) {
            phoneNumberLayout.setError(getString(R.string.missing_phone_number));
            return false;
        } else {
            phoneNumberLayout.setError(null);
            phoneNumberLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Tied to one view; the id check lets it act only when attached to the phone number field.
     */
    class PhoneNumberWatcher implements TextWatcher {
        private View view;

        public PhoneNumberWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (view.getId() == R.id.phone_number) {
                validatePhoneNumber();
            }
        }
    }

    /**
     * Alerts go through AlertDialogFragment on this fragment's manager and are skipped when there
     * is no activity.
     */
    private void showAlert(String title, String message) {
        if (getActivity() != null) {
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(title, message);
            alertDialogFragment.show(getFragmentManager());
        }
    }
}
