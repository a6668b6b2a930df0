/*
 * Authenticated POST that validates a purchase. Success is bound to PurchaseValidateResponse and
 * failure to PurchaseValidateError.
 */
package unnamed;

public class PurchaseValidateRequest extends AuthenticatedRequest<PurchaseValidateResponse, PurchaseValidateError> {

    public PurchaseValidateRequest(String url) {
        super(url);
    }

    @Override
    public Class<PurchaseValidateResponse> getResponseClass() {
        return PurchaseValidateResponse.class;
    }

    @Override
    public Class<PurchaseValidateError> getErrorClass() {
        return PurchaseValidateError.class;
    }

}
