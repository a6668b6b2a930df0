/*
 * Marker type for parsed success bodies that ApiClient passes to onSuccess.
 */
package unnamed;

public interface ApiResponse {
}
