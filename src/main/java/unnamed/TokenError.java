/*
 * Error body for the token request, holding message and code read from JSON fields of the same
 * names.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TokenError implements ApiError {

    public TokenError() {
    }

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
