/*
 * Raw-typed ApiRequest for a given URL that declares no response or error class, tags itself with
 * its class name and reports a 60-second timeout.
 */
package unnamed;

public class ExpiringUserRequest extends ApiRequest {
    public ExpiringUserRequest(String url) {
        super(url);
    }

    @Override
    public Class getResponseClass() {
        return null;
    }

    @Override
    public Class getErrorClass() {
        return null;
    }

    @Override
    public String getTag() {
        return ExpiringUserRequest.class.getName();
    }

    @Override
    public long getTimeoutSeconds() {
        return 60L;
    }

}
