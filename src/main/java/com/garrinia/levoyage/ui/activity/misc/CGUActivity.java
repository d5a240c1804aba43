/*
 * Shows the CGU terms in a dialog-styled screen that hosts one CGUFragment in the screen_content
 * container of activity_dialog. onCreate sets up the toolbar first and then installs the fragment.
 * The other callbacks share that fragment reference: they read the toolbar title from it when the
 * menu is prepared, notify it on each resume and let it consume the back key first. Closing goes
 * through finish, which adds a slide-down exit animation on tablets.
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
import com.garrinia.levoyage.ui.fragment.misc.CGUFragment;
import com.garrinia.levoyage.util.DeviceUtils;

/**
 * Activity that displays terms of use CGU
 *
 */
public class CGUActivity extends BaseActivity {
    /**
     * Set in onCreate and dereferenced in onPrepareOptionsMenu, onResume and onBackPressed, so
     * those callbacks depend on onCreate having assigned it.
     */
    private BaseFragment mCurrentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close the screen, so it closes only through up, back
        // or finish.
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_dialog);

        Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        setCurrentToolbar(toolbar);

        mCurrentFragment = CGUFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out whatever is in screen_content for the new fragment, and commit
        // schedules the transaction to run after onCreate returns.
        ft.replace(R.id.screen_content, mCurrentFragment);
        ft.commit();
    }

    @Override
    public void setCurrentToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);

            // On tablets the up arrow always shows. On other devices it shows only when a member
            // is logged in, so a logged-out phone user gets no up arrow.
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
        toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // With no break, the item is still passed to the superclass handler after finish(),
            // and that handler's result is returned.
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
    public void onBackPressed() {
        // The fragment returns true when it has consumed the press, and only otherwise does the
        // default back handling run.
        if (!mCurrentFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Add animation on tablet
        if (DeviceUtils.isTablet(this)) {
            // This runs after super.finish(). An enter animation of 0 means none, and the leaving
            // window slides down.
            overridePendingTransition(0, R.anim.slide_out_down);
        }
    }
}
