/*
 * Shows a title-less dialog with a title, a message and an OK button that closes it. newInstance
 * stores both strings in the fragment arguments. onCreateView reads them back into the inflated
 * custom_alert_dialog layout, and show attaches the fragment through a committed transaction.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.priralor.android.R;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The strings go into the arguments rather than fields because arguments are restored when the
     * fragment is recreated.
     */
    public static AlertDialogFragment newInstance(String title, String message) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window title bar is removed so that the title appears only in the layout's own
        // dialog_title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void show(FragmentManager manager) {
        // commitAllowingStateLoss commits even after the activity has saved its state, where plain
        // commit would throw; the added dialog may then be lost on restore.
        manager.beginTransaction().add(this, getClass().getName()).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.custom_alert_dialog, container, false);

        // Requires construction through newInstance, which sets the arguments read here.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.alertMessage)).setText(message);
        ((Button) view.findViewById(R.id.alert_dialog_ok_button)).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {

        dismiss();

    }
}
