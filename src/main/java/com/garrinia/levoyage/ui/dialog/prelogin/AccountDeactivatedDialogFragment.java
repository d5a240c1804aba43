/*
 * Dialog shown before login for a deactivated account. It shows the account email and asks the
 * user to accept the general conditions with a checkbox whose label links to them. On send, it
 * asks the authentication service for a reactivation email. The email comes from the arguments on
 * first creation and from the saved state afterwards, so it survives recreation. The host activity
 * must implement AccountDeactivateContract: it shows the conditions and is told the process ended
 * once the confirmation dialog that follows a successful request is cancelled.
 */
package com.garrinia.levoyage.ui.dialog.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.network.callback.ServiceCallback;
import com.garrinia.levoyage.network.result.WsMsgResult;
import com.garrinia.levoyage.network.service.AuthenticationService;
import com.garrinia.levoyage.ui.dialog.BaseDialogFragment;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.StringUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class AccountDeactivatedDialogFragment extends BaseDialogFragment {

    static final String TAG = AccountDeactivatedDialogFragment.class.getSimpleName();
    /**
     * Bundle key used both for the creation argument and for the saved state, so one read covers
     * both cases.
     */
    public static final String ARG_EMAIL = "ARG_EMAIL";

    private TextView mErrorCgvLbl;
    private CheckBox mCgvCb;

    private String mEmail;
    private AccountDeactivateContract mContract;

    /**
     * The email goes into the arguments, which onCreate reads back through onRestoreInstanceState
     * on first creation.
     */
    public static AccountDeactivatedDialogFragment newInstance(String pEmail) {
        AccountDeactivatedDialogFragment fragment = new AccountDeactivatedDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, pEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Dialog createDialog(Context context) {
        return new Dialog(context, R.style.MessageDialog);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast is checked at attach so a host without the contract fails early; the error
            // is logged, then the same exception is rethrown.
            mContract = (AccountDeactivateContract) activity;
        } catch (ClassCastException e) {
            LogUtils.logError(TAG, "Activity must implements AccountDeactivateContract interface");
            throw e;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // on restaure l'état du fragment
        onRestoreInstanceState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_deactivated, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // on retrouve nos contrôles et on les stocke dans des variables
        mCgvCb = (CheckBox) view.findViewById(R.id.account_deactivated_cgv_cb);
        mErrorCgvLbl = (TextView) view.findViewById(R.id.account_deactivated_cgv_error_lbl);

        // on ajoute le clic listener sur le bouton "envoyer"
        view.findViewById(R.id.account_deactivated_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendEmail();
            }
        });

        // on prépare la textview pour que les CGV soient cliquables
        TextView txtCgv = (TextView) view.findViewById(R.id.account_deactivated_cgv_lbl);
        // The span checks mContract because it is set to null in onDetach and the text can still
        // be clicked afterwards.
        StringUtils.makeTextClickable(txtCgv, getIceFoxText(R.string.mob_voyage_prelogin_deactivatedaccount_text_agreement), new ClickableSpan() {
            @Override
            public void onClick(View pView) {
                if (mContract != null) {
                    mContract.showCgv();
                }
            }
        });

        // on affecte l'email en cours
        TextView txtEmail = (TextView) view.findViewById(R.id.account_deactivated_email_txt);
        // The email is already known here because onCreate, which restores it, runs before the
        // view is created.
        txtEmail.setText(mEmail);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On trace Xiti
        XitiUtils.sendXitiPage(getRequestContext(), "Compte_desactive", XitiUtils.XitiLevel.LV1);
    }

    /**
     * Reads the email from either the arguments or the saved state; a missing key yields an empty
     * string. inState must not be null, so the fragment needs to be built with newInstance.
     */
    public void onRestoreInstanceState(Bundle inState) {
        mEmail = inState.getString(ARG_EMAIL, "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the argument's key so that onRestoreInstanceState reads both sources the
        // same way.
        outState.putString(ARG_EMAIL, mEmail);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContract = null;
    }

    private void onSendEmail() {
        // on vérifie que la checkbox est cochée
        if (mCgvCb.isChecked()) {
            // The error label shows exactly when the box is unchecked, and a later send with the
            // box checked hides it again.
            mErrorCgvLbl.setVisibility(View.GONE);
        } else {
            mErrorCgvLbl.setVisibility(View.VISIBLE);
        }

        // on si tout est ok, on envoi un email
        if (mCgvCb.isChecked()) {

            // on crée les callbacks qui seront déclenchés à la fin de la requête
            ServiceCallback<WsMsgResult> callbacks = new ServiceCallback<WsMsgResult>(getActivity()) {

                @Override
                public void onRequestSuccess(WsMsgResult pResponse) {
                    // On success a confirmation dialog opens. The process ends only when that
                    // dialog is cancelled, and only if this fragment is not detached and still
                    // holds the contract.
                    DialogsManager.accountReActivationConfirm(AccountDeactivatedDialogFragment.this.getActivity(), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!AccountDeactivatedDialogFragment.this.isDetached() && mContract != null) {
                                mContract.onAccountDeactivatedProcessEnded();
                            }
                        }
                    });
                }
            };

            // Sends the restored email with this fragment as last argument. The error listener
            // comes from the same callback object, which overrides only the success case.
            AuthenticationService.sendActivationMail(mEmail, callbacks.getOnSuccess(), callbacks.getOnError(), this);
        }
    }

    /**
     * Must be implemented by the host activity, which onAttach casts to this type.
     */
    public interface AccountDeactivateContract {

        void onAccountDeactivatedProcessEnded();

        void showCgv();
    }
}
