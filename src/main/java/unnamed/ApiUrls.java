package unnamed;

import com.priralor.android.Config;
import com.priralor.android.PriraLor;

/**
 * Picks live or sandbox hosts from the configured environment.
 */
public class ApiUrls {

	// Environment 200 selects the live hosts; any other value uses the sandbox hosts, or the one
	// base that the system property priralor.sandbox.url names for both.
	public static String getApiBaseUrl(){
		switch (PriraLor.getConfig().getEnvironment()){
			case Config.ENVIRONMENT_LIVE:
				return "https://api.priralor.com/";
			default:
				return System.getProperty("priralor.sandbox.url", "https://api-sandbox.priralor.com/");
		}
	}

	/**
	 * Every returned base ends in a slash, so callers append paths without one.
	 */
	public static String getAuthBaseUrl(){
		switch (PriraLor.getConfig().getEnvironment()){
			case Config.ENVIRONMENT_LIVE:
				return "https://auth.priralor.com/";
			default:
				return System.getProperty("priralor.sandbox.url", "https://staging-auth.priralor.com/");
		}
	}
}
