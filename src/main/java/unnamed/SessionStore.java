/*
 * Process-wide session state kept in static fields: access token, user, request and session ids,
 * merchant name, logo URL and phone number. ApiClient reads the access token before each send and
 * fetches a new one when it is null. clearSession sets every field back to null.
 */
package unnamed;

public class SessionStore {

	/**
	 * Null means no token yet, which makes ApiClient run the authorize-then-token exchange before
	 * sending.
	 */
	private static String accessToken;
	private static String merchantName;
	private static String userId;
	private static String requestId;
	private static String sessionId;
	private static String logoUrl;
	private static String phoneNumber;

	public static void setUserId(String userId) {
		SessionStore.userId = userId;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String accessToken) {
		SessionStore.accessToken = accessToken;
	}

	public static String getRequestId() {
		return requestId;
	}

	public static void setRequestId(String requestId) {
		SessionStore.requestId = requestId;
	}

	public static String getMerchantName() {
		return merchantName;
	}

	public static void setMerchantName(String merchantName) {
		SessionStore.merchantName = merchantName;
	}

	public static String getLogoUrl() {
		return logoUrl;
	}

	public static void setLogoUrl(String logoUrl) {
		SessionStore.logoUrl = logoUrl;
	}

	public static void setSessionId(String sessionId) {
		SessionStore.sessionId = sessionId;
	}

	public static String getPhoneNumber() {
		return phoneNumber;
	}

	public static void setPhoneNumber(String phoneNumber) {
		SessionStore.phoneNumber = phoneNumber;
	}

	public static void clearSession(){
		setAccessToken(null);
		setUserId(null);
		setRequestId(null);
		setLogoUrl(null);
		setMerchantName(null);
		setSessionId(null);
		setPhoneNumber(null);
	}
}
