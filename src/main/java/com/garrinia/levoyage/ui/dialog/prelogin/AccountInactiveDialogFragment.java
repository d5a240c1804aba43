/*
 * Dialog shown before login for an account that is not yet activated. It shows the current email
 * highlighted and lets the user resend the activation email to it, send it to a new address after
 * checking that address, or close. Both sending paths build the same kind of callback: on success
 * it opens a confirmation dialog. Cancelling that dialog, like pressing close, tells the host
 * activity through AccountNotActivatedContract that the process has ended. The current email comes
 * from the arguments on first creation and from the saved state after recreation.
 */
package com.garrinia.levoyage.ui.dialog.prelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/**
 * Dialog qui affiche un formulaire permettant à l'utilisateur de renvoyer ou modifier l'email de
 * son compte inactif
 */
public class AccountInactiveDialogFragment extends BaseDialogFragment {

    static final String TAG = AccountInactiveDialogFragment.class.getSimpleName();
    /**
     * Bundle key shared by the creation argument and the saved state.
     */
    static final String EXTRA_EMAIL = "com.garrinia.levoyage.ui.fragment.prelogin.EXTRA_EMAIL";

    private AccountNotActivatedContract mContract;
    private String mExtraEmail;

    private TextView mEmailErrorLbl;
    private EditText mEmailTxt;

    public static AccountInactiveDialogFragment newInstance(String pEmail) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_EMAIL, pEmail);

        AccountInactiveDialogFragment fragment = new AccountInactiveDialogFragment();
        fragment.setArguments(arguments);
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
            // is logged and rethrown unchanged.
            mContract = (AccountNotActivatedContract) activity;
        } catch (ClassCastException e) {
            LogUtils.logError(TAG, "Activity must implements AccountNotActivatedContract interface");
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
        return inflater.inflate(R.layout.fragment_account_not_activated, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // on retrouve nos contrôles et on les stocke dans des variables
        mEmailTxt = (EditText) view.findViewById(R.id.account_inactive_email_txt);
        mEmailErrorLbl = (TextView) view.findViewById(R.id.account_inactive_email_error_lbl);
        TextView emailLbl = (TextView) view.findViewById(R.id.account_inactive_info_lbl);

        // on affecte un style au mail en gras et rose
        String info = getIceFoxText(R.string.mob_voyage_prelogin_inactiveaccount_text_info) + " ";
        // start is the index where the email begins in info. For example, a 20-character label
        // plus the added space gives 21, so the email takes indices 21 onward and that range is
        // styled.
        int start = info.length();
        info += mExtraEmail;
        // The email must not be null here; onRestoreInstanceState turns a missing key into an
        // empty string.
        StringUtils.boldColorTextView(emailLbl, info, start, mExtraEmail.length(), R.color.pink);

        // on ajoute le clic listener sur les boutons
        view.findViewById(R.id.account_inactive_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose();
            }
        });
        view.findViewById(R.id.account_inactive_resend_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending always targets the restored email, never the text typed in the field.
                onSendActivationEmail(mExtraEmail);
            }
        });
        view.findViewById(R.id.account_inactive_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is read at click time without trimming, so surrounding spaces
                // make the format check fail.
                String email = mEmailTxt.getText().toString();
                onChangeActivationEmail(email);
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On trace Xiti
        XitiUtils.sendXitiPage(getRequestContext(), "Compte_inactif", XitiUtils.XitiLevel.LV1);
    }

    public void onRestoreInstanceState(Bundle inState) {
        // inState must not be null, so the fragment needs to be built with newInstance; a missing
        // key gives an empty email.
        mExtraEmail = inState.getString(EXTRA_EMAIL, "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument's key so onRestoreInstanceState handles both sources alike.
        outState.putString(EXTRA_EMAIL, mExtraEmail);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContract = null;
    }

    private void onClose() {
        // mContract is null after detach, so closing then does nothing.
        if (mContract != null) {
            mContract.onAccountNotActivatedProcessEnded();
        }
    }

    /**
     * Reeinvoyer l'email d'activation à l'adresse courante
     *
     * @param pEmail adresse email du compte à activer
     */
    private void onSendActivationEmail(String pEmail) {
        // Clears any earlier validation error, because this path sends no typed input.
        mEmailErrorLbl.setVisibility(View.GONE);
        ServiceCallback<WsMsgResult> callbacks = createActivationCallback();
        AuthenticationService.sendActivationMail(pEmail, callbacks.getOnSuccess(), callbacks.getOnError(), this);
    }

    /**
     * Envoie l'email d'activation à une autre adresse
     *
     * @param pNewEmail nouvelle adresse du compte à activer
     */
    private void onChangeActivationEmail(String pNewEmail) {
        mEmailErrorLbl.setVisibility(View.GONE);

        // Empty input is checked first, then the format. For example, "" shows the empty message,
        // "abc" shows the format message, and only a matching address sends a request.
        if (TextUtils.isEmpty(pNewEmail)) {
            mEmailErrorLbl.setText(getIceFoxText(R.string.mob_voyage_prelogin_authentication_error_email_empty));
            mEmailErrorLbl.setVisibility(View.VISIBLE);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(pNewEmail).matches()) {
            mEmailErrorLbl.setText(getIceFoxText(R.string.mob_voyage_prelogin_authentication_error_email_format));
            mEmailErrorLbl.setVisibility(View.VISIBLE);
        } else {
            ServiceCallback<WsMsgResult> callbacks = createActivationCallback();
            // Sends the current address with the new one. mExtraEmail is not replaced, so a later
            // resend still uses the original address.
            AuthenticationService.changeActivationMail(mExtraEmail, pNewEmail, callbacks.getOnSuccess(), callbacks.getOnError(), this);
        }
    }

    /**
     * Crée les callbacks à remplir après un envoi d'email d'activation
     */
    private ServiceCallback<WsMsgResult> createActivationCallback() {
        // A new callback is created for each request, so both sending paths end the same way.
        ServiceCallback<WsMsgResult> callbacks = new ServiceCallback<WsMsgResult>(getActivity()) {

            @Override
            public void onRequestSuccess(WsMsgResult pResponse) {
                // Cancelling the confirmation ends the process, but only while the contract is
                // still held.
                DialogsManager.accountActivationConfirm(AccountInactiveDialogFragment.this.getActivity(), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mContract != null) {
                            mContract.onAccountNotActivatedProcessEnded();
                        }
                    }
                });
            }
        };
        return callbacks;
    }

    /**
     * Must be implemented by the host activity, which onAttach casts to this type; it is called
     * both on close and after a confirmed send.
     */
    public interface AccountNotActivatedContract {

        void onAccountNotActivatedProcessEnded();
    }
}
