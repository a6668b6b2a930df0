/*
 * Payment data parsed from request_id and seller_details, giving the request id and the merchant
 * details.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PaymentData {

	@SerializedName("request_id")
	private String requestId;

	@SerializedName("seller_details")
	private MerchantDetails sellerDetails;

	public String getRequestId() {
		return requestId;
	}

	public MerchantDetails getSellerDetails() {
		return sellerDetails;
	}
}
