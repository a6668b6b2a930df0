/*
 * POST request that creates a payment. Every instance sends source=android_sdk, plus any
 * reference, amount and link flag that are set, and replies are parsed as PaymentResponse or
 * PaymentError.
 */
package unnamed;

public class CreatePaymentRequest extends ApiRequest<PaymentResponse, PaymentError> {

	public CreatePaymentRequest(String url) {
		super(url);
		addPostParam("source", "android_sdk");
	}

	public void setPaymentReference (String invoiceNo){
		addPostParam("payment_reference", invoiceNo);
	}

	public void setAmount (String amount){
		addPostParam("amount", amount);
	}

	public void setLinkAccount(boolean mergeAccount) {
		// The flag is sent as text: true becomes "1" and false becomes "0".
		addPostParam("link_account", String.valueOf(mergeAccount ? 1 : 0));
	}

	@Override
	public Class<PaymentResponse> getResponseClass() {
		return PaymentResponse.class;
	}

	@Override
	public Class<PaymentError> getErrorClass() {
		return PaymentError.class;
	}

	@Override
	public String getTag() {
		return CreatePaymentRequest.class.toString();
	}

	@Override
	public long getTimeoutSeconds() {
		return 60;
	}
}
