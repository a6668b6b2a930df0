/*
 * Receives a request's outcome: either a parsed success body or an ApiError.
 */
package unnamed;

public interface ResponseCallback {
    void onSuccess(ApiResponse response);
    void onError(ApiError apiError);
}
