package com.garrinia.levoyage.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.fragment.BaseFragment;

/**
 * Dialog showing a whole screen: the fragment given by getFragment, under a bar with the dialog's
 * icon and the fragment's title. It uses the same layout as the dialog-styled activities.
 */
public abstract class DialogScreenFragment extends BaseDialogFragment {

    /**
     * Fragment shown in the dialog. Called on every view creation, so the subclass always holds
     * the shown instance.
     */
    protected abstract Fragment getFragment(Bundle savedInstanceState);

    /**
     * Icon shown before the title; 0 for none.
     */
    public int getIconResId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Fragment fragment = getFragment(savedInstanceState);
        // replace, so a restored dialog does not keep the previous instance under the new one.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.screen_content, fragment)
                .commit();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.screen_toolbar);
        if (getIconResId() != 0) {
            toolbar.setLogo(getIconResId());
        }

        TextView title = (TextView) view.findViewById(R.id.screen_title_lbl);
        if (fragment instanceof BaseFragment) {
            title.setText(((BaseFragment) fragment).getActionBarTitle(getActivity()));
        }
    }
}
