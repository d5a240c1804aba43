/*
 * Dialog-styled picker screen that hosts FilterDestinationFragment and reports back to its caller
 * through the activity result. It sets RESULT_CANCELED at creation, so leaving by up or back
 * reports a cancel. The result switches to RESULT_OK only when the fragment signals a destination
 * change, and the screen then closes at once. Window animations are turned off at creation, and on
 * tablets they are also turned off on finish.
 */
package com.garrinia.levoyage.ui.activity.filters;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.filters.FilterDestinationFragment;
import com.garrinia.levoyage.util.DeviceUtils;

@SuppressWarnings("RedundantIfStatement")
public class FilterDestinationActivity extends BaseActivity implements
	FilterDestinationFragment.FilterDestinationContract {

	/**
	 * The fragment in screen_content, restored or created in onCreate; the title and resume
	 * callbacks use it.
	 */
	private BaseFragment mCurrentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A value of zero turns off the window's enter and exit animations.
		getWindow().setWindowAnimations(0);
		setContentView(R.layout.activity_dialog);

		Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
		setCurrentToolbar(toolbar);

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the restored fragment is kept, not added again.
		mCurrentFragment = (BaseFragment) fm.findFragmentById(R.id.screen_content);
		if (mCurrentFragment == null) {
			mCurrentFragment = FilterDestinationFragment.newInstance();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.screen_content, mCurrentFragment);
			ft.commit();
		}

		TextView titleLbl = (TextView) toolbar.findViewById(R.id.screen_title_lbl);
		// The title label is found within the toolbar and drawn in blue.
		titleLbl.setTextColor(this.getResources().getColor(R.color.blue));
		// This is the default result until onFilterDestinationChange replaces it.
		setResult(RESULT_CANCELED);
	}

	@Override
	public void setCurrentToolbar(Toolbar toolbar) {
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);
		toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up closes the screen with the result already set, which is RESULT_CANCELED
				// unless a change was reported.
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
		if (DeviceUtils.isTablet(this)) {
			// On tablets both transition animations are set to none; other devices keep their
			// default.
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	public void onFilterDestinationChange() {
		// The result is set before finish so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}
}
