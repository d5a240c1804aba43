/*
 * Drives Home's filter screen as a user would, then checks Home's first-tab sale list against ALL,
 * the unfiltered order. Each test starts signed in. Helpers move between Home, the filter screen
 * and the destination list, and each one waits for its target activity and settles before the next
 * step. Filter cells are found by their label text in visible views (cell, find). The saved choice
 * is read back through FilterDataSource (enabledLabels), so both the screen and the stored state
 * are checked.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.HomeTest.firstTab;
import static com.garrinia.levoyage.HomeTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.garrinia.levoyage.datasource.FilterDataSource;
import com.garrinia.levoyage.model.Filter;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.filters.FilterActivity;
import com.garrinia.levoyage.ui.activity.filters.FilterDestinationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Filters from Home's action bar: the filter screen, destinations, and the matching rules behind
 * Home's list (sales and their filter items in stubs/data/sales.json; no sale has "France" distance).
 */
@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	/**
	 * Home's first tab with no filter on, in display order; the first test also waits for the
	 * restored list to reach this size.
	 */
	private static final List<String> ALL = Arrays.asList("Marrakech : riads de charme", "Crète : hôtels les pieds dans l'eau",
			"Rome en liberté", "Ski à Chamonix", "Sicile : villages clubs", "Lisbonne et Porto");

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
	}

	@Test
	public void filterScreenTogglesEachKindValidatesMatchAndResets() {
		assertEquals(ALL, homeList());
		openFilters(R.id.actionbar_filter);

		// A value no sale carries is drawn in light grey, and a tap on it enables nothing, which
		// is why reset stays hidden.
		TextView france = cell("France");
		assertEquals(host.color(R.color.gray_vlight), france.getCurrentTextColor());
		france.performClick();
		assertFalse(host.menuItem(R.id.actionbar_reset).isVisible());

		// Taps values of several kinds; together they narrow Home to Rome alone.
		tap("Court", "Moins de 4h", "Ville", "Paris");
		// An enabled value takes the enabled colour, and reset becomes available.
		assertEquals(host.color(R.color.validate_enable_filter_btn), cell("Ville").getCurrentTextColor());
		assertTrue(host.menuItem(R.id.actionbar_reset).isVisible());
		host.click(R.id.filter_validate_btn);
		host.waitFor(HomeActivity.class);
		host.settle();
		assertEquals(Arrays.asList("Rome en liberté"), homeList());
		// While a filter is on, the action bar offers the update item instead of the filter item,
		// so later reopenings use actionbar_update.
		assertFalse(host.menuItem(R.id.actionbar_filter).isVisible());

		openFilters(R.id.actionbar_update);
		// Reset asks first, and the neutral button confirms. The screen stays open with the values
		// back in the disabled colour and nothing stored as enabled.
		host.clickMenu(R.id.actionbar_reset);
		assertTrue(host.texts().contains("Réinitialiser tous les filtres ?"));
		host.click(R.id.dialog_neutral_btn);
		assertTrue(host.top() instanceof FilterActivity);
		assertEquals(host.color(R.color.validate_disable_btn), cell("Ville").getCurrentTextColor());
		assertFalse(FilterDataSource.hasFilterEnable());
		host.top().onBackPressed();
		host.waitFor(HomeActivity.class);
		// The list reloads after the return, so the wait is on its size reaching all six sales
		// rather than on a single settle.
		host.waitFor(() -> homeList().size() == ALL.size());
		assertTrue(host.menuItem(R.id.actionbar_filter).isVisible());
	}

	@Test
	public void sameKindIsOrDifferentKindsAreAndNoMatchSavesNothing() {
		openFilters(R.id.actionbar_filter);
		// Two values of one kind widen the match, since either one suffices: three sales.
		tap("Ville", "Montagne");
		validateToHome();
		assertEquals(Arrays.asList("Rome en liberté", "Ski à Chamonix", "Lisbonne et Porto"), homeList());

		openFilters(R.id.actionbar_update);
		// A value of another kind must also hold, narrowing those three sales to two.
		tap("Court");
		validateToHome();
		assertEquals(Arrays.asList("Rome en liberté", "Ski à Chamonix"), homeList());

		openFilters(R.id.actionbar_update);
		// These taps leave a combination that no sale matches, so validating shows a message
		// instead of leaving.
		tap("Court", "Montagne", "Long");
		host.click(R.id.filter_validate_btn);
		host.waitFor(() -> host.texts().contains("Aucune vente ne correspond à vos filtres."));
		host.click(R.id.dialog_neutral_btn);
		// The filter screen stays open, and the stored filters are still the previous three, so
		// nothing from the failed choice was saved.
		assertTrue(host.top() instanceof FilterActivity);
		assertEquals(Arrays.asList("Court", "Montagne", "Ville"), enabledLabels());
		// Back leaves Home on the last saved filters.
		host.top().onBackPressed();
		host.waitFor(HomeActivity.class);
		host.settle();
		assertEquals(Arrays.asList("Rome en liberté", "Ski à Chamonix"), homeList());
	}

	@Test
	public void destinationsClearDistanceAndDistanceClearsDestinations() {
		openFilters(R.id.actionbar_filter);
		// A distance picked first is cleared once destinations are validated.
		tap("Moins de 4h");
		ListView list = openDestinations();
		List<String> shown = new ArrayList<>();
		// Reads every adapter item, not only drawn rows.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(((Filter) list.getAdapter().getItem(i)).label);
		}
		assertEquals(Arrays.asList("France", "Grèce", "Italie", "Maroc", "Portugal"), shown);
		// Rows 1 and 2 are Grèce and Italie.
		list.performItemClick(list.getChildAt(1), 1, 0);
		list.performItemClick(list.getChildAt(2), 2, 0);
		validateDestinations();
		// The distance cell is back in the disabled colour after the destinations are validated.
		assertEquals(host.color(R.color.validate_disable_btn), ((TextView) host.view(R.id.filter_distance_medium_lbl)).getCurrentTextColor());
		validateToHome();
		assertEquals(Arrays.asList("Crète : hôtels les pieds dans l'eau", "Rome en liberté", "Sicile : villages clubs"), homeList());

		openFilters(R.id.actionbar_update);
		// Choosing a distance on its tab clears the destinations: only "Moins de 4h" stays stored.
		host.click(R.id.filter_distance_tab_btn);
		tap("Moins de 4h");
		validateToHome();
		assertEquals(Arrays.asList("Marrakech : riads de charme", "Rome en liberté", "Lisbonne et Porto"), homeList());
		assertEquals(Arrays.asList("Moins de 4h"), enabledLabels());
	}

	@Test
	public void catalogueWithoutOneDistanceStillFiltersResetsAndRelaunches() {
		// The parameters came without the "France" distance.
		new Delete().from(Filter.class).where("type = ?", 1).and("filterId = ?", 11).execute();
		openFilters(R.id.actionbar_filter);
		tap("Moins de 4h");
		ListView list = openDestinations();
		// Row 1, Grèce, is the only destination chosen, which leaves Crete alone on Home.
		list.performItemClick(list.getChildAt(1), 1, 0);
		validateDestinations();
		validateToHome();
		assertEquals(Arrays.asList("Grèce"), enabledLabels());
		assertEquals(Arrays.asList("Crète : hôtels les pieds dans l'eau"), homeList());

		openFilters(R.id.actionbar_update);
		host.clickMenu(R.id.actionbar_reset);
		host.click(R.id.dialog_neutral_btn);
		assertFalse(FilterDataSource.hasFilterEnable());
		// After a reset, the app must still start through the splash and reach Home with the
		// reduced filter table.
		host.launch(SplashActivity.class);
		host.waitFor(HomeActivity.class);
	}

	private void openFilters(int item) {
		// Waits for the filter screen and settles, so the next cell lookup reads that screen.
		host.clickMenu(item);
		host.waitFor(FilterActivity.class);
		host.settle();
	}

	/** From the filters' destination tab to the destination list. */
	private ListView openDestinations() {
		host.click(R.id.filter_destination_tab_btn);
		host.click(R.id.filter_destination_btn);
		host.waitFor(FilterDestinationActivity.class);
		host.settle();
		return (ListView) host.view(R.id.filter_destination_list);
	}

	private void validateDestinations() {
		host.click(R.id.filter_destination_validate_btn);
		host.waitFor(FilterActivity.class);
		host.settle();
	}

	private void validateToHome() {
		host.click(R.id.filter_validate_btn);
		host.waitFor(HomeActivity.class);
		host.settle();
	}

	/**
	 * Taps each label in the given order and fails on the first one that is not found.
	 */
	private void tap(String... labels) {
		for (String label : labels) {
			cell(label).performClick();
		}
	}

	private static List<String> enabledLabels() {
		List<String> labels = new ArrayList<>();
		for (Filter f : FilterDataSource.getEnableFilter()) {
			labels.add(f.label);
		}
		// Natural order, so the comparison does not depend on storage order: for example Court,
		// Montagne, Ville.
		labels.sort(null);
		return labels;
	}

	/** The filter value with this label on the filter screen. */
	private TextView cell(String label) {
		TextView found = find(host.top().getWindow().getDecorView(), label);
		if (found == null) {
			// The error lists every text on screen, to show what was there instead.
			throw new AssertionError("no " + label + " in " + host.texts());
		}
		return found;
	}

	private static TextView find(View view, String label) {
		// A TextView matches by its text whatever its own visibility.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// Only VISIBLE groups are searched, so labels on a hidden tab are not found; the first
		// match in child order wins.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The sales in Home's first tab, in the order shown. */
	private List<String> homeList() {
		// Reads adapter items, so sales below the fold count too.
		return names(firstTab(host));
	}
}
