/*
 * Error body for purchase validation, carrying the message and code from JSON fields of the same
 * names.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PurchaseValidateError implements ApiError {

    @SerializedName("message")
    private String message;

    @SerializedName("code")
    private String code;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
