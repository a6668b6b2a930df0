/*
 * A connectivity check plus builders for fixed web URLs on the service's site. The subdomain is
 * the constant "www", which both URL builders put into their format string.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priralor.android.Config;

public class NetworkUtils {

	/**
	 * True only when an active network exists and reports both connected and available. Reading it
	 * needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
		return isConnected && activeNetworkInfo.isAvailable();
	}

	private static String getSubdomain() {
		return "www";
	}

	public static String getForgotPasswordUrl(Config config) {
		if (!StringUtils.isEmpty(getSubdomain())) {
			String subdomain = getSubdomain();
			return String.format("https://%s.priralor.com/user/forgotpassword", subdomain);
		} else {
			return null;
		}
	}

	/**
	 * The config's client id is inserted unescaped as the ref value. For example, client id abc
	 * makes the URL end in signup?ref=abc.
	 */
	public static String getSignupUrl(Config config) {
		if (!StringUtils.isEmpty(getSubdomain())) {
			String subdomain = getSubdomain();
			return String.format("https://%s.priralor.com/signup?ref=%s", subdomain, config.getClientId());
		} else {
			return null;
		}
	}
}
