/*
 * Starts the two purchase calls through BaseRequest. One fetches a purchase token for a request
 * id. The other validates a purchase with a token, request id and password.
 */
package unnamed;

import android.content.Context;

public class PurchaseService extends BaseRequest {

    public PurchaseService(Context context, ResponseCallback callback, String notifyTitle, String notifyBody, boolean cancelable) {
        super(context, callback, notifyTitle, notifyBody, cancelable);
    }

    public void validatePurchase(String token, String requestId, String password){
        // If any argument is null or empty, nothing is sent and no callback is made.
        if(StringUtils.isEmpty(token) || StringUtils.isEmpty(requestId) || StringUtils.isEmpty(password)){
            return;
        }

        String basePath = ApiUrls.getApiBaseUrl() + "v3/purchase/validate";
        PurchaseValidateRequest request = new PurchaseValidateRequest(basePath);
        request.setToken(token);
        request.setRequestId(requestId);
        request.setPassword(password);
        execute(request);
    }

    public void requestPurchaseToken(String requestId){
        if(StringUtils.isEmpty(requestId)){
            return;
        }

        // A GET whose path holds the request id, so id 42 gives v3/purchase/42/token after the API
        // base.
        String suffix = ApiUrls.getApiBaseUrl() + "v3/purchase/" + requestId + "/token";
        PurchaseTokenRequest purchaseTokenRequest = new PurchaseTokenRequest(suffix);
        execute(purchaseTokenRequest);
    }
}
