/*
 * POST request for merchant login that carries login_param and merchant_id. Replies are parsed as
 * MerchantLoginResponse or MerchantLoginError.
 */
package unnamed;

public class MerchantLoginRequest extends ApiRequest<MerchantLoginResponse, MerchantLoginError> {

	public MerchantLoginRequest(String url) {
		super(url);
	}

	public void setLoginParam(String loginParam) {
		addPostParam("login_param", loginParam);
	}

	public void setMerchantId(String merchantId) {
		addPostParam("merchant_id", merchantId);
	}

	@Override
	public Class<MerchantLoginResponse> getResponseClass() {
		return MerchantLoginResponse.class;
	}

	@Override
	public Class<MerchantLoginError> getErrorClass() {
		return MerchantLoginError.class;
	}

	@Override
	public String getTag() {
		// The simple class name is the cancellation tag, so cancelling one merchant login cancels
		// every merchant login in flight.
		return MerchantLoginRequest.class.getSimpleName();
	}

	@Override
	public long getTimeoutSeconds() {
		return 60;
	}
}
