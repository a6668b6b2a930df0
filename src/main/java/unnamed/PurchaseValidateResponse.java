/*
 * Purchase validation reply: a status string and the TransactionData under data that carries the
 * transaction reference.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class PurchaseValidateResponse implements ApiResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("data")
    private TransactionData data;

    public String getStatus() {
        return status;
    }

    public TransactionData getData(){
        return data;
    }
}
