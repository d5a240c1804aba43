package com.garrinia.levoyage.ui.activity.filters;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.filters.FilterFragment;
import com.garrinia.levoyage.util.DeviceUtils;

/**
 * Filter screen. It returns RESULT_OK when the saved filters changed (validated or reset), so the
 * home screen reloads its operations, and RESULT_CANCELED otherwise.
 */
public class FilterActivity extends BaseActivity implements
	FilterFragment.FilterContract {

	static final int FILTER_DESTINATION_REQUEST_CODE = 2713;

	private BaseFragment mCurrentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setWindowAnimations(0);
		setContentView(R.layout.activity_dialog);

		Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
		setCurrentToolbar(toolbar);

		FragmentManager fm = getSupportFragmentManager();
		// The fragment retains its instance, so after a recreation the one already added is kept.
		mCurrentFragment = (BaseFragment) fm.findFragmentById(R.id.screen_content);
		if (mCurrentFragment == null) {
			mCurrentFragment = FilterFragment.newInstance();
			fm.beginTransaction().add(R.id.screen_content, mCurrentFragment).commit();
		}

		TextView titleLbl = (TextView) toolbar.findViewById(R.id.screen_title_lbl);
		titleLbl.setTextColor(this.getResources().getColor(R.color.blue));
		// Leaving by up or back without a change reports cancellation to Home.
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
				finish();
				return true;
		}

		// The fragment's reset item is handled by the fragment.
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
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * The fragment redraws the destinations in its onResume, whatever the result.
	 */
	@Override
	public void startFilterDestinationScreen() {
		Intent intent = new Intent(this, FilterDestinationActivity.class);
		startActivityForResult(intent, FILTER_DESTINATION_REQUEST_CODE);
	}

	@Override
	public void onFilterChange() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFilterNotChange() {
		finish();
	}

	/**
	 * The reset filters are already saved: the screen stays open, and Home reloads when it closes.
	 */
	@Override
	public void onFilterReset() {
		setResult(RESULT_OK);
	}
}
