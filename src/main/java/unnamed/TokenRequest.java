/*
 * Authenticated POST whose reply is bound to TokenResponse and whose failures are parsed as
 * TokenError.
 */
package unnamed;

public class TokenRequest extends AuthenticatedRequest<TokenResponse, TokenError> {

    public TokenRequest(String url) {
        super(url);
    }

    @Override
    public Class<TokenResponse> getResponseClass() {
        return TokenResponse.class;
    }

    @Override
    public Class<TokenError> getErrorClass() {
        return TokenError.class;
    }

}
