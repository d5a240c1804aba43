/*
 * Shows a dialog with a swipeable pager of favorites that expire soon, plus a dot indicator, and
 * closes when touched outside. When the user validates, it opens the detail screen of the favorite
 * on the current page. The host activity provides that screen through FavoriteContract, held from
 * attach to detach. onViewCreated finds the views and sets the button listener. onActivityCreated
 * then loads the list, builds the adapter and binds the pager and indicator, so the button relies
 * on both steps having run.
 */
package com.garrinia.levoyage.ui.dialog.postlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.FavoriteDataSource;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.ui.adapter.FavoriteRemindAdapter;
import com.garrinia.levoyage.ui.dialog.BaseDialogFragment;
import com.garrinia.levoyage.ui.fragment.alerts.FavoriteFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class FavoriteReminderDialogFragment extends BaseDialogFragment {

    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    private FavoriteRemindAdapter mAdapter;
    private FavoriteFragment.FavoriteContract mContract;

    public static FavoriteReminderDialogFragment newInstance() {
        return new FavoriteReminderDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast happens at attach so a host without FavoriteContract fails at once with an
        // explicit message.
        try {
            mContract = (FavoriteFragment.FavoriteContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FavoriteContract.");
        }
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    @Override
    protected Dialog createDialog(Context context) {
        return new Dialog(context, R.style.MessageDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_favorite_reminder, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (ViewPager) view.findViewById(R.id.favorite_reminder_pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.favorite_reminder_indicator);
        view.findViewById(R.id.favorite_reminder_validate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager's current page index is also the position in the adapter's list, which
                // picks the favorite to open.
                int position = mPager.getCurrentItem();
                mContract.startFavoriteDetailScreen(mAdapter.getFavorite(position));
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<Favorite> list = FavoriteDataSource.getFavoriteExpireSoonList();
        // A null list or a single favorite hides the dots, since there is nothing to swipe to; a
        // list of 2 shows them.
        if (list == null || list.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setVisibility(View.VISIBLE);
        }

        // The list is handed to the adapter as returned, null included, and its pages are managed
        // by the child fragment manager.
        mAdapter = new FavoriteRemindAdapter(getChildFragmentManager(), list);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);

        setHasOptionsMenu(false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the activity once detached.
        mContract = null;
    }

}
