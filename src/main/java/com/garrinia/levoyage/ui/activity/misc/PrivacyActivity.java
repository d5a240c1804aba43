/*
 * Shows the privacy settings in a dialog-styled screen that hosts one PrivacyFragment in
 * screen_content. onCreate sets up the toolbar and then either reuses the fragment already in that
 * container or adds a new one. Whichever fragment is chosen becomes the shared mCurrentFragment.
 * That fragment gives the toolbar title, is notified on resume and gets first refusal of back
 * presses. finish adds a slide-down animation on tablets, and getA4SView returns a fixed page name
 * for this screen.
 */
package com.garrinia.levoyage.ui.activity.misc;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.ui.activity.BaseActivity;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.misc.PrivacyFragment;
import com.garrinia.levoyage.util.DeviceUtils;

/**
 * Activity that displays Privacy Settings
 *
 */
public class PrivacyActivity extends BaseActivity {

    /**
     * Holds either the restored fragment or a newly added one. It is always assigned in onCreate
     * before any other callback reads it.
     */
    private BaseFragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen cannot be dismissed by touching outside the window.
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_dialog);

        Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        setCurrentToolbar(toolbar);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the restored fragment is kept, not added again.
        mCurrentFragment = (BaseFragment) fm.findFragmentById(R.id.screen_content);
        // The lookup gives null on a first launch, and only then is a new fragment created and
        // added. The cast requires whatever sits in screen_content to be a BaseFragment.
        if (mCurrentFragment == null) {
            mCurrentFragment = PrivacyFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            // add is used rather than replace, because this branch runs only when the container is
            // empty.
            ft.add(R.id.screen_content, mCurrentFragment);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs for both the restored and the newly added fragment, since both paths set
        // mCurrentFragment.
        mCurrentFragment.onFragmentResume();
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            // Tablets always show the up arrow. Other devices show it only for a logged-in member.
            if (DeviceUtils.isTablet(this)) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(MemberDataSource.isLogged());
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set ToolBar title
        TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);
        // The title label from the layout is filled from the fragment, because the toolbar's own
        // title display is turned off.
        toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With no break, super.onOptionsItemSelected still receives the item after
                // finish().
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when the fragment returns false.
        if (!mCurrentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Add animation on tablet
        if (DeviceUtils.isTablet(this)) {
            // The exit slides down, with no enter animation for the screen underneath.
            overridePendingTransition(0, R.anim.slide_out_down);
        }
    }

    @Override
    protected String getA4SView() {
        return "Page_Mon_compte_Confidentialite";
    }
}
