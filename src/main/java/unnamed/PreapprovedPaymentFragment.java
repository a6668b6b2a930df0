/*
 * Screen where the user authorizes preapproved payments by entering a verification code and a PIN.
 * Both validation and resend go through PaymentRequest with this fragment as the callback, so
 * onSuccess tells them apart by response type. A TokenResponse becomes an AuthorizationResult
 * returned to the host activity, which then finishes. A PurchaseTokenResponse stores the new
 * request id and reports the resend outcome. The arguments bundle, or its saved copy, carries the
 * phone number and the PIN-error flag, and SessionStore supplies the request id, merchant name and
 * logo URL.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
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
import com.priralor.android.AuthorizationResult;
import com.priralor.android.PriraLor;
import com.priralor.android.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class PreapprovedPaymentFragment extends BaseFragment implements ResponseCallback {
    private TextInputLayout pinLayout, codeLayout;
    private Button acceptButton;
    private ImageView merchantLogoView;
    private TextView instructionView;
    private TextView termsView;

    private TextView forgotPinView;
    private EditText pinEdit, codeEdit;
    private TextView resendView, autoApproveView, agreeView;
    private CheckBox passwordVisibilityCheckBox;
    private Bundle arguments;

    String phoneNumber;
    /**
     * Set by validatePin and saved under "arg_pin_error" so live PIN checking continues after the
     * fragment is recreated.
     */
    boolean pinError;

    public static PreapprovedPaymentFragment newInstance(Bundle args) {
        PreapprovedPaymentFragment fragment = new PreapprovedPaymentFragment();
        if (args == null) {
            // A null bundle is replaced with an empty one, but onCreate still throws, because the
            // phone number key is required.
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            arguments = getArguments();
        } else {
            // On recreation the bundle saved by onSaveInstanceState is used; it is null if "args"
            // was not saved.
            arguments = savedInstanceState.getBundle("args");
        }
        if (arguments == null) {
            throw new IllegalArgumentException("PaymentFragment must contain argument");
        }
        if (!arguments.containsKey(PriraLor.ARG_PHONE_NUMBER)) {
            throw new IllegalArgumentException("PaymentFragment arguments must contain PriraLor.ARG_PHONE_NUMBER");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preapproved_payment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneNumber = arguments.getString(PriraLor.ARG_PHONE_NUMBER);
        // The flag defaults to false when the key is absent.
        pinError = arguments.getBoolean("arg_pin_error");
        // Casts the host to AppCompatActivity, so any other host type throws here.
        setupActionBar();
        bindViews(view);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag goes into the arguments bundle itself, which is then saved whole under "args".
        arguments.putBoolean("arg_pin_error", pinError);
        outState.putBundle("args", arguments);
        super.onSaveInstanceState(outState);
    }

    private void bindViews(View view) {
        // Find view
        merchantLogoView = (ImageView) view.findViewById(R.id.image_view_merchant_logo);
        instructionView = (TextView) view.findViewById(R.id.text_view_authorization_instruction);
        termsView = (TextView) view.findViewById(R.id.text_view_terms_and_conditions);
        codeLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout_code);
        pinLayout = (TextInputLayout) view.findViewById(R.id.text_input_layout_pin);
        codeEdit = (EditText) view.findViewById(R.id.edittext_verification_code);
        pinEdit = (EditText) view.findViewById(R.id.edit_pin);
        acceptButton = (Button) view.findViewById(R.id.button_accept);
        passwordVisibilityCheckBox = (CheckBox) view.findViewById(R.id.checkbox_password_visibility);
        resendView = (TextView) view.findViewById(R.id.textview_resend_verification);
        agreeView = (TextView) view.findViewById(R.id.text_view_agree);
        autoApproveView = (TextView) view.findViewById(R.id.text_view_approve_payment_automatically);
        forgotPinView = (TextView) view.findViewById(R.id.textview_forgot_pin);

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        forgotPinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScreen(NetworkUtils.getForgotPasswordUrl(PriraLor.getConfig()));
            }
        });

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String requestId = SessionStore.getRequestId();
                // The dialog is cancelable here. The result comes back to this fragment's
                // onSuccess as a PurchaseTokenResponse, or to onError.
                new PaymentRequest(getActivity(),PreapprovedPaymentFragment.this, getString(R.string.text_resend_otp),getString(R.string.text_resend_otp_message), true).requestToken(requestId);
            }
        });

        // Re-checks the PIN on each edit only after a failed check.
        pinEdit.addTextChangedListener(pinWatcher);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    submitAuthorization();
                }
            }
        });

        passwordVisibilityCheckBox.setOnCheckedChangeListener(null);
        // The PIN starts masked, whatever state the checkbox is in.
        pinEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordVisibilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checked shows the PIN as plain text, unchecked masks it; the next line keeps the
                // cursor at the end.
                pinEdit.setTransformationMethod(b ? null : new PasswordTransformationMethod());
                pinEdit.setSelection(pinEdit.getText().toString().length());
            }
        });

        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
                // Ignores every event except ACTION_DOWN, so one Enter press submits once.
                if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // A null keyEvent, as the soft keyboard sends, counts as a submit whatever the
                // action code.
                if (actionCode == EditorInfo.IME_ACTION_DONE ||
                        keyEvent == null ||
                        keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (validateForm()) {
                        submitAuthorization();
                        return true;
                    }
                }
                return false;
            }
        });

        // The text is filled with SessionStore.getMerchantName() and then read as HTML markup.
        String instructionText = String.format(getString(R.string.text_authorization_instruction), SessionStore.getMerchantName());
        instructionView.setText(Html.fromHtml(instructionText));
        // These strings are also parsed as HTML markup before display.
        agreeView.setText(Html.fromHtml(getString(R.string.text_agree_to_priralor)));
        autoApproveView.setText(Html.fromHtml(getString(R.string.title_automatically_approve_payments)));

        // The logo is loaded only when a URL is present; the view's visibility is left as set in
        // the layout.
        if (!StringUtils.isEmpty(SessionStore.getLogoUrl())) {
            Glide.with(getContext()).load(SessionStore.getLogoUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(merchantLogoView);
        }
    }

    /**
     * Setup actionbar
     */
    private void setupActionBar() {
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.title_payment_fragment);
        }
    }

    /**
     * Validate form
     */
    private boolean validateForm() {
        // The && stops early, so with both fields empty only the PIN error appears.
        return validatePin() && validateCode();
    }

    /**
     * Validate Verification Code
     */
    private boolean validateCode() {
        // Whitespace-only input counts as empty after trim.
        if (StringUtils.isNotEmpty(codeEdit.getText().toString().trim())) {
            codeEdit.setError(null);
            return true;
        } else {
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
            pinError = false;
            return true;
        } else {
            pinLayout.setErrorEnabled(true);
            pinLayout.setError(getString(R.string.error_invalid_pin));
            pinError = true;
            return false;
        }
    }

    private TextWatcher pinWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-checks only while a PIN error is shown, so the error clears as soon as a
            // non-blank PIN is typed.
            if (pinError) {
                validatePin();
            }
        }
    };

    private void submitAuthorization() {
        hideKeyboard();

        // No nullToEmpty is applied here. If any of the three values is empty, validatePurchase
        // sends nothing and no dialog or callback follows.
        String token = codeEdit.getText().toString().trim();
        String requestId = SessionStore.getRequestId();
        String password = pinEdit.getText().toString().trim();

        // Shows the progress dialog, not cancelable, with no title or message, so both are empty
        // strings.
        new PaymentRequest(getContext(),this,true, false).validatePurchase(token, requestId, password);
    }

    @Override
    public void onError(ApiError error) {
        if (getActivity() != null) {
            // Skipped once detached, since getString needs a host.
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(getString(R.string.text_general_error), error.getMessage());
            alertDialogFragment.show(getFragmentManager(), alertDialogFragment.getClass().getName());
        }
    }

    @Override
    public void onSuccess(ApiResponse response) {
        if (response instanceof TokenResponse) {
            TokenResponse tokenResponse = (TokenResponse) response;
            AuthorizationResult result = new AuthorizationResult();
            // The token is taken from the response data and returned to the caller.
            result.setToken(tokenResponse.getData());

            Intent intent = new Intent();
            intent.putExtra(PriraLor.EXTRA_RESULT, result);

            // The session is cleared before the activity check, so it is cleared even when the
            // fragment is detached.
            SessionStore.clearSession();

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else if (response instanceof PurchaseTokenResponse) {
            // The new request id is stored before the status and attachment checks, so it is kept
            // whatever the status is.
            SessionStore.setRequestId(((PurchaseTokenResponse) response).getData().requestId);

            String status = ((PurchaseTokenResponse) response).getStatus();
            // A null status would throw here. Any status other than "success" or "failed" is
            // ignored without a message, and so is any status once the fragment is detached.
            if (getActivity() == null) {
                return;
            }
            if (status.equalsIgnoreCase("success")) {
                String message = String.format(getString(R.string.message_resend_verification_dialog), SessionStore.getPhoneNumber());
                showDialog(getString(R.string.title_resend_verification_dialog), message);
            } else if (status.equalsIgnoreCase("failed")) {
                showDialog(getString(R.string.title_resend_verification_dialog_failed), getString(R.string.message_resend_verification_dialog_failed));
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
