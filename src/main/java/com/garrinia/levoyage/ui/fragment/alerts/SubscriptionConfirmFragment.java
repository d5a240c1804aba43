/*
 * Shows the screen after sign-up where the user confirms and is logged in with the email and
 * password given at creation. The credentials travel through the fragment arguments and are kept
 * in fields, which onSaveInstanceState rewrites so that a recreated fragment still has them.
 * Pressing the validate button calls MemberDataSource.validate with an
 * AuthenticationServiceCallbacks subclass. That subclass routes each authentication outcome either
 * to the activity's AuthenticationContract or to an error dialog from DialogsManager. The contract
 * is set in onAttach and cleared in onDetach.
 */
package com.garrinia.levoyage.ui.fragment.alerts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.network.callback.AuthenticationServiceCallbacks;
import com.garrinia.levoyage.ui.activity.StartActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.account.AuthenticationFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class SubscriptionConfirmFragment extends BaseFragment {

	static final String TAG = SubscriptionConfirmFragment.class.getSimpleName();

	// ////////////////////////////////////////////////////////////
	// Extra Keys
	// ////////////////////////////////////////////////////////////
	/*package*/ static final String EXTRA_EMAIL = "com.garrinia.levoyage.ui.fragment.EXTRA_EMAIL";
	/*package*/ static final String EXTRA_PASSWORD = "com.garrinia.levoyage.ui.fragment.EXTRA_PASSWORD";

	// ////////////////////////////////////////////////////////////
	// Public Method
	// ////////////////////////////////////////////////////////////
	public static SubscriptionConfirmFragment newInstance(final String email, final String password) {
		SubscriptionConfirmFragment frag = new SubscriptionConfirmFragment();
		Bundle args = new Bundle();
		args.putString(EXTRA_EMAIL, email);
		args.putString(EXTRA_PASSWORD, password);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public String getActionBarTitle(final Context context) {
		return IceFoxUtils.getString(R.string.mob_voyage_prelogin_subscribe_title_subscribe, context);
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement AuthenticationContract is logged and the
			// ClassCastException is rethrown, so attaching fails immediately.
			mContract = (AuthenticationFragment.AuthenticationContract) activity;
		} catch (ClassCastException e) {
			Log.e(TAG, "Activity must implements AuthenticationContract interface");
			throw e;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subscription_confirm, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final View backg = view.findViewById(R.id.root);
		// Posting defers the call until the root view has been laid out; before that getWidth and
		// getHeight return 0 and the background image would be sized to nothing.
		backg.post(new Runnable() {
			@Override
			public void run() {
				ImageLoaderUtils.loadDrawble(backg.getContext(), new Point(backg.getWidth(), backg.getHeight()), backg, R.drawable.wp_bkg);
			}
		});

		view.findViewById(R.id.confirm_validate_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The stored credentials are passed with no auth token; the fields are filled in
				// onActivityCreated, which runs before the user can press the button.
				startLogin(mExtraEmail, mExtraPassword, null);
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		XitiUtils.sendXitiPage(getRequestContext(), "Confirmation_inscription", XitiUtils.XitiLevel.LV1);

		// The saved state takes priority over the arguments, and the fields keep null only when
		// neither bundle is available.
		Bundle args = getArguments();
		if (savedInstanceState != null) {
			args = savedInstanceState;
		}
		if (args != null) {
			mExtraEmail = args.getString(EXTRA_EMAIL);
			mExtraPassword = args.getString(EXTRA_PASSWORD);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The credentials are written back under the same keys so that onActivityCreated can
		// restore them after recreation.
		outState.putString(EXTRA_EMAIL, mExtraEmail);
		outState.putString(EXTRA_PASSWORD, mExtraPassword);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContract = null;
	}

	// ////////////////////////////////////////////////////////////
	// Private Method
	// ////////////////////////////////////////////////////////////
	private void startLogin(final String email, final String password, final String authToken) {
		// onDetach sets mContract to null, so each callback checks it before using the contract or
		// the activity.
		AuthenticationServiceCallbacks callbacks = new AuthenticationServiceCallbacks(getActivity()) {
			@Override
			public void onAuthSucceed() {
				if (mContract != null) {
					mContract.onLoginSuccess();
				}
			}

			@Override
			public void onUserNotActivated(final String email) {
				if (mContract != null) {
					mContract.onUserNotActivated(email);
				}
			}

			@Override
			public void onUserDeactivated() {
				if (mContract != null) {
					// This passes the email stored by the fragment to the contract, since this
					// callback receives no email of its own.
					mContract.onUserDeactivated(mExtraEmail);
				}
			}

			@Override
			public void onUserIncorrectPassword() {
				if (mContract != null) {
					DialogsManager.authenticationIncorrectPassword(SubscriptionConfirmFragment.this.getActivity(), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(final DialogInterface dialog) {
							if (mContract != null) {
								// Cancelling the incorrect-password dialog starts StartActivity
								// with FLAG_ACTIVITY_CLEAR_TOP, so if StartActivity is already in
								// the task, the activities above it are closed.
								Intent intent = new Intent(SubscriptionConfirmFragment.this.getActivity(), StartActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SubscriptionConfirmFragment.this.getActivity().startActivity(intent);
							}
						}
					});
				}
			}

			@Override
			public void onUserWasLocked() {
				if (mContract != null) {
					DialogsManager.authenticationUserLocked(SubscriptionConfirmFragment.this.getActivity(), null);
				}
			}

			@Override
			public void onUserBlackListed() {
				if (mContract != null) {
					DialogsManager.authenticationUserBlackListed(SubscriptionConfirmFragment.this.getActivity(), null);
				}
			}
		};
		// The success and error handlers built by the callbacks object are handed to the data
		// source along with this fragment.
		MemberDataSource.validate(email, password, authToken, callbacks.getOnSuccess(), callbacks.getOnError(), this);
	}

	// ////////////////////////////////////////////////////////////
	// Members
	// ////////////////////////////////////////////////////////////
	private AuthenticationFragment.AuthenticationContract mContract;
	/**
	 * Restored from the arguments or the saved state in onActivityCreated and read again when the
	 * validate button is pressed.
	 */
	private String mExtraEmail;
	private String mExtraPassword;
}
