/*
 * Gson data holder mapping the JSON "access_token" field to accessToken.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AccessTokenData {
    @SerializedName("access_token")
    public String accessToken;
}
