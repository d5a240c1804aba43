/*
 * Hosts PurchaseFragmentWeb, which receives a post body and URL taken from the launching intent
 * or, after a recreation, from the saved state. The toolbar shows an image in place of the text
 * title and keeps an up arrow. Up and the back key both go through onBackPressed, which lets the
 * fragment consume the event before the activity closes. finish and startActivity both apply
 * overrideAnimationToSwipeRightLeft, so leaving this screen and opening another from it share one
 * animation.
 */
package com.garrinia.levoyage.ui.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.cart.PurchaseFragmentWeb;

public class PurchaseActivity extends BaseActivity {

	/**
	 * The key's value differs from the constant's name, so callers and onSaveInstanceState must
	 * use the constant for the read in onCreate to find it.
	 */
	public static final String EXTRA_WEB_POST_DATA = "EXTRA_POST_DATA";
	public static final String EXTRA_WEB_POST_URL = "EXTRA_WEB_POST_URL";

	private BaseFragment mCurrentFragment;
	private String mPostData;
	private String mPostUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_purchase);

		Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
		setCurrentToolbar(toolbar);

		Bundle bundle = getIntent().getExtras();
		// After a recreation the saved state replaces the intent extras; onSaveInstanceState
		// writes the same two keys. If there is no bundle, both values stay null and are passed on
		// as null.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		}

		mPostData = bundle != null ? bundle.getString(EXTRA_WEB_POST_DATA) : null;
		mPostUrl = bundle != null ? bundle.getString(EXTRA_WEB_POST_URL) : null;

		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the restored fragment is kept, not added again.
		mCurrentFragment = (BaseFragment) fm.findFragmentById(R.id.screen_content);
		if (mCurrentFragment == null) {
			mCurrentFragment = PurchaseFragmentWeb.newInstance(mPostData, mPostUrl);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.screen_content, mCurrentFragment);
			ft.commit();
		}

		TextView toolbarLabel = (TextView) findViewById(R.id.screen_title_lbl);
		ImageView toolbarImage = (ImageView) findViewById(R.id.screen_title_img);

		// The image replaces the text title in the toolbar.
		toolbarImage.setVisibility(View.VISIBLE);
		toolbarLabel.setVisibility(View.GONE);

	}

	@Override
	public void onBackPressed() {
		// The fragment returns true when it has handled back itself; only when it returns false
		// does the activity close.
		if (!mCurrentFragment.onBackPressed()) {
			super.onBackPressed();
		}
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
		// Sets the label from the fragment's title, even though onCreate hid that label in favour
		// of the image.
		toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up is handled like the back key, so the fragment also gets the first chance at
				// it.
				onBackPressed();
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the values read in onCreate so the same keys can be read back after a recreation.
		outState.putString(EXTRA_WEB_POST_DATA, mPostData);
		outState.putString(EXTRA_WEB_POST_URL, mPostUrl);
	}

	@Override
	public void finish() {
		super.finish();
		overrideAnimationToSwipeRightLeft();
	}

	@Override
	public void startActivity(Intent intent) {
		// Every activity started through this method gets the swipe animation override right after
		// launch.
		super.startActivity(intent);
		overrideAnimationToSwipeRightLeft();
	}
}
