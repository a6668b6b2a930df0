/*
 * Error body for the purchase token call, with code and message read from JSON fields of the same
 * names.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PurchaseTokenError implements ApiError {

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
