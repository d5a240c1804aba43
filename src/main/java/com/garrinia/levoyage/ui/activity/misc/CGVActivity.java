/*
 * Shows the CGV terms in a dialog-styled screen that hosts one CGVFragment in the screen_content
 * container of activity_dialog. onCreate configures the toolbar and then installs the fragment.
 * The stored fragment reference supplies the toolbar title whenever the menu is prepared and is
 * notified on every resume. The up button calls finish, which plays a slide-down exit animation on
 * tablets.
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
import com.garrinia.levoyage.ui.fragment.misc.CGVFragment;
import com.garrinia.levoyage.util.DeviceUtils;

/**
 * Activity that displays terms of use CGV
 *
 */
public class CGVActivity extends BaseActivity {

    /**
     * Assigned in onCreate, then used by onPrepareOptionsMenu and onResume, which assume it is
     * non-null.
     */
    private BaseFragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the dialog-like window does not finish the activity.
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_dialog);

        Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        setCurrentToolbar(toolbar);

        mCurrentFragment = CGVFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // commit is asynchronous, so the fragment attaches after onCreate returns.
        ft.replace(R.id.screen_content, mCurrentFragment);
        ft.commit();
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);

            // Tablets always get the up arrow. Phones get it only while MemberDataSource reports a
            // logged-in member.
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
        // The title goes into the layout's own screen_title_lbl view, because the built-in toolbar
        // title is hidden in setCurrentToolbar.
        toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // finish() runs and control then falls through to the superclass handler.
            case android.R.id.home:
                finish();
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

        // Add animation on tablet
        if (DeviceUtils.isTablet(this)) {
            overridePendingTransition(0, R.anim.slide_out_down);
        }
    }
}
