/*
 * Shows the signup confirmation fragment in a dialog-styled screen that back, up and a touch
 * outside do not close. The email and password arrive as extras from SubscriptionActivity and are
 * kept in fields. They are written back into the saved state and passed to
 * SubscriptionConfirmFragment when it is first created. Later callbacks reuse the fragment
 * reference stored in onCreate for the title and resume handling.
 */
package com.garrinia.levoyage.ui.activity.alerts;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.activity.account.BasePreLoginActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.alerts.SubscriptionConfirmFragment;
import com.garrinia.levoyage.util.DeviceUtils;

public class SubscriptionConfirmActivity extends BasePreLoginActivity {

	/**
	 * These keys are used by both the launching intent and the saved state, so one read path in
	 * onCreate serves both cases.
	 */
	public static final String EXTRA_EMAIL = "com.garrinia.levoyage.ui.activity.prelogin.EXTRA_EMAIL";
	public static final String EXTRA_PASSWORD = "com.garrinia.levoyage.ui.activity.prelogin.EXTRA_PASSWORD";

	private String mExtraEmail;
	private String mExtraPassword;
	private BaseFragment mCurrentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFinishOnTouchOutside(false);

		setContentView(R.layout.activity_dialog);

		Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
		setCurrentToolbar(toolbar);

		Bundle bundle = getIntent().getExtras();
		// After a recreation the saved state replaces the intent extras; both use the same keys
		// because onSaveInstanceState writes them. If neither holds a bundle, both fields stay
		// null and the fragment receives nulls.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		}
		if (bundle != null) {
			mExtraEmail = bundle.getString(EXTRA_EMAIL);
			mExtraPassword = bundle.getString(EXTRA_PASSWORD);
		}

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the restored fragment is kept, not added again.
		mCurrentFragment = (BaseFragment) fm.findFragmentById(R.id.screen_content);
		if (mCurrentFragment == null) {
			mCurrentFragment = SubscriptionConfirmFragment.newInstance(mExtraEmail, mExtraPassword);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.screen_content, mCurrentFragment);
			ft.commit();
		}

	}

	@Override
	public void setCurrentToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			// No up arrow is shown, so the toolbar offers no way to leave; the title is drawn by
			// screen_title_lbl instead of the action bar.
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}

	/**
	 * The back key is swallowed entirely, so it never closes this screen.
	 */
	@Override
	public void onBackPressed() {
		// do not call super
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);
		toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keeps the values read in onCreate so a recreated screen still has them, since the
		// restored fragment is reused rather than built again.
		outState.putString(EXTRA_EMAIL, mExtraEmail);
		outState.putString(EXTRA_PASSWORD, mExtraPassword);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCurrentFragment.onFragmentResume();
	}

	@Override
	public void finish() {
		super.finish();
		// On tablets the exit slides down with no enter animation.
		if (DeviceUtils.isTablet(this)) {
			overridePendingTransition(0, R.anim.slide_out_down);
		}
	}

}
