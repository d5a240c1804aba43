/*
 * Presents a sign-in screen that logs a member in either with a typed email and password or, when
 * another app's content provider exposes a stored email and token, with that token alone. The host
 * activity must implement AuthenticationContract, and each server outcome is reported back through
 * it or shown as a dialog. onViewCreated binds the views and listeners, and onActivityCreated then
 * picks the starting mode by querying the provider. The mUserToken field is the shared switch: the
 * login button, the mode switches and the wrong-password callback all read or reset it. Both login
 * paths end in startLogin, which hands the request to MemberDataSource.
 */
package com.garrinia.levoyage.ui.fragment.account;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garrinia.levoyage.Constants;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.network.callback.AuthenticationServiceCallbacks;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.StringUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class AuthenticationFragment  extends BaseFragment {

    //region inner classes

    public interface AuthenticationContract {
        void onLoginSuccess();
        /**
         * Receives the email from the server callback, whereas the deactivated case passes the
         * text currently in the email field.
         */
        void onUserNotActivated(String email);
        void onUserDeactivated(String email);
        void showPrivacy();
        void onUserForgetPassword();
    }

    //endregion inner classes

    //region attributes

    static final String TAG = AuthenticationFragment.class.getSimpleName();

    /**
     * Host activity cast in onAttach and cleared in onDetach; the login callbacks use it only
     * while it is non-null.
     */
    private AuthenticationContract      mContract;
    /**
     * Token read from the provider. It is non-null only in auto-login mode, where it makes the
     * login button send the token with a null password instead of validating the fields.
     */
    private String                      mUserToken;

    private EditText                    mEmail;
    private EditText                    mPassword;
    private View                        mForgetBtn;
    private View                        mOtherAccountBtn;
    private View                        mLoginBtn;
    private TextView                    mEmailError;
    private TextView                    mPasswordError;
    private TextView                    mError;
    /**
     * Optional in the layout, so both mode switches check it for null before toggling it.
     */
    private View                        mPasswordLine;

    //endregion attributes

    //region override methods

    public static AuthenticationFragment newInstance() {
        return new AuthenticationFragment();
    }

    @Override
    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_prelogin_authentication_title_authentication, context);
    }

    @SuppressWarnings("ClassCastExceptionMayBeIgnored")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the contract makes this cast fail. The exception is
            // logged and rethrown, so the fragment cannot attach without it.
            mContract = (AuthenticationContract) activity;
        } catch (ClassCastException e) {
            LogUtils.logError(TAG, "Activity must implements AuthenticationContract interface");
            throw e;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_authentication, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports this screen as a page view through XitiUtils each time the view is created.
        XitiUtils.sendXitiPage(getRequestContext(), "Page_connexion", XitiUtils.XitiLevel.LV1);

        mEmail = (EditText) view.findViewById(R.id.authentication_email_txt);
        mPassword = (EditText) view.findViewById(R.id.authentication_password_txt);

        mForgetBtn = view.findViewById(R.id.authentication_remind_btn);
        mOtherAccountBtn = view.findViewById(R.id.authentication_other_account_btn);
        mLoginBtn = view.findViewById(R.id.authentication_validate_btn);

        mEmailError = (TextView) view.findViewById(R.id.authentication_email_error_lbl);
        mPasswordError = (TextView) view.findViewById(R.id.authentication_password_error_lbl);
        mError = (TextView) view.findViewById(R.id.authentication_error);
        mPasswordLine = view.findViewById(R.id.authentication_password_line);
        TextView txtCnil = (TextView) view.findViewById(R.id.authentication_cnil_lbl);
        // Turns the legal notice into a link whose tap asks the host to show the privacy content.
        StringUtils.makeTextClickable(txtCnil, IceFoxUtils.getString(R.string.mob_voyage_prelogin_subscribe_text_legal_cnil, getActivity()), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mContract.showPrivacy();
            }

        });

        mPassword.setTypeface(Typeface.DEFAULT);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token decides the path. In auto-login mode the shown email and the token go
                // straight to startLogin with no password; otherwise validateLogin checks the
                // typed fields first.
                if (mUserToken != null) {
                    final String strEmail = mEmail.getText().toString();
                    startLogin(strEmail, null, mUserToken);
                } else {
                    validateLogin();
                }
            }
        });

        mForgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContract != null) {
                    mContract.onUserForgetPassword();
                }
            }
        });

        mOtherAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the provider account by clearing both fields and the token, so the next
                // click validates typed credentials.
                switchToNormalMode();
            }
        });

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the Done action submits, through the button's own click handler; any other
                // action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mLoginBtn.performClick();
                    closeKeyboard();
                    handled = true;
                }

                return handled;
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The colour only mirrors whether both fields have text. Clicks are never blocked,
                // so empty fields still reach validateLogin and show their errors.
                if (mEmail.getText().length() > 0 && mPassword.getText().length() > 0) {
                    mLoginBtn.setBackgroundColor(getResources().getColor(R.color.validate_enable_btn));
                } else {
                    mLoginBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));

                }
            }
        };
        // Starts in the disabled colour because the watcher fires only on later edits.
        mLoginBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));
        mEmail.addTextChangedListener(textWatcher);
        mPassword.addTextChangedListener(textWatcher);


        hideErrorFields();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so every view field is already bound when the mode switch
        // touches it.
        manageVPAutoLoginMode();
    }

    /**
     * Chooses the starting mode from the member exposed by the provider. Only when both the email
     * and the token are non-empty does the screen enter auto-login. A null cursor, blank values or
     * any RuntimeException during the query or the reads falls through to normal mode.
     */
    private void manageVPAutoLoginMode() {
        try {
            ContentResolver cr  = getActivity().getContentResolver();
            Uri             uri = Uri.parse("content://com.garrinia/current_member");

            Cursor          c   = cr.query(uri, Constants.VPLogin.PROJECTION, null, null, null);
            if (c != null) {
                // Reads only the first row, looking up the email and token columns by name.
                c.moveToFirst();

                String userEmail = c.getString(c.getColumnIndex("email"));
                String userToken = c.getString(c.getColumnIndex("token"));

                c.close();

                if (userEmail != null && userEmail.length() > 0 && userToken != null && userToken.length() > 0) {
                    switchToAutoLoginMode(userEmail, userToken);
                    // Returning here skips the fallback to normal mode at the end of the method.
                    return;
                }

            } else {
                LogUtils.logWarn(TAG, "Fail to request vp app");
            }

        } catch (RuntimeException e) {
            LogUtils.logWarn(TAG, "Fail to request vp app");
            LogUtils.logWarn(TAG, e);
        }
        switchToNormalMode();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks check mContract for null before using it, so it is never used after this.
        mContract = null;
    }

    //endregion override methods

    //region private methods

    private void hideErrorFields() {
        mEmailError.setVisibility(View.GONE);
        mPasswordError.setVisibility(View.GONE);
        mError.setVisibility(View.GONE);
    }

    private void switchToAutoLoginMode(String email, String token) {

        LogUtils.logDebug(TAG, "Allowing the user to login with vp account");
        mForgetBtn.setVisibility(View.GONE);
        mOtherAccountBtn.setVisibility(View.VISIBLE);

        mPassword.setVisibility(View.GONE);
        if (mPasswordLine != null) {
            mPasswordLine.setVisibility(View.GONE);
        }

        // setText fires the text watcher, which paints the button disabled because the password is
        // empty. The enabled colour set below must therefore come after this call.
        mEmail.setText(email);
        // Locks the email field so the shown account cannot be edited while its token is in use.
        mEmail.setFocusable(false);
        mEmail.setFocusableInTouchMode(false);

        mUserToken = token;

        mLoginBtn.setBackgroundColor(getResources().getColor(R.color.validate_enable_btn));

    }

    private void switchToNormalMode() {
        mForgetBtn.setVisibility(View.VISIBLE);
        mOtherAccountBtn.setVisibility(View.GONE);

        mPassword.setVisibility(View.VISIBLE);
        if (mPasswordLine != null) {
            mPasswordLine.setVisibility(View.VISIBLE);
        }

        mEmail.setText("");
        mEmail.setFocusable(true);
        mEmail.setFocusableInTouchMode(true);

        // Clearing both fields also makes the watcher apply the disabled colour; the explicit call
        // below sets the same colour either way.
        mPassword.setText("");

        // Clearing the token sends the next login click through validateLogin.
        mUserToken = null;

        mLoginBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));
    }

    /**
     * Checks the email and the password independently, so both errors can show at once. For
     * example, an empty email with an empty password shows two messages and sends no request.
     */
    private void validateLogin() {
        hideErrorFields();
        boolean isValid = true;
        final String strEmail = mEmail.getText().toString();
        final String strPassword = mPassword.getText().toString();

        if (strEmail == null || strEmail.length() == 0) {
            mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_authentication_error_email_empty));
            mEmailError.setVisibility(View.VISIBLE);
            isValid = false;

            LogUtils.logWarn(TAG, "validateLogin: Email is mandatory");

        } else if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_authentication_error_email_format));
            mEmailError.setVisibility(View.VISIBLE);
            isValid = false;

            LogUtils.logWarn(TAG, "validateLogin: Email is invalid");
        }

        if (strPassword == null || strPassword.length() == 0) {
            mPasswordError.setText(getIceFoxText(R.string.mob_voyage_prelogin_authentication_error_pwd_empty));
            mPasswordError.setVisibility(View.VISIBLE);
            isValid = false;

            LogUtils.logWarn(TAG, "validateLogin: Password is mandatory");
        }

        // Proceed to authentication
        if (isValid) {
            startLogin(strEmail, strPassword, null);
        }
    }

    /**
     * Each call uses exactly one credential: a password with a null token from validateLogin, or a
     * token with a null password from the login button. The callbacks are bound to the current
     * activity and turn the data source's results into contract calls or dialogs.
     */
    private void startLogin(final String email, final String password, final String userToken) {

        AuthenticationServiceCallbacks callbacks = new AuthenticationServiceCallbacks(getActivity()) {

            @Override
            public void onAuthSucceed() {
                if (mContract != null) {
                    mContract.onLoginSuccess();
                }
            }

            @Override
            public void onUserNotActivated(String email) {
                if (mContract != null) {
                    mContract.onUserNotActivated(email);
                }
            }

            // The callback carries no email here, so the text still in the email field is passed
            // on.
            @Override
            public void onUserDeactivated() {
                if (mContract != null) {
                    mContract.onUserDeactivated(mEmail.getText().toString());
                }
            }

            // After the dialog, a failure in token mode drops the token and returns to normal mode
            // so the user can type a password.
            @Override
            public void onUserIncorrectPassword() {
                if (mContract != null) {
                    DialogsManager.authenticationIncorrectPassword(getActivity(), null);
                    if (mUserToken != null) {
                        switchToNormalMode();
                    }
                }
            }

            @Override
            public void onUserWasLocked() {
                if (mContract != null) {
                    DialogsManager.authenticationUserLocked(getActivity(), null);
                }
            }

            @Override
            public void onUserBlackListed() {
                if (mContract != null) {
                    DialogsManager.authenticationUserBlackListed(getActivity(), null);
                }
            }

        };

        // Passes this fragment along with the success and error handlers taken from the callbacks
        // object.
        MemberDataSource.validate(email, password, userToken, callbacks.getOnSuccess(), callbacks.getOnError(), this);
    }

    //endregion private methods
}
