/*
 * Shows the trip filter screen and lets the user toggle duration, distance or destination,
 * thematic and departure filters. All state comes from the shared FilterManager instance;
 * onViewCreated binds views and listeners, onActivityCreated fetches and loads the manager and
 * picks a tab, and each onResume calls refreshUI to redraw every section from the manager. Each
 * clickable view carries its Filter object as its tag. A click toggles that Filter, redraws the
 * view and calls refreshValidate, which updates the reset menu item and the validate button
 * colour. Validating reports no change, saves directly, or first runs
 * GetHasPendingFilterMatchTask, and passes the result to the host activity through FilterContract.
 */
package com.garrinia.levoyage.ui.fragment.filters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.manager.DialogsManager;
import com.garrinia.levoyage.manager.FilterManager;
import com.garrinia.levoyage.manager.FontManager;
import com.garrinia.levoyage.model.Filter;
import com.garrinia.levoyage.task.GetHasPendingFilterMatchTask;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.ui.widget.FormattedTextView;
import com.garrinia.levoyage.util.CompatibilityUtils;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.XitiUtils;

import java.util.Calendar;
import java.util.List;

/**
 * The host activity must implement FilterContract, or onAttach throws. Because the constructor
 * retains the instance, fields such as mFilterManager and mFilterHasReset survive activity
 * recreation, while every view field is bound again in onViewCreated.
 */
public class FilterFragment extends BaseFragment {

    static final String TAG = FilterFragment.class.getSimpleName();

    /**
     * Callbacks to the host activity: opening the destination screen, a saved change, validating
     * with nothing changed, and a confirmed reset.
     */
    public interface FilterContract {
        void startFilterDestinationScreen();
        void onFilterChange();
        void onFilterNotChange();
        void onFilterReset();
    }

    /**
     * Set in onAttach and cleared in onDetach. The asynchronous match callback in validate checks
     * it for null because the task can finish after the fragment has detached.
     */
    private FilterContract mContract;

    private FilterManager mFilterManager;
    private Calendar mDateSelected;
    /**
     * Set to true only after a confirmed reset, and nothing in this class clears it. While true,
     * validate takes the change path even if hasFilterChange reports no change.
     */
    private boolean mFilterHasReset = false;

    // MENU
    private MenuItem mResetMenu;

    // UI
    private ViewGroup mDurationLayout;
    private TextView mDurationTitle;
    private TextView mDurationShort;
    private TextView mDurationMedium;
    private TextView mDurationLong;

    private TextView mPreferenceTitle;
    private ViewGroup mPreferenceTabLayout;
    private TextView mDistanceTabBtn;
    private TextView mDestinationTabBtn;

    private ViewGroup mDistanceLayout;
    private TextView mDistanceLocalLbl;
    private TextView mDistanceMediumLbl;
    private TextView mDistanceLargeLbl;

    private ViewGroup mDestinationLayout;

    private TextView mThematicTitle;
    private LinearLayout mThematicListLayout;

    private TextView mDepartureTitle;
    private LinearLayout mDepartureListLayout;

    /**
     * Its background colour shows whether there are unsaved changes, but it stays clickable either
     * way; validate decides what a click does.
     */
    private Button mValidateBtn;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    public FilterFragment() {
        // Retaining the instance keeps the manager reference and reset flag across configuration
        // changes. Views are still recreated, so the view fields are reassigned on every
        // onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_filters_global_title_filter, context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast is wrapped so a wrong host fails at attach time with a message naming the
        // required interface, not later at the first callback.
        try {
            mContract = (FilterContract) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement FilterContract.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Duration
        mDurationLayout = (ViewGroup) view.findViewById(R.id.filter_duration_layout);
        mDurationTitle = (TextView) view.findViewById(R.id.filter_duration_title_lbl);
        mDurationShort = (TextView) view.findViewById(R.id.filter_duration_short_lbl);
        mDurationMedium = (TextView) view.findViewById(R.id.filter_duration_medium_lbl);
        mDurationLong = (TextView) view.findViewById(R.id.filter_duration_long_lbl);

        // The Filter comes from the view tag set by setDurationShortState during refreshUI. The
        // listener sends a click tag, toggles the filter, then redraws only this option; the
        // redraw also calls refreshValidate.
        mDurationShort.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XitiUtils.sendXitiClic(getRequestContext(), "Bouton_duree_1", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                        Filter filter = (Filter) v.getTag();
                        filter.toggle();
                        setDurationShortState(filter);
                    }
                }
        );

