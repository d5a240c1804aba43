package com.garrinia.levoyage.network.callback;

import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.garrinia.levoyage.exception.VPServerException;
import com.garrinia.levoyage.exception.VPUnknownException;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.network.result.WsMsgResult;
import com.garrinia.levoyage.network.result.WsResultConstants;
import com.garrinia.levoyage.ui.dialog.WaitDialog;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * This abstract class shapes a set of methods useful to be noticed about the server response.
 *
 * Each request (using Volley) shows a wait dialog - unless showWaitDialog is overridden - and an error dialog
 * when an error occurs.
 * It is possible to modify these pre-set-up behaviours.
 *
 * When using a Service, simply create a new anonymous class of this type, make it manage the success event, and override
 * the methods you want when receiving an error.
 */
public abstract class ServiceCallback<T> {
    // ****************************************************************************************************
    // Static
    // ****************************************************************************************************
    static final String TAG = ServiceCallback.class.getSimpleName();

    // ****************************************************************************************************
    // ATTRIBUTES - Volley Listeners
    // ****************************************************************************************************
    private Response.Listener<T> mOnSuccessListener;
    private Response.ErrorListener mOnErrorListener;
    /**
     * Holding the context weakly keeps a pending request from holding the activity; responses that
     * arrive after it is collected are dropped.
     */
    private WeakReference<Context> mWeakContext;

    /**
     * When false, server error results are passed to onRequestSuccess instead of the error listener
     */
    private boolean mErrorAlertOnFailActivated = true;
    // ****************************************************************************************************
    // The abstract method to override for the class which uses it
    // ****************************************************************************************************

    /**
     * method call when server respond it's all good, to implement when creating the callback
     */
    protected abstract void onRequestSuccess(T pResponse);

    // ****************************************************************************************************
    // CONSTRUCTOR
    // ****************************************************************************************************
    private ServiceCallback() {
    }

