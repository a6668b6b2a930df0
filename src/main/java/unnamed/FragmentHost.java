/*
 * Wraps either a platform Fragment or a support-library Fragment, so callers can start an activity
 * for a result or get the Activity through one type. Each constructor rejects null, sets its own
 * field and leaves the other null. Both methods try the support fragment first and use the
 * platform one only when the support field is null.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;

public class FragmentHost {
	private Fragment                 platformFragment;
	private android.support.v4.app.Fragment supportFragment;

	public FragmentHost(Fragment fragment) {
		SdkPreconditions.checkArgumentNotNull(fragment, "fragment");

		platformFragment = fragment;
	}

    /**
     * Construct an activity host using the support library's Fragment class
     * @param fragment The calling fragment
     */
    public FragmentHost(android.support.v4.app.Fragment fragment) {
        SdkPreconditions.checkArgumentNotNull(fragment, "fragment");

        supportFragment = fragment;
    }

	/**
	 * TargetApi marks the platform Fragment call as Honeycomb-level for lint, which does not
	 * change behavior at runtime.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startActivityForResult(Intent intent, int requestCode) {
		if (supportFragment != null) {
			supportFragment.startActivityForResult(intent, requestCode);
		} else {
			platformFragment.startActivityForResult(intent, requestCode);
		}
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Activity getActivity() {
		return supportFragment != null ? supportFragment.getActivity() : platformFragment.getActivity();
	}
}
