/*
 * Holds the request id parsed from the request_id field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class RequestIdData {
	@SerializedName("request_id") public String requestId;
}
