/*
 * Merchant login reply: a status string and a payment data payload.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class MerchantLoginResponse implements ApiResponse {
	@SerializedName("status") public String status;
	@SerializedName("data") public PaymentDataPayload data;
}
