/*
 * Drives the SDK's login, payment and pre-approved flows end to end under Robolectric, against a
 * local HTTP API whose base url use() puts in the system property priralor.sandbox.url. Each test
 * opens PriraLorActivity through Merchant, types into and clicks the SDK's own views, then polls
 * with await, which idles the main looper while network answers arrive from other threads.
 * Finished flows are read back as the Parcelable under PriraLor.EXTRA_RESULT, and alerts are found
 * as the fragment tagged with AlertDialogFragment's class name. Several tests recreate the
 * activity while a request is still pending, to check that the late answer reaches the new
 * instance. answering swaps in a bare HttpServer with canned bodies to test answers that are not
 * valid JSON, and tearDown stops every server and clears the property.
 */
package com.priralor.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.priralor.android.activities.PriraLorActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.PriraLorApiStandIn;
import unnamed.AlertDialogFragment;
import unnamed.ApiError;
import unnamed.ApiResponse;
import unnamed.ErrorResult;
import unnamed.LoginFragment;
import unnamed.PaymentFragment;
import unnamed.PaymentRequest;
import unnamed.PreapprovedPaymentFragment;
import unnamed.ResponseCallback;
import unnamed.SessionStore;
import unnamed.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the PriraLor API, against its stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ApiFlowTest {
    /**
     * Local form, 11 digits starting with 0; "+234 803 123 4567" reduces to this once spaces go
     * and +234 becomes 0, the same rule as StringUtils.formatPhoneNumber.
     */
    private static final String PHONE = "08031234567";
    private static final String PIN = "2468";

    /**
     * Replaced through use(), which also repoints the system property;
     * paidPaymentSucceedsFromTheKeyboardsDone swaps in a subclass here.
     */
    private PriraLorApiStandIn api;
    private PriraLorActivity activity;
    /**
     * Servers started by answering, kept so tearDown can stop them.
     */
    private final List<HttpServer> servers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The API knows one account, PHONE with PIN, and the same client id and secret that
        // Merchant.initialize passes below; "Demo Shop" is the merchant name the screens display.
        use(new PriraLorApiStandIn(0, "client", "secret", "Demo Shop", Collections.singletonMap(PHONE, PIN)));
        SessionStore.clearSession();
        Merchant.initialize("client", "secret");
    }

    private void use(PriraLorApiStandIn standIn) {
        api = standIn;
        // Set before Merchant.initialize so the SDK is pointed at this API from the start.
        System.setProperty("priralor.sandbox.url", api.baseUrl());
    }

    @After
    public void tearDown() {
        api.stop();
        // Stop with no delay; a test that called answering several times leaves several servers
        // here.
        servers.forEach(server -> server.stop(0));
        System.clearProperty("priralor.sandbox.url");
    }

    @Test
    public void loginByPhoneOpensThePaymentScreen() {
        activity = Merchant.startPayment(Merchant.paymentParams("2500", "tx-1")).get();

        // Clicking with an empty phone field shows the field error and leaves the login screen in
        // place.
        click(R.id.login_button);
        assertEquals("Enter your phone number", ((TextInputLayout) view(R.id.phone_number_layout)).getError().toString());
        assertTrue(Merchant.screen(activity) instanceof LoginFragment);

        login(PHONE);
        await(() -> Merchant.screen(activity) instanceof PaymentFragment);
        assertEquals("\u20a62,500", text(R.id.textview_amount));
        assertEquals("Demo Shop", text(R.id.textview_merchant_name));
        assertEquals(PHONE, text(R.id.textview_user_phone));
    }

    @Test
    public void prefilledPhoneLogsInWhenTheCountdownEnds() {
        activity = Merchant.startPayment(prefilled("+234 803 123 4567")).get();
        assertEquals(View.VISIBLE, view(R.id.container_login_prefilled).getVisibility());

        // Advances the main looper 15 seconds so the prefilled countdown runs out and login starts
        // without a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        await(() -> Merchant.screen(activity) instanceof PaymentFragment);
        assertEquals(PHONE, text(R.id.textview_user_phone));
    }

    @Test
    public void prefilledTextLinkStopsTheCountdown() {
        activity = Merchant.startPayment(prefilled(PHONE)).get();
        Spanned prompt = (Spanned) ((TextView) view(R.id.textview_login_prefilled)).getText();
        assertTrue(prompt.toString().contains(PHONE));

        // Clicks the first clickable span in the prompt, then advances 20 seconds, past the time
        // that triggered login above, to show the countdown is really stopped.
        prompt.getSpans(0, prompt.length(), ClickableSpan.class)[0].onClick(view(R.id.textview_login_prefilled));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));

        assertEquals(View.VISIBLE, view(R.id.container_login_details).getVisibility());
        assertEquals(View.GONE, view(R.id.container_login_prefilled).getVisibility());
        // A null code means the API was never asked to log in PHONE.
        assertNull(api.lastCode(PHONE));
    }

    @Test
    public void pinAndCodeCompleteThePayment() {
        openPaymentScreen();

        // The first click has no PIN, the second has a PIN but no code; the code error sits on the
        // EditText itself, not on a TextInputLayout.
        click(R.id.button_continue);
        assertEquals("Enter your PIN", ((TextInputLayout) view(R.id.text_input_layout_pin)).getError().toString());
        type(R.id.edit_pin, PIN);
        click(R.id.button_continue);
        assertEquals("Enter the one-time code", ((EditText) view(R.id.edittext_verification_code)).getError().toString());

        // lastCode gives the code the API issued for PHONE at login.
        type(R.id.edittext_verification_code, api.lastCode(PHONE));
        click(R.id.button_continue);

        PaymentResult result = awaitResult();
        assertEquals("tx-5", result.getTransactionId());
        assertEquals(api.lastIssued(), result.getPaymentReference());
        // The API's default status is "failed", so the result is not successful, yet awaitResult
        // still requires RESULT_OK.
        assertEquals("failed", result.getPaymentStatus());
        assertFalse(result.isSuccessful());
    }

    @Test
    public void recreationKeepsTheParamsAndThePaymentScreenWithItsPinError() {
        ActivityController<PriraLorActivity> controller = openPaymentScreen();
        click(R.id.button_continue);

        // Recreated with the PIN error showing; the idle lets the restored fragment settle before
        // it is checked.
        controller.recreate();
        Merchant.idle();
        activity = controller.get();

        assertTrue(Merchant.screen(activity) instanceof PaymentFragment);
        assertEquals("\u20a675.5", text(R.id.textview_amount));
        TextInputLayout pinLayout = (TextInputLayout) view(R.id.text_input_layout_pin);
        assertEquals("Enter your PIN", pinLayout.getError().toString());
        // The params bundle survives recreation, and with no type given the flow counts as
        // PaymentType.PAYMENT.
        assertEquals("tx-5", activity.getPaymentParams().getString(PriraLor.ARG_TRANSACTION_ID));
        assertEquals(PriraLor.PaymentType.PAYMENT, activity.getPaymentParams().getSerializable(PriraLor.ARG_TYPE));
        // The restored PIN error flag keeps checking the PIN on each edit.
        type(R.id.edit_pin, PIN);
        assertNull(pinLayout.getError());
    }

    @Test
    public void aLoginAnswerThatComesAfterRecreationLeavesTheNewLoginScreen() {
        // performClick without idle, so the login answer is still pending when the activity is
        // recreated.
        ActivityController<PriraLorActivity> controller = Merchant.startPayment(Merchant.paymentParams("10", "tx"));
        activity = controller.get();
        type(R.id.phone_number, PHONE);
        view(R.id.login_button).performClick();

        controller.recreate();
        activity = controller.get();

        // A request id appears in SessionStore once the login answer has come in; the idle then
        // processes it on the new instance.
        await(() -> SessionStore.getRequestId() != null);
        Merchant.idle();
        assertTrue(Merchant.screen(activity) instanceof LoginFragment);
    }

    @Test
    public void aResendAnswerThatComesAfterRecreationKeepsItsNewRequest() {
        resendAcrossRecreation(openPaymentScreen());

        click(R.id.button_continue);
        // The reference matches the last id the API issued, that is, the one from the resend made
        // before recreation.
        assertEquals(api.lastIssued(), this.<PaymentResult>awaitResult().getPaymentReference());
    }

    @Test
    public void paidPaymentSucceedsFromTheKeyboardsDone() throws Exception {
        api.stop();
        // Same account as setUp, but the API now reports "success" for payments.
        use(new PriraLorApiStandIn(0, "client", "secret", "Demo Shop", Collections.singletonMap(PHONE, PIN)) {
            @Override
            protected String paymentStatus() {
                return "success";
            }
        });
        openPaymentScreen();
        type(R.id.edit_pin, PIN);
        // No button click here; the keyboard's Done action on the code field must submit on its
        // own.
        type(R.id.edittext_verification_code, api.lastCode(PHONE));

        ((EditText) view(R.id.edittext_verification_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        PaymentResult result = awaitResult();
        assertEquals("success", result.getPaymentStatus());
        assertTrue(result.isSuccessful());
    }

    @Test
    public void resendSendsANewCodeThatTheNextValidateUses() {
        openPaymentScreen();

        // Resend shows an alert whose message names the phone number.
        click(R.id.textview_resend_verification);

        assertEquals("Code sent", awaitAlert(R.id.dialog_title));
        assertEquals("A new one-time code has been sent to " + PHONE + ".", alertText(R.id.alertMessage));
        type(R.id.edit_pin, PIN);
        type(R.id.edittext_verification_code, api.lastCode(PHONE));
        click(R.id.button_continue);
        assertEquals(api.lastIssued(), this.<PaymentResult>awaitResult().getPaymentReference());
    }

    @Test
    public void resendThatCannotReachTheApiSaysSo() {
        openPaymentScreen();
        // Stopping the API after login makes the resend fail with a "Code not sent" alert.
        api.stop();

        click(R.id.textview_resend_verification);

        assertEquals("Code not sent", awaitAlert(R.id.dialog_title));
    }

    @Test
    public void preApprovedPaymentReturnsTheAuthorizationToken() {
        // The pre-approved screen needs a resend first to get a code, and accepting returns an
        // AuthorizationResult whose token is the last id the API issued.
        openPreApprovedScreen();
        assertTrue(text(R.id.text_view_authorization_instruction).startsWith("Demo Shop asks"));

        click(R.id.textview_resend_verification);
        assertEquals("Code sent", awaitAlert(R.id.dialog_title));
        type(R.id.edit_pin, PIN);
        type(R.id.edittext_verification_code, api.lastCode(PHONE));
        click(R.id.button_accept);

        AuthorizationResult result = awaitResult();
        assertEquals(api.lastIssued(), result.getToken());
    }

    @Test
    public void aPreApprovedResendAnswerThatComesAfterRecreationKeepsItsNewRequest() {
        resendAcrossRecreation(openPreApprovedScreen());

        click(R.id.button_accept);
        AuthorizationResult result = awaitResult();
        assertEquals(api.lastIssued(), result.getToken());
    }

    @Test
    public void noConnectivityIsReported() {
        activity = Merchant.startPayment(Merchant.paymentParams("10", "tx")).get();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, login must stop at the connectivity alert.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        login(PHONE);

        assertEquals("No connectivity", awaitAlert(R.id.dialog_title));
        assertEquals("No internet connectivity", alertText(R.id.alertMessage));
    }

    @Test
    public void unknownPhoneOffersSignUp() {
        activity = Merchant.startPayment(Merchant.paymentParams("10", "tx")).get();

        // A number the API does not know brings up an AlertDialog; its positive button opens
        // sign-up with the client id as ref.
        login("08000000000");

        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not now", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Merchant.idle();
        assertTrue(Merchant.screen(activity) instanceof WebViewFragment);
        assertEquals("https://www.priralor.com/signup?ref=client",
                shadowOf((WebView) view(R.id.priralor_webview)).getLastLoadedUrl());
    }

    @Test
    public void wrongPinIsAPaymentError() {
        openPaymentScreen();
        // Only the PIN is wrong; the payment error alert shows and the activity does not finish.
        type(R.id.edit_pin, "0000");
        type(R.id.edittext_verification_code, api.lastCode(PHONE));

        click(R.id.button_continue);

        assertEquals("Payment error", awaitAlert(R.id.dialog_title));
        assertEquals("The PIN is wrong", alertText(R.id.alertMessage));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongSecretGetsNoAccessToken() {
        // Reinitializing replaces setUp's config, so the token request uses a secret the API
        // refuses.
        Merchant.initialize("client", "not-the-secret");
        activity = Merchant.startPayment(Merchant.paymentParams("10", "tx")).get();

        login(PHONE);

        assertEquals("Network error", awaitAlert(R.id.dialog_title));
        assertEquals(activity.getString(R.string.cannot_get_access_token), alertText(R.id.alertMessage));
    }

    @Test
    public void answersThatAreNoTokenFailTheTokenFetch() throws IOException {
        String code = "{\"status\":\"success\",\"data\":{\"code\":\"c1\"}}";
        // Each pair is the /authorize body and the /token body: an HTML page, nothing at all, or a
        // valid code followed by an empty JSON object; each gets a fresh server.
        String[][] cases = {{"<html>Bad gateway</html>", ""}, {"", ""}, {code, "{}"}};
        for (String[] bodies : cases) {
            Map<String, String> answers = new HashMap<>();
            answers.put("/authorize", bodies[0]);
            answers.put("/token", bodies[1]);
            answering(answers);

            // Each case must end in the access token error rather than a success.
            ApiError error = failure(request -> request.requestToken("r1"));

            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_get_access_token), error.getMessage());
        }
    }

    @Test
    public void successAnswersThatAreNotJsonAreErrorsOnTheMainThread() throws IOException {
        // An access token is stored first; only the two /v3 paths below get a non-empty body.
        SessionStore.setAccessToken("token");
        Map<String, String> answers = new HashMap<>();
        answers.put("/v3/purchase/r1/token", "<html>Bad gateway</html>");
        answers.put("/v3/purchase/validate", "<html>Bad gateway</html>");
        answering(answers);

        // A 200 answer that is not JSON still reaches onError, as an ErrorResult.
        assertTrue(failure(request -> request.requestToken("r1")) instanceof ErrorResult);
        assertTrue(failure(request -> request.validatePurchase("123456", "r1", PIN)) instanceof ErrorResult);
    }

    /** Points the SDK at a server on this machine that answers each path with status 200 and its body. */
    private void answering(Map<String, String> answers) throws IOException {
        // Loopback only; port 0 makes the system pick a free port, and backlog 0 takes the
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Any path not in the map is answered with an empty body.
            byte[] bytes = answers.getOrDefault(exchange.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
            // Length -1 tells HttpServer that the response has no body, which is how an empty
            // answer is sent.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        servers.add(server);
        // Overwrites the property use() set, so later requests go to this server until tearDown
        // clears it.
        System.setProperty("priralor.sandbox.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Sends one request as the screens do and gives the error that reached its callback on the main thread. */
    private static ApiError failure(Consumer<PaymentRequest> send) {
        // The callback can only hand values out through holders, since the lambda captures must be
        // effectively final.
        AtomicReference<ApiError> error = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        send.accept(new PaymentRequest(RuntimeEnvironment.getApplication(), new ResponseCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                fail("succeeded");
            }

            @Override
            public void onError(ApiError apiError) {
                thread.set(Thread.currentThread());
                error.set(apiError);
            }
        }, false, false));
        await(() -> error.get() != null);
        // The error must be delivered on the main looper's thread, not on the network thread.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        return error.get();
    }

    private static Bundle prefilled(String phone) {
        Bundle params = Merchant.paymentParams("2500", "tx-4");
        // Adds the phone under ARG_PHONE_NUMBER to params for "2500" and "tx-4".
        params.putString(PriraLor.ARG_PHONE_NUMBER, phone);
        return params;
    }

    private ActivityController<PriraLorActivity> openPaymentScreen() {
        ActivityController<PriraLorActivity> controller = Merchant.startPayment(Merchant.paymentParams("75.5", "tx-5"));
        activity = controller.get();
        login(PHONE);
        await(() -> Merchant.screen(activity) instanceof PaymentFragment);
        return controller;
    }

    private ActivityController<PriraLorActivity> openPreApprovedScreen() {
        // Starts the pre-approved flow from a bare merchant activity and opens what it requested.
        Activity merchant = Merchant.activity();
        PriraLor.startPreApprovedPayment(merchant, Merchant.REQUEST_CODE);
        ActivityController<PriraLorActivity> controller = Merchant.open(merchant);
        activity = controller.get();
        login(PHONE);
        await(() -> Merchant.screen(activity) instanceof PreapprovedPaymentFragment);
        return controller;
    }

    /** Asks for a new code, recreates the activity before the answer comes, then fills in the PIN and the new code. */
    private void resendAcrossRecreation(ActivityController<PriraLorActivity> controller) {
        // Remembered so the wait below can tell when the resend's new request id has replaced it.
        String firstRequest = SessionStore.getRequestId();
        view(R.id.textview_resend_verification).performClick();

        // Recreated before the main looper runs, so the resend answer arrives after recreation.
        controller.recreate();
        activity = controller.get();

        await(() -> !firstRequest.equals(SessionStore.getRequestId()));
        type(R.id.edit_pin, PIN);
        type(R.id.edittext_verification_code, api.lastCode(PHONE));
    }

    private void login(String phone) {
        type(R.id.phone_number, phone);
        click(R.id.login_button);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets text without idling; any follow-up work runs on the next click or await.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /**
     * Idles after the click so posted work and fragment changes are done before the caller checks.
     */
    private void click(int id) {
        view(id).performClick();
        Merchant.idle();
    }

    private <T extends Parcelable> T awaitResult() {
        await(activity::isFinishing);
        // Every flow that reaches here must finish with RESULT_OK, whatever the payment status.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra(PriraLor.EXTRA_RESULT);
    }

    private DialogFragment alert() {
        // The alert is found by its fragment tag, which is AlertDialogFragment's class name.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.class.getName());
    }

    /** Waits for the SDK's alert and gives the text of one of its views. */
    private String awaitAlert(int id) {
        // Waits until the alert has a view, since the dialog fragment is added before its view
        // exists.
        await(() -> alert() != null && alert().getView() != null);
        return alertText(id);
    }

    private String alertText(int id) {
        return ((TextView) alert().getView().findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds; OkHttp and AsyncTask answer from other threads. */
    private static void await(BooleanSupplier condition) {
        // Gives up after ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Merchant.idle();
            try {
                // Sleeps 10 ms between idles so network threads can post their answers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
