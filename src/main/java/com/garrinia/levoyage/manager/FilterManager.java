package com.garrinia.levoyage.manager;

import com.activeandroid.ActiveAndroid;
import com.garrinia.levoyage.datasource.FilterDataSource;
import com.garrinia.levoyage.model.Filter;
import com.garrinia.levoyage.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Process-wide holder of the loaded filters. Until load() runs, the single filters and lists are
 * null and mFilters is empty, so the whole-list queries return false or an empty list.
 */
public class FilterManager {

  static final String TAG = FilterManager.class.getSimpleName();

	private Filter mDurationShortFilter;
	private Filter mDurationMediumFilter;
	private Filter mDurationLongFilter;

	private Filter mDistanceLocalFilter;
	private Filter mDistanceMediumFilter;
	private Filter mDistanceLargeFilter;

	private List<Filter> mDestinationList;
	private List<Filter> mThematicList;
	private List<Filter> mDepartureList;

	private List<Filter> mFilters = new ArrayList<Filter>();

	private int mCurrentFilteredOperationCount = 0;
	private int mShortlyFilteredOperationCount = 0;

	private FilterManager() {}

	public static FilterManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Holder idiom: INSTANCE is created on first getInstance() call, and class initialisation
	 * makes that creation thread-safe.
	 */
	private static class SingletonHolder {
		public static final FilterManager INSTANCE = new FilterManager();
	}

	/**
	 * Disable the stored filters and every enabled loaded filter.
	 *
	 * @see Filter#disable()
	 */
	public void disable() {
		// Clears the stored state through the data source and then the in-memory state, so both
		// agree without needing save().
		FilterDataSource.disableFilter();
		for (Filter filter : mFilters) {
			if (filter.isEnable()) {
				filter.disable();
			}
		}
	}

	/**
	 * Save the count of operation to display in filter screen if at least one filter is active.
	 *
	 * @param currentCount the count of all operation with the current filters set.
	 * @param shortlyCount the count of all operation with the shortly filters set.
	 */
	public void setOperationFilteredCount(final int currentCount, final int shortlyCount) {
		mCurrentFilteredOperationCount = currentCount;
		mShortlyFilteredOperationCount = shortlyCount;
	}

	/**
	 * Check if at least one filter has produced a filtered operation list not empty.
	 *
	 * @param isFinal <b>true</b> to check the current count, <b>false</b> to check the shortly count.
	 * @return <b>true</b> yes there is at least one operation corresponding to the set of filters.
	 */
	public boolean getHasOperationFiltered(final boolean isFinal) {
		boolean hasFiltered;

		hasFiltered = true;
		if (isFinal) {
			// Zero and negative counts both mean no operation matches.
			if (mCurrentFilteredOperationCount <= 0) {
				hasFiltered = false;
			}
		}
		else {
			if (mShortlyFilteredOperationCount <= 0) {
				hasFiltered = false;
			}
		}
		return (hasFiltered);
	}

	/**
	 * Save current filters status as the base one.
	 *
	 * @return <b>true</b> if all filters has been saved, <b>false</b> if the save process encounters an error.
	 * @see Filter#saveChange()
	 */
	public boolean save() {
		LogUtils.logInfo(TAG, "save");
		boolean state = false;
		try {
			// All filters are saved in one transaction. If any saveChange() throws, the
			// transaction is never marked successful, so endTransaction() rolls everything back
			// and false is returned.
			ActiveAndroid.beginTransaction();
			for (Filter filter : mFilters) {
				filter.saveChange();
			}
			state = true;
			ActiveAndroid.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.logWarn(TAG, e);
		}
		finally {
			try {
				// A failed commit here means nothing was stored, so false is returned.
				ActiveAndroid.endTransaction();
			}
			catch(Exception e) { LogUtils.logWarn(TAG, e); state = false; }
		}
		return state;
	}

	/**
	 * Load the filters from the data source and store them.
	 * After this the loaded filters have no pending change.
	 */
	public void load() {
		LogUtils.logInfo(TAG, "load");
		// The single filters may come back null and are then left out of mFilters below. The three
		// lists must be non-null, because addAll would throw on null.
		mDurationShortFilter = FilterDataSource.getDurationShortFilter();
		mDurationMediumFilter = FilterDataSource.getDurationMediumFilter();
		mDurationLongFilter = FilterDataSource.getDurationLongFilter();

		mDistanceLocalFilter = FilterDataSource.getDistanceLocal();
		mDistanceMediumFilter = FilterDataSource.getDistanceMedium();
		mDistanceLargeFilter = FilterDataSource.getDistanceLarge();

		mDestinationList = FilterDataSource.getDestinationFilterList();
		mDepartureList = FilterDataSource.getDepartureFilterList();
		mThematicList = FilterDataSource.getThematicFilterList();

		// Take note of all filters in a single list
		mFilters.clear();
		mFilters.add(mDurationShortFilter);
		mFilters.add(mDurationMediumFilter);
		mFilters.add(mDurationLongFilter);

		mFilters.add(mDistanceLocalFilter);
		mFilters.add(mDistanceMediumFilter);
		mFilters.add(mDistanceLargeFilter);

		mFilters.addAll(mDestinationList);
		mFilters.addAll(mDepartureList);
		mFilters.addAll(mThematicList);
		mFilters.removeAll(Collections.singleton(null));

		// The loaded state becomes the reference one
		for (Filter filter : mFilters) {
			if (filter != null) {
				filter.setNoChange();
			}
		}
	}

