package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Response holding a status and an auth code.
 */
public class CodeResponse {
    /**
     * Gson maps the "status" and "data" keys of the response into these fields.
     */
    @SerializedName("status")
    public String status;

    @SerializedName("data")
    public AuthCodeData data;

    public String getStatus() { return status; }

    public AuthCodeData getData() { return data; }
}
