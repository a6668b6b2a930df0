/*
 * Runs an API request through an ApiClient and, when asked, shows a loading dialog for as long as
 * the request is in flight. The instance passes itself to the client as the callback, so each
 * result first closes the dialog and is then forwarded to the caller's callback. Cancelling the
 * dialog cancels the request and removes it from the client. execute must run before any result
 * arrives, because only execute creates the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Base class for requests, optionally showing a progress dialog
 */
public class BaseRequest implements ResponseCallback {
    protected ApiClient taskRunner;

    private Context context;
    private LoadingDialog progressDialog;
    private ResponseCallback callback;
    /**
     * showProgress controls two things: whether execute shows the dialog, and whether onSuccess
     * and onError dismiss it.
     */
    private boolean showProgress, cancelable;
    private String title, message;

    public BaseRequest(Context context, ResponseCallback callback, boolean showProgress, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
        this.showProgress = showProgress;
        this.callback = callback;
        this.taskRunner = new ApiClient(context);
    }

    public BaseRequest(Context context, ResponseCallback callback, String title, String message, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
        // This constructor always shows the dialog, with the given title and message.
        this.showProgress = true;
        this.title = title;
        this.message = message;
        this.callback = callback;
        this.taskRunner = new ApiClient(context);
    }

    @Override
    public void onSuccess(ApiResponse response) {
        if (showProgress) {
            // progressDialog is only assigned in showProgressDialog, which execute calls under the
            // same flag.
            progressDialog.dismiss();
        }

        callback.onSuccess(response);
    }

    @Override
    public void onError(ApiError error) {
        if (showProgress) {
            progressDialog.dismiss();
        }

        callback.onError(error);
    }

    /**
     * Execute request
     */
    public void execute(final CancellableRequest request) {
        if (showProgress) {
            showProgressDialog(request);
        }
        // This object, not the caller's callback, is passed on, so the dialog is closed before the
        // caller sees the result.
        taskRunner.execute(request, this);
    }

    /**
     * Show loading dialog
     */
    private void showProgressDialog(final CancellableRequest request) {
        // A null title or message becomes an empty string before it reaches the dialog.
        String dialogTitle = StringUtils.nullToEmpty(title);
        String dialogMessage = StringUtils.nullToEmpty(message);

        progressDialog = LoadingDialog.create(context, true, cancelable, dialogTitle, dialogMessage);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // The request object is cancelled first, then the client is told to drop it.
                request.cancel();
                taskRunner.cancelRequest(request);
            }
        });

        // show is skipped if the dialog is already showing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
