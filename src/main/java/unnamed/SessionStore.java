package unnamed;

/**
 * Process-wide static session state, shared by all callers and not synchronized.
 */
public class SessionStore {

	/**
	 * ApiClient fetches a new access token whenever this is null.
	 */
	private static String accessToken;
	private static String refreshToken;
	private static String userId;
	private static String merchantId;
	private static String sessionId;
	private static String loginParam;
	private static String deviceId;

	public static void setUserId(String userId) {
		SessionStore.userId = userId;
	}

	public static String getAccessToken() {
		return accessToken;
	}

	public static void setAccessToken(String accessToken) {
		SessionStore.accessToken = accessToken;
	}

	public static String getMerchantId() {
		return merchantId;
	}

	public static void setMerchantId(String appId) {
		SessionStore.merchantId = appId;
	}

	public static String getRefreshToken() {
		return refreshToken;
	}

	public static void setRefreshToken(String refreshToken) {
		SessionStore.refreshToken = refreshToken;
	}

	public static String getLoginParam() {
		return loginParam;
	}

	public static void setLoginParam(String loginParam) {
		SessionStore.loginParam = loginParam;
	}

	public static void setSessionId(String sessionId) {
		SessionStore.sessionId = sessionId;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String deviceId) {
		SessionStore.deviceId = deviceId;
	}

	/**
	 * Nulls every field, so the next request fetches a fresh access token.
	 */
	public static void clearSession(){
		setAccessToken(null);
		setUserId(null);
		setMerchantId(null);
		setLoginParam(null);
		setRefreshToken(null);
		setSessionId(null);
		setDeviceId(null);
	}
}
