package unnamed;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.priralor.android.R;

/**
 * Super class with common behaviour of fragments
 */
public class BaseFragment extends Fragment {
    /**
     * Does nothing when detached or when no view has focus, since the window token comes from the
     * focused view.
     */
    public void hideKeyboard() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows the given url in a new screen, added to the back stack
     * @param url
     */
    public void showScreen(String url) {
        replaceFragment(R.id.content_frame, WebViewFragment.newInstance(url), true);
    }

    /**
     * Replace the content of the target view with the fragment and commit
     *
     * @param targetViewId
     * @param fragment
     * @param addToBackStack
     */
    public void replaceFragment(int targetViewId, Fragment fragment, boolean addToBackStack) {
        // Skipped when detached, because the fragment manager belongs to the activity.
        if (getActivity() == null || fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Tagged with the class name so the fragment can be found by tag later.
        fragmentTransaction.replace(targetViewId, fragment, fragment.getClass().getName());

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        // Allows the commit after state is saved; the change may be lost if the activity is
        // recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
