/*
 * Builds API requests on the base URL and runs each one through BaseRequest.execute, so the
 * progress dialog and the callback forwarding apply to all of them. linkMerchant and requestToken
 * put their arguments into the URL path; validatePurchase sends its values as fields of a
 * TokenRequest.
 */
package unnamed;

import android.content.Context;

public class PaymentRequest extends BaseRequest {

    public PaymentRequest(Context context, ResponseCallback callback, boolean showProgress, boolean cancelable) {
        super(context, callback, showProgress, cancelable);
    }

    public PaymentRequest(Context context, ResponseCallback callback, String title, String message, boolean cancelable) {
        super(context,callback, title, message, cancelable);
    }

    public void linkMerchant(String loginParam, String merchantId) {
        // loginParam and merchantId go into the path unencoded, so any character that is special in
        // a URL changes the request path.
        String url = ApiUrls.getApiBaseUrl() + "v3/user/" + loginParam + "/merchant" + "/" + merchantId + "/link";
        MerchantLoginRequest request = new MerchantLoginRequest(url);
        request.setLoginParam(loginParam);
        request.setMerchantId(merchantId);

        execute(request);
    }

    public void validatePurchase(String token, String requestId, String pin) {
        // If token, requestId or pin is empty, nothing is sent: no dialog appears and the callback
        // is never called.
        if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(requestId) && !StringUtils.isEmpty(pin)) {
            String url = ApiUrls.getApiBaseUrl() + "v3/purchase/validate";
            TokenRequest request = new TokenRequest(url);
            request.setToken(token);
            request.setRequestId(requestId);
            request.setPassword(pin);

            execute(request);
        }
    }

    public void requestToken(String requestId) {
        // A null requestId becomes the text "null" in the path.
        String url = ApiUrls.getApiBaseUrl() + "v3/purchase/" + requestId + "/token";
        // The request carries only its URL; the request id is taken from the path.
        PurchaseTokenRequest request = new PurchaseTokenRequest(url);
        execute(request);
    }
}
