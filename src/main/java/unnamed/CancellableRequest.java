/*
 * A request that ApiClient can tag for cancellation, give a read timeout, and mark cancelled.
 */
package unnamed;

public interface CancellableRequest {
    String getTag();
    long getTimeoutSeconds();
    void cancel();
}
