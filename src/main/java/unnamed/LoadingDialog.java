/*
 * Progress dialog that shows an optional title and message in the custom_dialog layout. create
 * sets the indeterminate and cancelable flags and stores both strings. onCreate later applies
 * those strings to the layout's views, so they must be set before the dialog is first shown.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priralor.android.R;

/**
 * A custom UI dialog with a custom title.
 *
 */

public class LoadingDialog extends ProgressDialog {

    private TextView titleView, messageView;

    private String title;

    private String message;

    public static LoadingDialog create(Context context, boolean indeterminate, boolean cancelable, String title, String message){
        LoadingDialog dialog =  new LoadingDialog(context);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.title = title;
        dialog.message = message;
        return dialog;
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);

        titleView =  (TextView)findViewById(R.id.dialog_title);
        messageView = (TextView)findViewById(R.id.load_message);

        // A title that StringUtils.isEmpty rejects hides the title view, so no blank title row
        // appears.
        titleView.setVisibility(StringUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        if(!StringUtils.isEmpty(title))
            titleView.setText(title);

        // An empty message leaves whatever text the layout defines in load_message.
        if(!StringUtils.isEmpty(message))
            messageView.setText(message);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
