/*
 * Contract for an object that starts activities for a result and supplies its Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {

    public void startActivityForResult(Intent intent, int requestCode);
    public Activity getActivity();
}
