/*
 * Fixed ApiError for lost connectivity, with a constant message and a null code.
 */
package unnamed;

public class NoConnectionError implements ApiError {

    @Override
    public String getMessage() {
        return "No internet connectivity" ;
    }

    @Override
    public String getCode() {
        return null;
    }
}