    /**
     * showWaitDialog is called from this constructor before subclass fields are set, so overrides
     * must not depend on subclass state.
     */
    public ServiceCallback(Context pContext) {
        this.mWeakContext = new WeakReference<Context>(pContext);
        // setting callback on response
        this.mOnSuccessListener = new Response.Listener<T>() {
            @Override
            public void onResponse(T pResponse) {
                // The dialog is dismissed before the context check, so it closes even when the
                // response is then dropped.
                if (showWaitDialog()) {
                    WaitDialog.dismissWaitDialog();
                }
                // Si le contexte n'est plus là tant pis !
                Context context = mWeakContext.get();
                if (context != null) {
                    requestSuccess(pResponse);
                }
            }
        };
        // setting callback on error
        this.mOnErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError pError) {
                if (showWaitDialog()) {
                    WaitDialog.dismissWaitDialog();
                }
                // Si le contexte n'est plus là tant pis !
                Context context = mWeakContext.get();
                if (context != null) {
                    requestError(pError);
                }
            }
        };

        // show the wait dialog by default
        if (showWaitDialog())
            WaitDialog.show(pContext, false);
    }

    /**
     * Returns null once the context has been collected.
     */
    protected Context getWeakContext() {
         return mWeakContext.get();
    }

    // ****************************************************************************************************
    // doing behaviour of the service (can be overriden in concrete class)
    // ****************************************************************************************************
    /**
     * Show the behaviour of the progress dialog;
     * If you doesn't want to let ProgressDialog in front of the UI Thread, like transparent request, override that method.
     *
     * @return <code>true</code> by default
     * @see com.garrinia.levoyage.ui.dialog.WaitDialog
     */
    public boolean showWaitDialog() {
        return true;
    }

    /**
     * Alert dialog about error server can eventually be done to warn user.
     * If you doesn't want to let the Alertdialog in front of the UI Thread, like transparent request, override that method.
     *
     * @return <code>true</code> by default
     * @see com.garrinia.levoyage.manager.DialogsManager
     */
    public boolean showErrorDialog() {
        // Returning false suppresses the four built-in error dialogs, but the error hooks still
        // run.
        return true;
    }

    /**
     * Disables the forwarding of server error results to the error listener.
     */
    protected void desactivateErrorAlertOnFail() {
        // After this call, result 2 reaches onRequestSuccess like any other result.
        this.mErrorAlertOnFailActivated = false;
    }

    // ****************************************************************************************************
    // GETTERS (useful for creating Volley Request)
    // ****************************************************************************************************

    public Response.Listener<T> getOnSuccess() {
        return this.mOnSuccessListener;
    }

    public Response.ErrorListener getOnError() {
        return this.mOnErrorListener;
    }

    // ****************************************************************************************************
    // SYSTEM CALL BACK FROM ON RESPONSE METHOD
    // ****************************************************************************************************

    /**
     * Intermediate method to continue processing the response.
     * Check if an error occurs, which is told by :
     * - response null
     * - response type
     * - response result type
     *
     * @param pResponse the server response
     */
    private void requestSuccess(final T pResponse) {
        // A null body goes through the error listener as an unknown error, so onRequestSuccess
        // never receives null from here.
        if (pResponse == null) {
            this.mOnErrorListener.onErrorResponse(new VPUnknownException());
        } else {
            boolean isError = false;
            if (this.mErrorAlertOnFailActivated && pResponse instanceof WsMsgResult) {
                int result = ((WsMsgResult) pResponse).result;
                // 2 : server error with alert message
                if (result == WsResultConstants.FAILED) {
                    // forward the error to the error listener :
                    if (this.mErrorAlertOnFailActivated && this.mOnErrorListener != null) {
                        String msgKey = ((WsMsgResult) pResponse).msgKey;
                        // A blank message key cannot be looked up, so it becomes an unknown error
                        // rather than a server error.
                        if (msgKey == null || "".equals(msgKey.trim())) {
                            this.mOnErrorListener.onErrorResponse(new VPUnknownException());
                        } else {
                            // Title and text are read from IceFox under keys derived from msgKey.
                            String errorTitle = IceFoxUtils.getString(IceFoxUtils.getTitleKey(((WsMsgResult) pResponse).msgKey));
                            String errorMessage = IceFoxUtils.getString(IceFoxUtils.getTextKey(((WsMsgResult) pResponse).msgKey));
                            this.mOnErrorListener.onErrorResponse(new VPServerException(errorTitle, errorMessage));
                        }
                    }
                    // While forwarding is on, result 2 never reaches onRequestSuccess.
                    isError = true;
                }
            }
            if (!isError) {
                onRequestSuccess(pResponse);
            }
        }
    }

    /**
     * Intermediate method called by the error listener to dispatch the error
     * @param pError the Volley error
     * @see com.android.volley.Response.ErrorListener
     */
    private void requestError(final VolleyError pError) {
        // onRequestError runs before any dispatch, even when pError is null.
        this.onRequestError();
        if (pError != null) {
            LogUtils.logError(TAG, "Error : " + pError.toString());

            if (pError instanceof NetworkError) {
                try {
                    String errorMessage = pError.toString();
                    // An interrupted read inside a network error counts as service unavailable
                    // rather than missing connectivity.
                    if (errorMessage != null && errorMessage.contains("InterruptedIOException")) {
                        this.onServiceUnavailable();
                        return;
                    }
                } catch (Exception ex) {
                }
                this.onNoConnectivity();
            } else if (pError instanceof TimeoutError) {
                this.onServiceUnavailable();
            } else if (pError instanceof VPServerException) {
                VPServerException exception = (VPServerException) pError;
                this.onServerError(exception.mTitle, exception.mMessage);
            } else if (pError instanceof VPUnknownException) {
                this.onUnknownError();
            } else {
                // Any other Volley error is treated as service unavailable.
                this.onServiceUnavailable();
            }
        }
    }

    ////////////////////////// ERROR PROCESSING (METHODS TO OVERRIDE)

    /**
     * Once request failed
     */
    protected void onRequestError() {
    }

    protected void onNoConnectivity() {
        if (this.showErrorDialog()) {
           DialogsManager.connectivityMissing(this.getWeakContext(), onCancelListener);
        }
    }

    protected void onServerError(String pErrorTitle, String pErrorMessage) {
        if (this.showErrorDialog()) {

            DialogsManager.serverError(this.getWeakContext(), pErrorTitle, pErrorMessage, onCancelListener);
        }
    }

    protected void onServiceUnavailable() {
        if (this.showErrorDialog()) {

            DialogsManager.serviceUnavailable(this.getWeakContext(), onCancelListener);
        }
    }

    protected void onUnknownError() {
        if (this.showErrorDialog()) {

           DialogsManager.unknownError(this.getWeakContext(), onCancelListener);
        }
    }
    /**
     * Empty hook for subclasses, run when the user cancels an error dialog.
     */
    protected void onUserCancelErrorDialog() {

    }

    /**
     * Shared by all error dialogs, so cancelling any of them calls onUserCancelErrorDialog.
     */
    private DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            onUserCancelErrorDialog();
        }
    };
}
