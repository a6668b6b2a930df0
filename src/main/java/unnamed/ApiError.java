/*
 * Error detail passed to ResponseCallback.onError: a message and a code.
 */
package unnamed;

public interface ApiError {
    String getMessage();
    String getCode();
}
