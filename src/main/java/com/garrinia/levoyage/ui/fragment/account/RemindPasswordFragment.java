/*
 * Lets a member request a password reminder by email. The host activity must implement
 * RemindPasswordContract. onCreateView binds the field, the error label and the button, and a
 * click or the keyboard's Done action runs validateRemindPassword. A well-formed address goes to
 * AuthenticationService.remindPassword, and on success a confirmation dialog is shown; the host is
 * told only once that dialog is cancelled.
 */
package com.garrinia.levoyage.ui.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.network.callback.RemindPasswordCallbacks;
import com.garrinia.levoyage.network.service.AuthenticationService;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class RemindPasswordFragment extends BaseFragment {

    //region inner classes

    public interface RemindPasswordContract {
        void onRemindPasswordSuccess();
    }

    //endregion inner classes

    //region attributes

    static final String TAG = RemindPasswordFragment.class.getSimpleName();

    /**
     * Host activity cast in onAttach and cleared in onDetach. The callbacks check it for null, so
     * nothing reaches a detached host.
     */
    private RemindPasswordContract mContract;

    private EditText mEmail;
    private TextView mEmailError;
    private Button mRemindBtn;

    //endregion attributes

    //region override methods

    public static RemindPasswordFragment newInstance() {
        return new RemindPasswordFragment();
    }

    @Override
    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_prelogin_remindpassword_title_forgot_password, context);
    }

    @SuppressWarnings("ClassCastExceptionMayBeIgnored")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails for a host without the contract. The exception is logged and
            // rethrown, so attaching stops there.
            mContract = (RemindPasswordContract) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "Activity must implements RemindPasswordContract interface");
            throw e;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_remind_password, container, false);
        mEmail = (EditText) rootView.findViewById(R.id.remind_email_txt);
        mEmailError = (TextView) rootView.findViewById(R.id.remind_email_error);
        mRemindBtn = (Button) rootView.findViewById(R.id.remind_validate_btn);
        mRemindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateRemindPassword();
            }
        });
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only recolours the button to mirror whether the field has text; clicks still run
                // validation when the field is empty.
                if (mEmail.getText().length() > 0) {
                    mRemindBtn.setBackgroundColor(getResources().getColor(R.color.validate_enable_btn));
                } else {
                    mRemindBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));
                }
            }
        });

        mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Done submits through the button's own click handler; any other action returns
                // false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mRemindBtn.performClick();
                    closeKeyboard();
                    handled = true;
                }

                return handled;
            }
        });

        // Starts in the disabled colour since the watcher fires only on later edits. The error
        // label stays hidden until validation shows it.
        mRemindBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));
        hideError();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the page view once the activity exists, whereas the sign-in screen reports its
        // page in onViewCreated.
        XitiUtils.sendXitiPage(getRequestContext(), "Mot_de_passe_oublie", XitiUtils.XitiLevel.LV1);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContract = null;
    }

    //endregion override methods

    //region private methods

    private void hideError() {
        mEmailError.setVisibility(View.GONE);
    }

    /**
     * Shows at most one error: an empty field takes precedence over a badly formatted one. Only an
     * address matching Patterns.EMAIL_ADDRESS triggers a request.
     */
    private void validateRemindPassword() {
        String strEmail = mEmail.getText().toString();

        // Clears any earlier error first, so a corrected address leaves no stale message.
        hideError();

        if (strEmail == null || strEmail.length() == 0) {
            mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_authentication_error_email_empty));
            mEmailError.setVisibility(View.VISIBLE);

            LogUtils.logWarn(TAG, "validateRemindPassword: Email is mandatory");
        } else if (!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()) {
            mEmailError.setText(getIceFoxText(R.string.mob_voyage_prelogin_authentication_error_email_format));
            mEmailError.setVisibility(View.VISIBLE);

            LogUtils.logWarn(TAG, "validateRemindPassword: Email is invalid");
        } else {
            processRemindPassword(strEmail);
        }
    }

    private void processRemindPassword(String email) {
        // The callbacks object is bound to the current activity, and its success and error
        // handlers are passed to the service.
        RemindPasswordCallbacks callbacks = new RemindPasswordCallbacks(getActivity()) {

            @Override
            public void onRemindSuccess() {
                if (mContract != null) {
                    // Success reaches the host only after the confirmation dialog is cancelled.
                    // The contract is checked again because the fragment may have detached while
                    // the dialog was open.
                    DialogsManager.accountPasswordRemindConfirm(getActivity(), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mContract != null) {
                                mContract.onRemindPasswordSuccess();
                            }
                        }
                    });
                }
            }

        };

        // Passes this fragment to the service along with the callbacks' handlers.
        AuthenticationService.remindPassword(email, callbacks.getOnSuccess(), callbacks.getOnError(), this);
    }

    //endregion private methods
}
