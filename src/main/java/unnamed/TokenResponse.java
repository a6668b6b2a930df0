/*
 * Token reply whose data field is read as a plain string.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TokenResponse implements ApiResponse {
    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
