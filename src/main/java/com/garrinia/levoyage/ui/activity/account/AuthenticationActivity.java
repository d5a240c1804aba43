/*
 * Hosts AuthenticationFragment in a dialog-style layout with its own toolbar; the fragment
 * supplies the title each time the options menu is prepared. The outcomes of a login attempt
 * (success, inactive or deactivated account, forgotten password) reach the contract methods
 * inherited from BasePreLoginActivity. On tablets the toolbar shows an up button, and closing the
 * screen slides it down.
 */
package com.garrinia.levoyage.ui.activity.account;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.account.AuthenticationFragment;
import com.garrinia.levoyage.util.DeviceUtils;

/**
 * Screen displaying the authentication form. This activity is also used for tablets.
 */
public class AuthenticationActivity extends BasePreLoginActivity {

    // region members

    private BaseFragment mCurrentFragment;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When shown as a dialog, touching outside does not close the form.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_dialog);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.screen_toolbar);
        // Installs the toolbar as the support action bar; the up button appears only on tablets.
        setCurrentToolbar(toolbar);

        FragmentManager fm = getSupportFragmentManager();
        // After a recreation the restored fragment is kept, not added again.
        mCurrentFragment = (BaseFragment) fm.findFragmentById(R.id.screen_content);
        if (mCurrentFragment == null) {
            mCurrentFragment = AuthenticationFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.screen_content, mCurrentFragment);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mCurrentFragment is always assigned in onCreate, either restored or new, so it is not
        // null here.
        mCurrentFragment.onFragmentResume();
    }

    @Override
    public void finish() {
        // The exit animation is set right after super.finish so it replaces the default
        // transition; 0 means no enter animation for the screen below.
        super.finish();
        if (DeviceUtils.isTablet(this)) {
            overridePendingTransition(0, R.anim.slide_out_down);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Show toolbar Title
        TextView toolbarTitle = (TextView) findViewById(R.id.screen_title_lbl);
        // The title comes from the hosted fragment, because the base toolbar setup hides the
        // default action bar title.
        toolbarTitle.setText(mCurrentFragment.getActionBarTitle(this));

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home button is visible only on tablets, so this branch only runs there.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getA4SView() {
        // View name reported for this screen.
        return "Page_de_connexion";
    }
}
