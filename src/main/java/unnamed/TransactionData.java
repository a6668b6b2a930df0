/*
 * Transaction details holding the reference parsed from transaction_reference.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class TransactionData {

	@SerializedName("transaction_reference")
	private String transactionReference;

	public String getTransactionReference() {
		return transactionReference;
	}

}
