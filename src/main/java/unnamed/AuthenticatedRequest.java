/*
 * POST request base that adds token, request_id and password as post params. It tags calls with
 * the concrete class's full name and allows 60 seconds to read.
 */
package unnamed;

public abstract class AuthenticatedRequest<T, W> extends ApiRequest<T, W> {

    public AuthenticatedRequest(String url) {
        super(url);
    }

    public void setToken(String token) {
        addPostParam("token", token);
    }

    public void setRequestId(String requestId) {
        addPostParam("request_id", requestId);
    }

    public void setPassword(String password) {
        addPostParam("password", password);
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    @Override
    public long getTimeoutSeconds() {
        return 60;
    }

}
