package unnamed;

import android.content.Context;

public class PaymentRequest extends BaseRequest {

    public PaymentRequest(Context context, ResponseCallback callback, boolean showProgress, boolean cancelable) {
        super(context, callback, showProgress, cancelable);
    }

    public PaymentRequest(Context context, ResponseCallback callback, String title, String message, boolean cancelable) {
        super(context,callback, title, message, cancelable);
    }

    public void linkMerchant(String loginParam, String token) {
        // loginParam and token go into the path unencoded, so any character that is special in a
        // URL changes the request path.
        String url = ApiUrls.getApiBaseUrl() + "v3/user/" + loginParam + "/merchant" + "/" + token + "/link";
        MerchantLoginRequest request = new MerchantLoginRequest(url);
        request.setLoginParam(loginParam);
        request.setMerchantId(token);

        execute(request);
    }

    public void validatePurchase(String token, String merchantId, String pin) {
        // When any of the three values is empty, nothing is sent: no progress dialog appears and
        // no callback is ever called.
        if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(merchantId) && !StringUtils.isEmpty(pin)) {
            String url = ApiUrls.getApiBaseUrl() + "v3/purchase/validate";
            TokenRequest request = new TokenRequest(url);
            request.setToken(token);
            request.setRequestId(merchantId);
            request.setPassword(pin);

            execute(request);
        }
    }

    public void requestToken(String merchantId) {
        // A null merchantId becomes the text "null" in the path.
        String url = ApiUrls.getApiBaseUrl() + "v3/purchase/" + merchantId + "/token";
        PurchaseTokenRequest request = new PurchaseTokenRequest(url);
        execute(request);
    }
}
