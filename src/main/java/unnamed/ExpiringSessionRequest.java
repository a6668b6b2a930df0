/*
 * QueryRequest for a given URL that declares no error or data class, tags itself with its class
 * name and reports a 60-second timeout.
 */
package unnamed;

public class ExpiringSessionRequest extends QueryRequest {
    public ExpiringSessionRequest(String url) {
        super(url);
    }

    @Override
    public Class getErrorClass() {
        return null;
    }

    @Override
    public Class getDataClass() {
        return null;
    }

    @Override
    public String getTag() {
        return ExpiringSessionRequest.class.getName();
    }

    @Override
    public long getTimeoutSeconds() {
        return 60L;
    }

}