	/**
	 * Unlike disable(), this only touches the in-memory filters; the stored state changes only on
	 * save().
	 */
	public void reset() {
		LogUtils.logInfo(TAG, "reset");
		for (Filter filter : mFilters) {
			filter.disable();
		}
	}

	/**
	 * Check if there is any loaded filter with a change of state.
	 *
	 * @return <b>true</b> if there is at least one filter changes.
	 * @see Filter#hasChange()
	 */
	public boolean hasFilterChange() {
		for (Filter filter : mFilters) {
			if (filter.hasChange()) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * Check if there is any enable filter.
	 *
	 * @return <b>true</b> if there is at least one filter is enable.
	 * @see Filter#isEnable()
	 */
	public boolean hasFilterEnable() {
		for (Filter filter : mFilters) {
			if (filter.isEnable()) {
				return (true);
			}
		}
		return (false);
	}

	/**
	 * Returns the filters that should be applied, i.e. the enabled ones.
	 *
	 * @return a list of filters, can be empty but not null.
	 * @see Filter#isEnable()
	 */
	public List<Filter> getPendingFilters() {
		List<Filter> filtered;


		filtered = new ArrayList<Filter>();
		for (Filter filter : mFilters) {
			if (filter.isEnable()) {
				filtered.add(filter);
			}
		}
		return (filtered);
	}


	//
	// Check completely
	//
	public boolean hasFilter() {
		// Asks the data source directly, so the answer does not depend on load() having run.
		return (FilterDataSource.hasFilter());
	}


	//
	// Distance
	//
	public boolean hasDistanceFilter() {
		// True if any one of the three distance filters was loaded. disableDistance() skips the
		// ones that were not.
		return (mDistanceLocalFilter != null || mDistanceMediumFilter != null || mDistanceLargeFilter != null);
	}

	public void disableDistance() {
		if (mDistanceLocalFilter != null) {
			mDistanceLocalFilter.disable();
		}
		if (mDistanceMediumFilter != null) {
			mDistanceMediumFilter.disable();
		}
		if (mDistanceLargeFilter != null) {
			mDistanceLargeFilter.disable();
		}
	}

	public Filter getDistanceLocalFilter() {
		return (mDistanceLocalFilter);
	}

	public Filter getDistanceMediumFilter() {
		return (mDistanceMediumFilter);
	}

	public Filter getDistanceLargeFilter() {
		return (mDistanceLargeFilter);
	}

	//
	// Duration
	//
	public boolean hasDurationFilter() {
		return (mDurationShortFilter != null || mDurationMediumFilter != null || mDurationLongFilter != null);
	}

	public Filter getDurationShortFilter() {
		return (mDurationShortFilter);
	}

	public Filter getDurationMediumFilter() {
		return (mDurationMediumFilter);
	}

	public Filter getDurationLongFilter() {
		return (mDurationLongFilter);
	}

	//
	// Destination
	//
	public boolean hasDestinationFilter() {
		// A null list and an empty list both count as no destination filter.
		return (mDestinationList != null && mDestinationList.size() > 0);
	}

	public void disableDestination() {
		for (Filter filter : mDestinationList) {
			filter.disable();
		}
	}

	public boolean hasDestinationEnable() {
		if (mDestinationList != null) {
			for (Filter filter : mDestinationList) {
				if (filter.isEnable()) {
					return (true);
				}
			}
		}
		return (false);
	}

	/**
	 * Snapshots each destination's current enabled state into pending. It needs load() to have
	 * run, since mDestinationList is used without a null check.
	 */
	public void managePendingState() {
		for (Filter filter : mDestinationList) {
			filter.pending = filter.isEnable();
		}
	}

	public void saveDestination() {
		for (Filter filter : mDestinationList) {
			filter.savePending();
		}
	}

	public boolean hasDestinationChange() {
		if (mDestinationList != null) {
			for (Filter _filter : mDestinationList) {
				if (_filter.hasPendingChange()) {
					return (true);
				}
			}
		}
		return (false);
	}

	public List<Filter> getDestinationList() {
		return (mDestinationList);
	}


	//
	// Thematic
	//
	public boolean hasThematicFilter() {
		return (mThematicList != null && mThematicList.size() > 0);
	}

	public List<Filter> getThematicList() {
		return (mThematicList);
	}


	//
	// Departure countries
	//
	public boolean hasDepartureFilter() {
		return (mDepartureList != null && mDepartureList.size() > 0);
	}

	public List<Filter> getDepartureList() {
		return (mDepartureList);
	}

}