        mDurationMedium.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XitiUtils.sendXitiClic(getRequestContext(), "Bouton_duree_2", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                        Filter filter = (Filter) v.getTag();
                        filter.toggle();
                        setDurationMediumState(filter);
                    }
                }
        );

        mDurationLong.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XitiUtils.sendXitiClic(getRequestContext(), "Bouton_duree_3", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                        Filter filter = (Filter) v.getTag();
                        filter.toggle();
                        setDurationLongState(filter);
                    }
                }
        );

        // Distance / Destination
        mPreferenceTitle = (TextView) view.findViewById(R.id.filter_preference_title_lbl);
        mPreferenceTabLayout = (ViewGroup) view.findViewById(R.id.filter_preference_tab_layout);
        mDistanceTabBtn = (TextView) view.findViewById(R.id.filter_distance_tab_btn);
        mDistanceLocalLbl = (TextView) view.findViewById(R.id.filter_distance_local_lbl);
        mDistanceMediumLbl = (TextView) view.findViewById(R.id.filter_distance_medium_lbl);
        mDistanceLargeLbl = (TextView) view.findViewById(R.id.filter_distance_large_lbl);

        // Distance Layout
        mDistanceLayout = (ViewGroup) view.findViewById(R.id.filter_distance_container);
        // The distance panel starts visible and the destination panel hidden; onActivityCreated
        // then switches to whichever tab the manager's state calls for.
        mDistanceLayout.setVisibility(View.VISIBLE);
        mDistanceTabBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XitiUtils.sendXitiClic(getRequestContext(), "Onglet_distance", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                        switchToDistanceTab();
                    }
                }
        );

        // Toggling a distance option on leads setDistanceMediumState to call disableDestination,
        // so choosing a distance clears any destination choice in the manager.
        mDistanceMediumLbl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XitiUtils.sendXitiClic(getRequestContext(), "Bouton_distance_2", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                        Filter filter = (Filter) v.getTag();
                        filter.toggle();
                        setDistanceMediumState(filter);
                    }
                }
        );

        mDistanceLargeLbl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XitiUtils.sendXitiClic(getRequestContext(), "Bouton_distance_3", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                        Filter filter = (Filter) v.getTag();
                        filter.toggle();
                        setDistanceLongState(filter);
                    }
                }
        );

        mDistanceLocalLbl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XitiUtils.sendXitiClic(getRequestContext(), "Bouton_distance_1", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                        Filter filter = (Filter) v.getTag();
                        filter.toggle();
                        setDistanceLocalState(filter);
                    }
                }
        );

        // Destination Layout
        mDestinationTabBtn = (TextView) view.findViewById(R.id.filter_destination_tab_btn);
        mDestinationLayout = (ViewGroup) view.findViewById(R.id.filter_destination_container);
        mDestinationLayout.setVisibility(View.GONE);
        // Switching tabs only changes which panel is shown; no filter state changes until an
        // option inside a panel is toggled.
        mDestinationTabBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XitiUtils.sendXitiClic(getRequestContext(), "Onglet_destination", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                        switchToDestinationTab();
                    }
                }
        );

        view.findViewById(R.id.filter_destination_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // managePendingState runs before the destination screen opens, so the
                        // manager's pending state is settled before another screen works on it. On
                        // return, onResume calls refreshUI to redraw the result.
                        mFilterManager.managePendingState();
                        XitiUtils.sendXitiClic(getRequestContext(), "Bouton_destination", XitiUtils.XitiLevel.LV7, ATParams.clicType.navigation);
                        mContract.startFilterDestinationScreen();
                    }
                }
        );

        // Thematic
        mThematicTitle = (TextView) view.findViewById(R.id.filter_thematic_title_lbl);
        mThematicListLayout = (LinearLayout) view.findViewById(R.id.filter_thematic_list_layout);

        // Departure
        mDepartureTitle = (TextView) view.findViewById(R.id.filter_departure_title_lbl);
        mDepartureListLayout = (LinearLayout) view.findViewById(R.id.filter_departure_list_layout);

        // Validate
        mValidateBtn = (Button) view.findViewById(R.id.filter_validate_btn);
        // All logic for the three outcomes lives in validate.
        mValidateBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        validate();
                    }
                }
        );
    }

    /**
     * The Boolean tags record which tab is selected. The left and right backgrounds and the white
     * and blue text colours are swapped to match, then exactly one panel is made visible.
     */
    private void switchToDistanceTab() {
        mDistanceTabBtn.setTag(true);
        mDestinationTabBtn.setTag(false);

        mDistanceTabBtn.setBackgroundResource(R.drawable.filter_enable_left_bkg);
        mDistanceTabBtn.setTextColor(getResources().getColor(R.color.white));
        mDestinationTabBtn.setBackgroundResource(R.drawable.filter_disable_right_bkg);
        mDestinationTabBtn.setTextColor(getResources().getColor(R.color.blue));

        mDistanceLayout.setVisibility(View.VISIBLE);
        mDestinationLayout.setVisibility(View.GONE);
    }

    /**
     * Mirror of switchToDistanceTab: the destination button gets the enabled right-hand
     * background, and only the destination panel stays visible.
     */
    private void switchToDestinationTab() {
        mDistanceTabBtn.setTag(false);
        mDestinationTabBtn.setTag(true);

        mDestinationTabBtn.setBackgroundResource(R.drawable.filter_enable_right_bkg);
        mDestinationTabBtn.setTextColor(getResources().getColor(R.color.white));
        mDistanceTabBtn.setBackgroundResource(R.drawable.filter_disable_left_bkg);
        mDistanceTabBtn.setTextColor(getResources().getColor(R.color.blue));

        mDistanceLayout.setVisibility(View.GONE);
        mDestinationLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The manager is first assigned here. Every click listener and refreshUI dereference it,
        // and onResume runs after onActivityCreated, so the first refreshUI already has a loaded
        // manager.
        mFilterManager = FilterManager.getInstance();
        mFilterManager.load();

        // Switch to relevant tab (destination or distance)
        if (mFilterManager.hasDestinationEnable()) {
            switchToDestinationTab();
        } else {
            switchToDistanceTab();
        }

        // manageVisibility runs once per activity creation, not on every resume, because the set
        // of available options is only checked after load.
        manageVisibility();

        XitiUtils.sendXitiPage(getRequestContext(), "Filtre", XitiUtils.XitiLevel.LV7);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made elsewhere, such as on the destination
        // screen, and rebuilds the thematic and departure lists.
        refreshUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.filter, menu);
        // The item reference is kept so refreshValidate can show or hide it later without
        // invalidating the menu.
        mResetMenu = menu.findItem(R.id.actionbar_reset);
        mResetMenu.setTitle(getIceFoxText(R.string.mob_voyage_filters_global_button_reset));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The reset item is shown only while the manager has at least one enabled filter.
        manageResetMenuVisibility();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isMenuOptionHandled = true;

        switch(item.getItemId()) {
            case R.id.actionbar_reset :
                XitiUtils.sendXitiClic(getRequestContext(), "Bouton_r\u00e9initialiser", XitiUtils.XitiLevel.LV7, ATParams.clicType.action);
                // Nothing changes unless the user confirms. On confirmation the manager is reset
                // and saved, refreshUI redraws from the cleared state, the reset flag lets
                // validate report a change, and the host is told.
                DialogsManager.filterResetConfirmation(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFilterManager.reset();
                        mFilterManager.save();
                        refreshUI();
                        mFilterHasReset = true;
                        mContract.onFilterReset();
                    }
                });
                break;

            default:
                // Returning false lets other handlers, such as the activity, process menu items
                // this fragment does not own.
                isMenuOptionHandled = false;
        }

        return isMenuOptionHandled;
    }

    /**
     * Reads the visibility from the manager; the overload below takes an explicit value.
     */
    private void manageResetMenuVisibility() {
        manageResetMenuVisibility(mFilterManager.hasFilterEnable());
    }

    private void manageResetMenuVisibility(boolean visible) {
        if (mResetMenu != null) {
            mResetMenu.setVisible(visible);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        // Clearing the reference stops later refreshValidate calls from touching an item of a
        // destroyed menu.
        mResetMenu = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference avoids holding a detached activity, since the instance
        // is retained; validate's task callback checks for this null.
        mContract = null;
    }

    /**
     * An option with no Filter is made INVISIBLE, not GONE, so the remaining options keep their
     * positions in the three-slot row. This method never makes a label visible again.
     */
    private void manageVisibility() {
        // Duration
        Filter filter = mFilterManager.getDurationShortFilter();
        if (filter == null) {
            mDurationShort.setVisibility(View.INVISIBLE);
        }
        filter = mFilterManager.getDurationMediumFilter();
        if (filter == null) {
            mDurationMedium.setVisibility(View.INVISIBLE);
        }
        filter = mFilterManager.getDurationLongFilter();
        if (filter == null) {
            mDurationLong.setVisibility(View.INVISIBLE);
        }

        // Distance
        filter = mFilterManager.getDistanceLocalFilter();
        if (filter == null) {
            mDistanceLocalLbl.setVisibility(View.INVISIBLE);
        }
        filter = mFilterManager.getDistanceMediumFilter();
        if (filter == null) {
            mDistanceMediumLbl.setVisibility(View.INVISIBLE);
        }
        filter = mFilterManager.getDistanceLargeFilter();
        if (filter == null) {
            mDistanceLargeLbl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds every section from the manager. Each section's title and container are shown or
     * removed together depending on whether the manager has filters of that kind.
     */
    private void refreshUI() {
        // Departure
        if (mFilterManager.hasDepartureFilter()) {
            mDepartureTitle.setVisibility(View.VISIBLE);
            mDepartureListLayout.setVisibility(View.VISIBLE);
            // drawFilter clears the container first, so calling this on every resume does not
            // duplicate rows.
            drawFilter(mDepartureListLayout, mFilterManager.getDepartureList());
        } else {
            mDepartureTitle.setVisibility(View.GONE);
            mDepartureListLayout.setVisibility(View.GONE);
        }

        // Thematic
        if (mFilterManager.hasThematicFilter()) {
            mThematicTitle.setVisibility(View.VISIBLE);
            mThematicListLayout.setVisibility(View.VISIBLE);
            drawFilter(mThematicListLayout, mFilterManager.getThematicList());
        } else {
            mThematicTitle.setVisibility(View.GONE);
            mThematicListLayout.setVisibility(View.GONE);
        }

        // Duration
        if (mFilterManager.hasDurationFilter()) {
            mDurationTitle.setVisibility(View.VISIBLE);
            mDurationLayout.setVisibility(View.VISIBLE);
            // Short
            setDurationShortState(mFilterManager.getDurationShortFilter());
            // Medium
            setDurationMediumState(mFilterManager.getDurationMediumFilter());
            // Long
            setDurationLongState(mFilterManager.getDurationLongFilter());
        } else {
            mDurationTitle.setVisibility(View.GONE);
            mDurationLayout.setVisibility(View.GONE);
        }

        // DISTANCE / DESTINATION
        boolean distanceEnable = mFilterManager.hasDistanceFilter();
        boolean destinationEnable = mFilterManager.hasDestinationFilter();
        // Four cases: both kinds enabled shows the tabs and leaves the choice of panel to the last
        // switchTo call; one kind shows only its panel without tabs; neither hides the whole
        // section.
        if (distanceEnable && destinationEnable) {
            // DISTANCE AND DESTINATION ENABLE
            // Main Title
            mPreferenceTitle.setVisibility(View.VISIBLE);

            // Tab Button
            mPreferenceTabLayout.setVisibility(View.VISIBLE);

            // Distance
            setDistanceLocalState(mFilterManager.getDistanceLocalFilter());
            // Drawing a distance option that is enabled also calls disableDestination, so
            // redrawing can itself clear a destination choice in the manager.
            setDistanceMediumState(mFilterManager.getDistanceMediumFilter());
            setDistanceLongState(mFilterManager.getDistanceLargeFilter());

        } else if (distanceEnable) {
            // DISTANCE ONLY ENABLE
            // Main Title
            mPreferenceTitle.setVisibility(View.VISIBLE);

            // Switch Layout
            mDistanceLayout.setVisibility(View.VISIBLE);
            mDestinationLayout.setVisibility(View.GONE);

            // Hide Tab Button
            mPreferenceTabLayout.setVisibility(View.GONE);

            // Distance
            setDistanceLocalState(mFilterManager.getDistanceLocalFilter());
            setDistanceMediumState(mFilterManager.getDistanceMediumFilter());
            setDistanceLongState(mFilterManager.getDistanceLargeFilter());

        } else if (destinationEnable) {
            // DESTINATION ONLY ENABLE
            // Main Title
            mPreferenceTitle.setVisibility(View.VISIBLE);

            // Switch Layout
            mDistanceLayout.setVisibility(View.GONE);
            mDestinationLayout.setVisibility(View.VISIBLE);

            // Hide Tab Button
            mPreferenceTabLayout.setVisibility(View.GONE);

        } else {
            // DISTANCE AND DESTINATION DISABLE
            mPreferenceTitle.setVisibility(View.GONE);

            mDistanceLayout.setVisibility(View.GONE);
            mDestinationLayout.setVisibility(View.GONE);

            mPreferenceTabLayout.setVisibility(View.GONE);
        }

        // Validate btn
        refreshValidate();
    }

    /**
     * Two independent checks: any enabled filter controls the reset item, and any unsaved change
     * controls the validate button colour.
     */
    private void refreshValidate() {
        // Menu
        if (mFilterManager.hasFilterEnable()) {
            manageResetMenuVisibility(true);
        } else {
            manageResetMenuVisibility(false);
        }

        // Button
        if (mFilterManager.hasFilterChange()) {
            mValidateBtn.setBackgroundColor(getResources().getColor(R.color.validate_enable_filter_btn));
        } else {
            mValidateBtn.setBackgroundColor(getResources().getColor(R.color.validate_disable_btn));
        }
    }

    //-------------------------------------------
    // DISTANCE
    //-------------------------------------------

    private void setDistanceLocalState(Filter filter) {
        // A null filter leaves the label untouched, including its tag. A selectable filter gets
        // the on or off icon and matching colour; when it is on, the destination choice is
        // disabled because distance and destination exclude each other. A non-selectable filter
        // gets a faded off icon and light grey text and skips refreshValidate.
        if (filter != null) {
            if (filter.isSelectable()) {
                if (filter.isEnable()) {
                    mFilterManager.disableDestination();
                    mDistanceLocalLbl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.distance_france_on, 0, 0);
                    mDistanceLocalLbl.setTextColor(getResources().getColor(R.color.validate_enable_filter_btn));
                } else {
                    mDistanceLocalLbl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.distance_france_off, 0, 0);
                    mDistanceLocalLbl.setTextColor(getResources().getColor(R.color.validate_disable_btn));
                }

                refreshValidate();
            } else {
                Drawable icon = CompatibilityUtils.getDrawable(getResources(), R.drawable.distance_france_off);
                ResourcesCompat.getDrawable(getResources(), R.drawable.distance_france_off, null);
                // mutate gives this drawable its own state, so setting alpha to 70 of 255 fades
                // only this icon and not other users of the same resource.
                icon.mutate().setAlpha(70);
                mDistanceLocalLbl.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                mDistanceLocalLbl.setTextColor(getResources().getColor(R.color.gray_vlight));
            }
            // The tag is set on every non-null call, so the click listener always gets the Filter
            // from the latest refresh.
            mDistanceLocalLbl.setTag(filter);
        }

    }

    /**
     * Same rules as setDistanceLocalState for the medium distance option: enabling it disables the
     * destination, and a non-selectable filter is drawn faded and grey.
     */
    private void setDistanceMediumState(Filter filter) {
        if (filter != null) {
            if (filter.isSelectable()) {
                if (filter.isEnable()) {
                    mFilterManager.disableDestination();
                    mDistanceMediumLbl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.distance_moins4h_on, 0, 0);
                    mDistanceMediumLbl.setTextColor(getResources().getColor(R.color.validate_enable_filter_btn));
                } else {
                    mDistanceMediumLbl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.distance_moins4h_off, 0, 0);
                    mDistanceMediumLbl.setTextColor(getResources().getColor(R.color.validate_disable_btn));
                }

                refreshValidate();
            } else {
                Drawable icon = CompatibilityUtils.getDrawable(getResources(), R.drawable.distance_moins4h_off);
                icon.mutate().setAlpha(70);
                mDistanceMediumLbl.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                mDistanceMediumLbl.setTextColor(getResources().getColor(R.color.gray_vlight));
            }
            mDistanceMediumLbl.setTag(filter);
        }

    }

    /**
     * Same rules as setDistanceLocalState, applied to the label bound to the manager's large
     * distance filter.
     */
    private void setDistanceLongState(Filter filter) {
        if (filter != null) {
            if (filter.isSelectable()) {
                if (filter.isEnable()) {
                    mFilterManager.disableDestination();
                    mDistanceLargeLbl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.distance_plus4h_on, 0, 0);
                    mDistanceLargeLbl.setTextColor(getResources().getColor(R.color.validate_enable_filter_btn));
                } else {
                    mDistanceLargeLbl.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.distance_plus4h_off, 0, 0);
                    mDistanceLargeLbl.setTextColor(getResources().getColor(R.color.validate_disable_btn));
                }

                refreshValidate();
            } else {
                Drawable icon = CompatibilityUtils.getDrawable(getResources(), R.drawable.distance_plus4h_off);
                icon.mutate().setAlpha(70);
                mDistanceLargeLbl.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                mDistanceLargeLbl.setTextColor(getResources().getColor(R.color.gray_vlight));
            }
            mDistanceLargeLbl.setTag(filter);
        }

    }

    //-------------------------------------------
    // DURATION
    //-------------------------------------------

    private void setDurationShortState(Filter filter) {
        // Like the distance setters but without touching the destination; durations can be
        // combined freely with the other filters.
        if (filter != null) {
            if (filter.isSelectable()) {
                if (filter.isEnable()) {
                    mDurationShort.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.duree_courte_on, 0, 0);
                    mDurationShort.setTextColor(getResources().getColor(R.color.validate_enable_filter_btn));
                } else {
                    mDurationShort.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.duree_courte_off, 0, 0);
                    mDurationShort.setTextColor(getResources().getColor(R.color.validate_disable_btn));
                }

                refreshValidate();
            } else {
                Drawable icon = CompatibilityUtils.getDrawable(getResources(), R.drawable.duree_courte_off);
                icon.mutate().setAlpha(70);
                mDurationShort.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                mDurationShort.setTextColor(getResources().getColor(R.color.gray_vlight));
            }
            mDurationShort.setTag(filter);
        }

    }

    /**
     * Same pattern as setDurationShortState for the medium duration option.
     */
    private void setDurationMediumState(Filter filter) {
        if (filter != null) {
            if (filter.isSelectable()) {
                if (filter.isEnable()) {
                    mDurationMedium.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.duree_moyenne_on, 0, 0);
                    mDurationMedium.setTextColor(getResources().getColor(R.color.validate_enable_filter_btn));
                } else {
                    mDurationMedium.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.duree_moyenne_off, 0, 0);
                    mDurationMedium.setTextColor(getResources().getColor(R.color.validate_disable_btn));
                }

                refreshValidate();
            } else {
                Drawable icon = CompatibilityUtils.getDrawable(getResources(), R.drawable.duree_moyenne_off);
                icon.mutate().setAlpha(70);
                mDurationMedium.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                mDurationMedium.setTextColor(getResources().getColor(R.color.gray_vlight));
            }
            mDurationMedium.setTag(filter);
        }

    }

    /**
     * Same pattern as setDurationShortState for the long duration option. The tag written at the
     * end replaces any earlier tag, so the click listener receives the Filter.
     */
    private void setDurationLongState(Filter filter) {
        if (filter != null) {
            if (filter.isSelectable()) {
                if (filter.isEnable()) {
                    mDurationLong.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.duree_longue_on, 0, 0);
                    mDurationLong.setTextColor(getResources().getColor(R.color.validate_enable_filter_btn));
                    mDurationLong.setTag(true);
                } else {
                    mDurationLong.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.duree_longue_off, 0, 0);
                    mDurationLong.setTextColor(getResources().getColor(R.color.validate_disable_btn));
                }

                refreshValidate();
            } else {
                Drawable icon = CompatibilityUtils.getDrawable(getResources(), R.drawable.duree_longue_off);
                icon.mutate().setAlpha(70);
                mDurationLong.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                mDurationLong.setTextColor(getResources().getColor(R.color.gray_vlight));
            }

            mDurationLong.setTag(filter);
        }

    }

    /**
     * Lays out filters two per row. The loop index moves forward a second time inside the body, so
     * five filters give the rows (0,1), (2,3) and (4, empty). Each cell has zero width, weight 1
     * and a fixed 30 dp height converted to pixels. The empty View keeps a lone last cell at half
     * width instead of stretching it.
     */
    private void drawFilter(LinearLayout layout, List<Filter> filterList) {
        layout.removeAllViews();

        int mediumMargin = getResources().getDimensionPixelSize(R.dimen.margin_medium);
        int largeMargin = getResources().getDimensionPixelSize(R.dimen.margin_large);
        int cellHeight = (int) DeviceUtils.dipToPx(getRequestContext(), 30);

        // One LayoutParams object is shared by every row, and another by every cell, since all
        // rows and cells are sized alike.
        LinearLayout.LayoutParams filterParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(0, cellHeight, 1f);
        viewParam.leftMargin = largeMargin;
        viewParam.topMargin = mediumMargin;

        for (int i=0; i < filterList.size(); i++) {
            // Line
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(filterParam);

            // First Col
            TextView cell = newFilterCol(filterList.get(i));
            cell.setLayoutParams(viewParam);
            linearLayout.addView(cell);

            // Second Col
            i++;
            if (i < filterList.size()) {
                cell = newFilterCol(filterList.get(i));
                cell.setLayoutParams(viewParam);
                linearLayout.addView(cell);
            } else {
                // Empty View
                View view = new View(getActivity());
                view.setLayoutParams(viewParam);
                linearLayout.addView(view);
            }

            layout.addView(linearLayout);
        }
    }

    /**
     * The Filter is stored as the cell's tag for mFilterClickListener. Only selectable filters get
     * the listener; the others get the not-matching background and grey text and cannot be
     * clicked.
     */
    private TextView newFilterCol(Filter filter) {
        FormattedTextView cell = new FormattedTextView(getActivity());
        cell.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        cell.setText(filter.label);
        cell.setTypeFace(FontManager.AvailableFont.HELVETICA_NEUE_LIGHT);
        cell.setTag(filter);

        if (filter.isSelectable()) {
            cell.setOnClickListener(mFilterClickListener);
            if (!filter.isEnable()) {
                cell.setBackgroundResource(R.drawable.filter_disable_bkg);
                cell.setTextColor(getResources().getColor(R.color.validate_disable_btn));

            } else {
                cell.setBackgroundResource(R.drawable.filter_enable_bkg);
                cell.setTextColor(getResources().getColor(R.color.validate_enable_filter_btn));
            }
        } else {
            cell.setBackgroundResource(R.drawable.filter_notmatch_bkg);
            cell.setTextColor(getResources().getColor(R.color.gray_vlight));
        }

        return cell;
    }

    /**
     * The new look is chosen from the state before the toggle: an enabled filter is drawn as
     * disabled, then toggled off, and the reverse. Changing this order would draw the opposite of
     * the filter's real state. refreshValidate then updates the menu and button for the new state.
     */
    private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView cell = (TextView) view;

            Filter filter = (Filter) view.getTag();

            if (filter.isEnable()) {
                cell.setBackgroundResource(R.drawable.filter_disable_bkg);
                cell.setTextColor(getResources().getColor(R.color.validate_disable_btn));
            } else {
                cell.setBackgroundResource(R.drawable.filter_enable_bkg);
                cell.setTextColor(getResources().getColor(R.color.validate_enable_filter_btn));
            }

            filter.toggle();
            refreshValidate();
        }
    };

    /**
     * Three paths. With no change and no reset, the host gets onFilterNotChange and nothing is
     * saved. With a change but no enabled filter, the manager is saved at once and onFilterChange
     * is called. Otherwise the saving waits on an asynchronous match check.
     */
    private void validate() {
        if (!mFilterManager.hasFilterChange() && !mFilterHasReset) {
            mContract.onFilterNotChange();
        } else {
            if (!mFilterManager.hasFilterEnable()) {
                mFilterManager.save();
                mContract.onFilterChange();
            } else {
                // Execute Task
                GetHasPendingFilterMatchTask getHasPendingFilterMatchTask = new GetHasPendingFilterMatchTask(new GetHasPendingFilterMatchTask.OnPendingFilterMatchesListener() {
                    @Override
                    public void onPendingFilterMatches(int currentCount, int shortlyCount) {
                        if (mContract != null) {
                            mFilterManager.setOperationFilteredCount(currentCount, shortlyCount);
                            mFilterManager.save();
                            mContract.onFilterChange();
                        }
                    }

                    @Override
                    public void onPendingFilterNotMatch() {
                        DialogsManager.filterNoOperationMatch(getActivity());
                    }
                });
                getHasPendingFilterMatchTask.execute();
            }
        }
    }

    @Override
    protected String getA4SView() {
        // Fixed page name returned for getA4SView.
        return "Page_filtres";
    }
}
