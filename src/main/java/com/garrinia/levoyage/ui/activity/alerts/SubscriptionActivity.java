/*
 * Hosts the signup form fragment in a dialog-styled screen and acts on its callbacks. onCreate
 * sets up the toolbar and attaches a SubscriptionFragment to the content container. The menu and
 * resume callbacks then forward to that fragment, so mCurrentFragment must be set in onCreate
 * before they run. When the fragment reports a completed signup, the email and password go to
 * SubscriptionConfirmActivity as extras, and a privacy request opens PrivacyActivity.
 */
package com.garrinia.levoyage.ui.activity.alerts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.activity.account.BasePreLoginActivity;
import com.garrinia.levoyage.ui.activity.misc.PrivacyActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.alerts.SubscriptionFragment;
import com.garrinia.levoyage.util.DeviceUtils;

@SuppressWarnings("RedundantIfStatement")
public class SubscriptionActivity extends BasePreLoginActivity implements SubscriptionFragment.SubscriptionContract {

	/**
	 * The fragment shown in screen_content, either restored by the fragment manager or created in
	 * onCreate; the title and resume callbacks read it.
	 */
	private BaseFragment mCurrentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A touch outside the dialog window does not close the screen.
		setFinishOnTouchOutside(false);

		setContentView(R.layout.activity_dialog);

		Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
		setCurrentToolbar(toolbar);

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the restored fragment is kept, not added again.
		mCurrentFragment = (BaseFragment) fm.findFragmentById(R.id.screen_content);
		if (mCurrentFragment == null) {
			mCurrentFragment = SubscriptionFragment.newInstance();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.screen_content, mCurrentFragment);
			ft.commit();
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);
		// The title text is read from the fragment each time the menu is prepared, so it follows
		// the title the fragment reports at that moment.
		toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the screen, but the item is still passed to the superclass and its
				// result is returned.
				finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCurrentFragment.onFragmentResume();
	}

	@Override
	public void finish() {
		super.finish();
		// On tablets the exit slides down with no enter animation; the call comes right after
		// super.finish() so it applies to this closing transition.
		if (DeviceUtils.isTablet(this)) {
			overridePendingTransition(0, R.anim.slide_out_down);
		}
	}

	@Override
	public void onSubscriptionComplete(String email, String password) {
		Intent intent = new Intent(this, SubscriptionConfirmActivity.class);
		// The keys are the confirm screen's own constants, so it can read the values back; this
		// screen is not finished here.
		intent.putExtra(SubscriptionConfirmActivity.EXTRA_EMAIL, email);
		intent.putExtra(SubscriptionConfirmActivity.EXTRA_PASSWORD, password);
		startActivity(intent);
	}

	@Override
	public void showPrivacy() {
		Intent intent = new Intent(this, PrivacyActivity.class);
		startActivity(intent);
	}

	@Override
	protected String getA4SView() {
		// Returns a fixed label for this screen to the base class.
		return "Page_inscription";
	}
}
