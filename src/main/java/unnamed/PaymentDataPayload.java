/*
 * Public-field form of the same request_id and seller_details payload.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PaymentDataPayload {
	@SerializedName("request_id") public String requestId;
	@SerializedName("seller_details") public MerchantDetails sellerDetails;
}
