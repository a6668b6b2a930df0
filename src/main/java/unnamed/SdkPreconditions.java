/*
 * Guard checks that throw when the SDK is set up wrongly. They cover a null argument, an
 * uninitialized SDK, an invalid config, a missing INTERNET or ACCESS_NETWORK_STATE permission, and
 * an activity absent from the manifest. Each returns normally when its condition holds. Otherwise
 * it throws an exception whose message tells the integrating app what to add or change.
 */
package unnamed;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.priralor.android.Config;
import com.priralor.android.PriraLor;
import com.priralor.android.activities.PriraLorActivity;
import com.priralor.android.exceptions.PriraLorActivityNotFoundException;
import com.priralor.android.exceptions.PriraLorConfigException;
import com.priralor.android.exceptions.PriraLorSdkNotInitializedException;

public class SdkPreconditions {

	/**
	 * Throws a NullPointerException naming the argument. For example, a null context gives
	 * "Argument context cannot be null".
	 */
	public static void checkArgumentNotNull(Object object, String argumentName) {
		if (object == null) {
			throw new NullPointerException("Argument " + argumentName + " cannot be null");
		}
	}

	public static void checkSdkInitialized() {
		if (!PriraLor.isIsSdkInitialized()) {
			throw new PriraLorSdkNotInitializedException("You have to initialize the SDK before you can make this call");
		}
	}

	public static void checkConfigValid(Config config) {
		// A null config fails right away, before isValid is called, because of the short-circuit.
		boolean isValid = config != null && config.isValid();

		if (!isValid) {
			throw new PriraLorConfigException("SDK has been improperly configured, ensure that you've passed all required fields into the Config class");
		}
	}

	public static void checkInternetPermission(Context context) {
		checkArgumentNotNull(context, "context");

		// checkCallingOrSelfPermission also covers the app's own package, so this works when no
		// IPC call is in progress.
		int permStatus = context.checkCallingOrSelfPermission(Manifest.permission.INTERNET);
		if (permStatus == PackageManager.PERMISSION_DENIED) {
			throw new IllegalStateException("Internet permission has been denied. Please ensure that you have added <uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml file");
		}
	}

	public static void checkNetworkStatePermission(Context context) {
		checkArgumentNotNull(context, "context");

		String permission = Manifest.permission.ACCESS_NETWORK_STATE;
		int permStatus = context.checkCallingOrSelfPermission(permission);
		if (permStatus == PackageManager.PERMISSION_DENIED) {
			throw new IllegalStateException("Access to network state has been denied. Please ensure that you have added <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" /> to your AndroidManifest.xml file");
		}
	}

	public static void checkActivityDeclared(Context context) {
		checkArgumentNotNull(context, "context");

		PackageManager packageManager = context.getPackageManager();
		boolean isActivityDeclared = false;
		// A null PackageManager leaves the flag false, so the exception below is thrown.
		if (packageManager != null) {
			ComponentName componentName = new ComponentName(context, PriraLorActivity.class);
			try {
				// getActivityInfo throws NameNotFoundException when the component is not in the
				// manifest. That is caught, so the flag stays false and the descriptive exception
				// is thrown instead.
				ActivityInfo act = packageManager.getActivityInfo(componentName, PackageManager.GET_ACTIVITIES);
				if (act != null) {
					isActivityDeclared = true;
				}
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}

		if (!isActivityDeclared) {
			throw new PriraLorActivityNotFoundException("PriraLorActivity has not been declared in the AndroidManifest.xml. Please add com.priralor.android.activities.PriraLorActivity to the AndroidManifest.xml");
		}
	}
}
