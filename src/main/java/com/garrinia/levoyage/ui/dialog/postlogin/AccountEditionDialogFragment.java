/*
 * Shows the account edition screen inside a dialog. The base dialog class asks this subclass for
 * its dialog style, its icon and its content fragment. The fragment built in getFragment is kept
 * so that each resume of the dialog can be passed on to it.
 */
package com.garrinia.levoyage.ui.dialog.postlogin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.dialog.DialogScreenFragment;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountEditionFragment;

public class AccountEditionDialogFragment extends DialogScreenFragment {

    private BaseFragment mFragment;

    public static AccountEditionDialogFragment newInstance() {
        return new AccountEditionDialogFragment();
    }

    @Override
    protected Dialog createDialog(Context context) {
        return new Dialog(context, R.style.MessageDialog);
    }

    @Override
    public int getIconResId() {
        return R.drawable.alerte_android_edit;
    }

    @Override
    protected Fragment getFragment(Bundle savedInstanceState) {
        // Stored because onResume calls into it, so getFragment has to have run before the first
        // onResume.
        mFragment = AccountEditionFragment.newInstance();
        return mFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        mFragment.onFragmentResume();
    }
}
