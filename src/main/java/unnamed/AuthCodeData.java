/*
 * Gson data holder mapping the JSON "code" field, read through getCode.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AuthCodeData {
    @SerializedName("code")
    public String code;

    public String getCode() { return code; }

}
