/*
 * Merchant info mapped by Gson: the name from merchant_name and the logo URL from logo_url,
 * read-only after parsing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class MerchantDetails {

    @SerializedName("merchant_name")
    private String merchantName;

    @SerializedName("logo_url")
    private String logoUrl;

    public String getMerchantName() {
        return merchantName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
