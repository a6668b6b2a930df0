/*
 * Payment creation reply: a status string and the PaymentData found under data.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PaymentResponse implements ApiResponse {

	@SerializedName("status")
	private String status;

	@SerializedName("data")
	private PaymentData data;

	public String getStatus() {
		return status;
	}

	public PaymentData getData() {
		return data;
	}
}
