/*
 * GET query for a purchase token with no extra params. Replies are parsed as PurchaseTokenResponse
 * or PurchaseTokenError, it is tagged by its simple class name, and it allows 60 seconds to read.
 */
package unnamed;

public class PurchaseTokenRequest extends QueryRequest<PurchaseTokenResponse, PurchaseTokenError> {

    public PurchaseTokenRequest(String url) {
        super(url);
    }

    @Override
    public Class<PurchaseTokenResponse> getDataClass() {
        return PurchaseTokenResponse.class;
    }

    @Override
    public Class<PurchaseTokenError> getErrorClass() {
        return PurchaseTokenError.class;
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public long getTimeoutSeconds() {
        return 60;
    }
}
