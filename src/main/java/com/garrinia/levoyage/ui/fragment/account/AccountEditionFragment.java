/*
 * Screen where the logged-in member changes their password, their e-mail, or both. The host
 * activity must implement AccountEditionContract; it is captured in onAttach and dropped in
 * onDetach. On every keystroke isValid re-checks the form and only recolors the validate button. A
 * click, or Done on the confirm field, runs validateChange, which repeats the checks while showing
 * per-field errors. It then either calls processChange to send the update or tells the activity
 * that nothing was entered. On a successful response the shared Member is updated, saved encrypted
 * and the activity is notified.
 */
package com.garrinia.levoyage.ui.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.datasource.ParametersDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.model.RegistrationInfos;
import com.garrinia.levoyage.network.callback.ServiceCallback;
import com.garrinia.levoyage.network.result.UpdateInfoResult;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.MenuFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.LocaleUtils;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountEditionFragment extends BaseFragment {

	static final String TAG = AccountEditionFragment.class.getSimpleName();

	/**
	 * Host callbacks. Set in onAttach and null again after onDetach.
	 */
	private AccountEditionContract mContract;

	private EditText mPasswordCurrent;
	private EditText mPasswordNew;
	private EditText mPasswordConfirm;
	private TextView mPasswordCurrentError;
	private TextView mPasswordNewError;
	private TextView mPasswordConfirmError;
	private Button mValidateBtn;
	private EditText mEmail;
	private TextView mEmailError;

	/**
	 * Registration rules for the site derived from the device locale. Set in onActivityCreated and
	 * used only for the e-mail pattern.
	 */
	private RegistrationInfos mRegistrationInfos;

	/**
	 * Read once, when the fragment object is constructed. processChange mutates and saves this
	 * same instance.
	 */
	private Member mMember = MemberDataSource.getMember();


	public static AccountEditionFragment newInstance() {
		return new AccountEditionFragment();
	}

	@Override
	public String getActionBarTitle(Context context) {
		return IceFoxUtils.getString(R.string.mob_voyage_member_account_title_modify_info, context);
	}

	@Override
	public int getSelectedMenuItemId() {
		return MenuFragment.MENU_ITEM_ACCOUNT_ID;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast makes a host that lacks the contract fail at attach time, instead of
			// failing later when a callback is made.
			mContract = (AccountEditionContract) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement AccountPasswordContract.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_account_edition, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEmail = (EditText) view.findViewById(R.id.account_edition_email_txt);
		mEmailError = (TextView) view.findViewById(R.id.account_edition_email_error_lbl);
		mPasswordCurrent = (EditText) view.findViewById(R.id.account_edition_password_current_txt);
		mPasswordNew = (EditText) view.findViewById(R.id.account_edition_password_new_txt);
		mPasswordConfirm = (EditText) view.findViewById(R.id.account_edition_password_confirm_txt);
		mPasswordCurrentError = (TextView) view.findViewById(R.id.account_edition_password_current_error_lbl);
		mPasswordNewError = (TextView) view.findViewById(R.id.account_edition_password_new_error_lbl);
		mPasswordConfirmError = (TextView) view.findViewById(R.id.account_edition_password_confirm_error_lbl);
		mValidateBtn = (Button) view.findViewById(R.id.account_edition_validate_btn);

		// Force the default typeface on the password fields.
		mPasswordCurrent.setTypeface(Typeface.DEFAULT);
		// Password input types can give an EditText a monospace face. Resetting to the default
		// keeps these fields consistent with the e-mail field.
		mPasswordNew.setTypeface(Typeface.DEFAULT);
		mPasswordConfirm.setTypeface(Typeface.DEFAULT);

		// By default, disabled the validate button.
		mValidateBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));

		// Defined validate button listener.
		mValidateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				validateChange();
			}
		});

		// Defined validate soft keyboard done listener.
		mPasswordConfirm.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the last field goes through the same click path. Returning true consumes
				// the action; other actions return false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mValidateBtn.performClick();
					AccountEditionFragment.this.closeKeyboard();
					return true;
				}
				return false;
			}
		});

		// One watcher is shared by all four fields. afterTextChanged re-evaluates the whole form,
		// so the color always reflects every field, not just the one being edited.
		TextWatcher onTextChangedListener = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (isValid()) {
					mValidateBtn.setBackgroundColor(getResources().getColor(R.color.validate_enable_btn));
				} else {
					mValidateBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));
				}
			}
		};

		mPasswordCurrent.addTextChangedListener(onTextChangedListener);
		mPasswordNew.addTextChangedListener(onTextChangedListener);
		mPasswordConfirm.addTextChangedListener(onTextChangedListener);
		mEmail.addTextChangedListener(onTextChangedListener);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Uses the device locale's site, whereas the password rules below use the site of the
		// member in session. These can be two different RegistrationInfos.
		int siteId = LocaleUtils.getSiteId(LocaleUtils.getFullLocale());
		mRegistrationInfos = ParametersDataSource.getRegistrationInfos(siteId);

		// Analytics page hit, sent each time the hosting activity is created.
		XitiUtils.sendXitiPage(getRequestContext(), "Mes_informations", XitiUtils.XitiLevel.LV7);
	}

	/**
	 * Returns true only when something changed and no check failed, without touching any error
	 * label. If any of the three password fields has text, all three are checked together. For
	 * example, a current password with empty new and confirm fields is an error unless the site's
	 * password pattern accepts an empty string.
	 */
	private boolean isValid() {

		// Verify if the inputs are valid.
		boolean fieldsChanged = false;
		boolean error = false;

		if (mMember == null) {
			// With no member, both flags stay false, so the result is false and the button keeps
			// its disabled color.
			LogUtils.logWarn(TAG, "isValid mMember is null");
		} else {
			String pwdCurrent = mPasswordCurrent.getText().toString();
			String pwdNew = mPasswordNew.getText().toString();
			String pwdConfirm = mPasswordConfirm.getText().toString();
			String email = mEmail.getText().toString();

			// verify password
			if (pwdCurrent.length() > 0 || pwdNew.length() > 0 || pwdConfirm.length() > 0) {

				fieldsChanged = true;

				int siteId = MemberDataSource.getSiteIdOfMemberInSession();
				RegistrationInfos infos = ParametersDataSource.getRegistrationInfos(siteId);

				if (TextUtils.isEmpty(pwdCurrent)) {
					error = true;
				}

				Pattern patternPwd = Pattern.compile(infos.passwordRegex);
				Matcher matcher = patternPwd.matcher(pwdNew);

				// The name check is a case-insensitive containment test done by upper-casing both
				// sides in the default locale. With lastName "Dupont", a new password "xdupont9"
				// is rejected even if it matches the pattern. An empty first or last name is
				// contained in every string, so it always triggers this error.
				if (!matcher.matches() || pwdNew.toUpperCase(Locale.getDefault()).contains(mMember.firstName.toUpperCase(Locale.getDefault())) || pwdNew.toUpperCase(Locale.getDefault()).contains(mMember.lastName.toUpperCase(Locale.getDefault()))) {
					error = true;
				}

				if (!pwdConfirm.equals(pwdNew)) {
					error = true;
				}

				if (!error) {
					fieldsChanged = true;
				}
			}

			// verify E-mail
			if (email.length() > 0) {
				// The e-mail counts as a change only when it differs from the stored one, ignoring
				// case. Retyping the current address adds neither a change nor an error.
				if (!mMember.email.equalsIgnoreCase(email)) {
					fieldsChanged = true;
					if (TextUtils.isEmpty(email)) {
						error = true;
					} else {
						Pattern patternA = Pattern.compile(mRegistrationInfos.emailRegex);
						Matcher matchA = patternA.matcher(email);
						if (!matchA.matches()) {
							error = true;
						}
					}
				}
			}
		}

		return fieldsChanged && !error;
	}

	/**
	 * Runs the same checks as isValid, but reports each failure next to its field. Any error
	 * blocks submission, and labels left visible stay until the next run.
	 */
	private void validateChange() {

		// Grab inputs from the boxes
		String pwdCurrent = mPasswordCurrent.getText().toString();
		String pwdNew = mPasswordNew.getText().toString();
		String pwdConfirm = mPasswordConfirm.getText().toString();
		String email = mEmail.getText().toString();

		// Verify if the inputs are valid.
		boolean fieldsChanged = false;
		boolean error = false;

		// Clear all the errors.
		mPasswordCurrentError.setVisibility(View.GONE);
		// Every label is hidden first, so only failures from this run remain visible.
		mPasswordNewError.setVisibility(View.GONE);
		mPasswordConfirmError.setVisibility(View.GONE);
		mEmailError.setVisibility(View.GONE);

		// verify password
		if (pwdCurrent.length() > 0 || pwdNew.length() > 0 || pwdConfirm.length() > 0) {

			fieldsChanged = true;

			// Password rules come from the member's session site, not from mRegistrationInfos.
			int siteId = MemberDataSource.getSiteIdOfMemberInSession();
			RegistrationInfos infos = ParametersDataSource.getRegistrationInfos(siteId);

			if (TextUtils.isEmpty(pwdCurrent)) {
				error = true;
				mPasswordCurrentError.setVisibility(View.VISIBLE);
				mPasswordCurrentError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_password_wrong_format));
			}

			Pattern patternPwd = Pattern.compile(infos.passwordRegex);
			Matcher matcher = patternPwd.matcher(pwdNew);

			// A pattern mismatch and a name match both show the same wrong-format message under
			// the new password field.
			if (!matcher.matches() || pwdNew.toUpperCase(Locale.getDefault()).contains(mMember.firstName.toUpperCase(Locale.getDefault())) || pwdNew.toUpperCase(Locale.getDefault()).contains(mMember.lastName.toUpperCase(Locale.getDefault()))) {
				error = true;
				mPasswordNewError.setVisibility(View.VISIBLE);
				mPasswordNewError.setText(getIceFoxText(R.string.mob_voyage_prelogin_subscribe_error_password_wrong_format));
			}

			if (!pwdConfirm.equals(pwdNew)) {
				error = true;
				mPasswordConfirmError.setVisibility(View.VISIBLE);
				mPasswordConfirmError.setText(getIceFoxText(R.string.mob_voyage_member_account_alert_pwd_not_iso_text));
			}

			if (!error) {
				fieldsChanged = true;
			}
		}

		// verify E-mail
		if (email.length() > 0) {
			// Unlike isValid, any non-empty e-mail counts as a change here, even when it equals
			// the stored address, so it will be submitted.
			fieldsChanged = true;
			if (TextUtils.isEmpty(email)) {
				error = true;
				mEmailError.setText(getIceFoxText(R.string.mob_voyage_member_account_text_email_error));
				mEmailError.setVisibility(View.VISIBLE);
			} else {
				Pattern patternA = Pattern.compile(mRegistrationInfos.emailRegex);
				Matcher matchA = patternA.matcher(email);
				if (!matchA.matches()) {
					error = true;
					mEmailError.setText(getIceFoxText(R.string.mob_voyage_member_account_text_email_error));
					mEmailError.setVisibility(View.VISIBLE);
				}
			}
		}

		// Submit the changes if they are valid; if nothing changed, notify the activity.
		if (fieldsChanged && !error) {
			processChange(pwdCurrent, pwdNew, email);
		} else if (!fieldsChanged && !error) {
			// Reached only when all four fields are empty, since error is set only inside the
			// blocks that also set fieldsChanged. When there are errors, nothing is sent and the
			// activity is not told.
			mContract.onAccountNotChange();
		}
	}

	/**
	 * Sends the current password, new password and e-mail together. A field the user left empty is
	 * passed as an empty string. Only the success path is overridden here.
	 */
	private void processChange(final String currentPwd, final String newPwd, final String email) {

		ServiceCallback<UpdateInfoResult> serviceCallback = new ServiceCallback<UpdateInfoResult>(getActivity()) {

			@Override
			protected void onRequestSuccess(UpdateInfoResult response) {

				if (!TextUtils.isEmpty(response.datas)) {
					// A non-empty datas value in the response replaces the member's t field. An
					// empty one keeps the previous value.
					mMember.t = response.datas;
				}

				// save changes
				if (!TextUtils.isEmpty(email)) {
					// The stored e-mail changes only if one was entered, so a password-only update
					// keeps the old address.
					mMember.email = email;
				}
				// Both updates are applied before this single encrypted save.
				mMember.saveWithEncryption();

				// show toast
				final CharSequence titre = IceFoxUtils.getString(R.string.mob_voyage_member_account_alert_info_saved_text, getActivity());
				Toast.makeText(getActivity(), titre, Toast.LENGTH_LONG).show();

				// Notify the activity
				mContract.onAccountChanged();
			}
		};

		MemberDataSource.updateProfile(currentPwd, newPwd, email, serviceCallback.getOnSuccess(), serviceCallback.getOnError(), this);
	}

	@Override
	protected String getA4SView() {
		return "Page_Mon_compte_Modifications";
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference keeps the fragment from holding on to the activity after detach.
		mContract = null;
	}

	/**
	 * onAccountChanged follows a successful update. onAccountNotChange follows pressing validate
	 * with every field empty.
	 */
	public interface AccountEditionContract {

		void onAccountChanged();

		void onAccountNotChange();
	}
}
