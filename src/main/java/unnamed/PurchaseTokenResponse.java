/*
 * Purchase token reply: a status string and a RequestIdData holding the request id under data.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PurchaseTokenResponse implements ApiResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private RequestIdData data;

    public String getStatus() {
        return status;
    }

    public RequestIdData getData(){
        return data;
    }
}
