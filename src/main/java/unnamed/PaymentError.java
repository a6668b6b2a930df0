/*
 * Error body for payment creation, holding the message and code read from JSON.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PaymentError implements ApiError {
	@SerializedName("message")
	private String message;

	@SerializedName("code")
	private String code;

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public String getCode() {
		return code;
	}
}
