/*
 * Builds the create-payment request from its arguments and sends it through BaseRequest's execute.
 */
package unnamed;

import android.content.Context;

public class PaymentService extends BaseRequest {

	public PaymentService(Context context, ResponseCallback callback, boolean dialog, boolean cancelable) {
		super(context, callback, dialog, cancelable);
	}

	public void createPayment(String userId, String appId, String invoice, String amount, boolean mergeAccount){

		// User and app ids go into the path unescaped. For example, user 7 and app 9 give
		// v3/purchase/user/7/merchant/9/pay after the API base.
		String url = ApiUrls.getApiBaseUrl() + "v3/purchase/user/" + userId + "/merchant" +  "/" + appId + "/pay";
		CreatePaymentRequest request = new CreatePaymentRequest(url);
		request.setPaymentReference(invoice);
		request.setAmount(amount);
		request.setLinkAccount(mergeAccount);
		execute(request);
	}

}
