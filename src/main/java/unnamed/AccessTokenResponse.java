package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used as a data object
 */
public class AccessTokenResponse {
    /**
     * Gson maps "status" and "data"; data holds the access token.
     */
    @SerializedName("status")
    public String status;

    @SerializedName("data")
    public AccessTokenData data;
}
