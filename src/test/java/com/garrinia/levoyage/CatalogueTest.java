/*
 * Robolectric tests of sales opened from Home: their universe lists, product lists and favourites,
 * screens rebuilt after recreation, and the sliding panes of the tablet layout. The static helpers
 * are shared with other tests. openSale searches the view tree for Home's operation list and
 * clicks the row of a given operation id, retrying through host.waitFor until the row is shown.
 * rows renders every adapter row and keeps its first text, and tap clicks the first row whose
 * texts contain a string, then settles. Both go through texts, which turns French no-break spaces
 * into plain spaces so expected strings can use ordinary spaces.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garrinia.levoyage.datasource.FavoriteDataSource;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.result.UniverseResult;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.HomeTabletActivity;
import com.garrinia.levoyage.ui.activity.IntentFilterActivity;
import com.garrinia.levoyage.ui.activity.account.AuthenticationActivity;
import com.garrinia.levoyage.ui.activity.account.RemindPasswordActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionConfirmActivity;
import com.garrinia.levoyage.ui.activity.cart.PurchaseActivity;
import com.garrinia.levoyage.ui.activity.filters.FilterDestinationActivity;
import com.garrinia.levoyage.ui.activity.misc.PrivacyActivity;
import com.garrinia.levoyage.ui.activity.product.ProductActivity;
import com.garrinia.levoyage.ui.activity.product.ProductListActivity;
import com.garrinia.levoyage.ui.activity.product.ProductOfferListActivity;
import com.garrinia.levoyage.ui.activity.universe.UniverseListActivity;
import com.garrinia.levoyage.ui.fragment.EmptyFragment;
import com.garrinia.levoyage.ui.fragment.operation.CatalogFragment;
import com.garrinia.levoyage.ui.fragment.operation.UniverseListFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductListFragment;
import com.garrinia.levoyage.ui.widget.VelocityViewPager;
import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A current sale opened from Home, its universes and product lists, on phone and tablet. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void currentSaleOpensItsNativeOrWebCatalogueAndTogglesItsFavourite() {
		host.signIn(MARIE, PASSWORD);

		// Sale 101 has a native catalogue, with its universes in an expandable list.
		openSale(host, 101);
		host.waitFor(UniverseListActivity.class);
		assertEquals(Arrays.asList("Hôtels", "Circuits", "Tous les produits"), rows(host, R.id.universe_list));
		// The "off" menu item adds the sale, and the "on" item then becomes visible to remove it.
		host.clickMenu(R.id.actionbar_favorite_off);
		assertEquals("Ajouté à vos favoris", ShadowToast.getTextOfLatestToast());
		assertTrue(host.menuItem(R.id.actionbar_favorite_on).isVisible());
		assertEquals(Arrays.asList(101), favourites());

		host.back();
		openSale(host, 102);
		host.waitFor(UniverseListActivity.class);
		// Sale 102 shows its catalogue as a web page loaded from the server's /sale/102 address.
		assertEquals(host.server.url() + "/sale/102", shadowOf((WebView) host.view(R.id.web)).getLastLoadedUrl());
		host.clickMenu(R.id.actionbar_favorite_off);
		// Favourites come back in the order they were added.
		assertEquals(Arrays.asList(101, 102), favourites());
		host.clickMenu(R.id.actionbar_favorite_on);
		assertEquals("Retiré de vos favoris", ShadowToast.getTextOfLatestToast());
		assertFalse(host.menuItem(R.id.actionbar_favorite_on).isVisible());
		assertEquals(Arrays.asList(101), favourites());
	}

	@Test
	public void phoneUniversesLeadToProductListsAndASingleProductOpensDirectly() {
		host.signIn(MARIE, PASSWORD);
		openSale(host, 101);
		host.waitFor(UniverseListActivity.class);
		tap(host, R.id.universe_list, "Hôtels");
		// The first tap expands the "Hôtels" group, and the second taps its child universe.
		tap(host, R.id.universe_list, "Bord de mer");
		host.waitFor(ProductListActivity.class);
		// The first and last entries are the list's header and footer rows, which the adapter
		// counts as rows.
		assertEquals(Arrays.asList("Voir les offres", "Hôtel Minos Beach 4*", "Club Kalimera 3*", "Tous les produits"),
				rows(host, R.id.product_list));

		// The all-products button loads products from outside this universe and then hides itself.
		host.click(R.id.product_all_btn);
		host.waitFor(() -> rows(host, R.id.product_list).contains("Circuit Crète authentique"));
		assertEquals(View.GONE, host.view(R.id.product_all_btn).getVisibility());
		host.click(R.id.product_back_btn);
		host.waitFor(HomeActivity.class);

		// one product in the universe: its sheet opens at once
		openSale(host, 101);
		host.waitFor(UniverseListActivity.class);
		tap(host, R.id.universe_list, "Hôtels");
		tap(host, R.id.universe_list, "Clubs");
		host.waitFor(ProductActivity.class);
		assertTrue(texts(host).contains("Club Kalimera 3*"));

		// one universe with one product: straight from Home to the sheet
		while (!(host.top() instanceof HomeActivity)) {
			host.back();
		}
		openSale(host, 103);
		host.waitFor(ProductActivity.class);
		assertTrue(texts(host).contains("Forfait ski Chamonix 6 jours"));

		// one universe whose product (2101, the fourth) is gone: the empty product list
		host.server.catalogue().getAsJsonArray("products").get(3).getAsJsonObject().add("universes", new JsonArray());
		host.back();
		openSale(host, 103);
		host.waitFor(ProductListActivity.class);
		// Only the header and footer rows remain.
		assertEquals(Arrays.asList("Voir les offres", "Tous les produits"), rows(host, R.id.product_list));
	}

	@Test
	public void recreatedScreensKeepTheOneFragmentTheyRestore() {
		host.signIn(MARIE, PASSWORD);
		for (Class<? extends Activity> screen : Arrays.asList(AuthenticationActivity.class, RemindPasswordActivity.class,
				SubscriptionActivity.class, SubscriptionConfirmActivity.class, PrivacyActivity.class,
				FilterDestinationActivity.class, PurchaseActivity.class)) {
			// These screens are started with a bare intent, with no extras.
			assertOneFragmentOnceRecreated(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
		}
		openSale(host, 101);
		// The intent of the running screen is reused so the rebuilt copy gets the same extras.
		assertOneFragmentOnceRecreated(UniverseListActivity.class, host.waitFor(UniverseListActivity.class).getIntent());
		tap(host, R.id.universe_list, "Hôtels");
		tap(host, R.id.universe_list, "Bord de mer");
		assertOneFragmentOnceRecreated(ProductListActivity.class, host.waitFor(ProductListActivity.class).getIntent());
		tap(host, R.id.product_list, "Hôtel Minos Beach 4*");
		host.waitFor(ProductActivity.class);
		host.click(R.id.product_offers_btn);
		assertOneFragmentOnceRecreated(ProductOfferListActivity.class, host.waitFor(ProductOfferListActivity.class).getIntent());
	}

	/** A second copy of the screen, recreated as after a rotation, shows one fragment in its content. */
	private static void assertOneFragmentOnceRecreated(Class<? extends Activity> screen, Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup().recreate();
		// Idling the main looper runs any pending work, such as fragment transactions, before the
		// count is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The screen's simple name is the failure message, so a failing case names its screen.
		assertEquals(screen.getSimpleName(), 1, ((ViewGroup) c.get().findViewById(R.id.screen_content)).getChildCount());
		// Takes the built copy through its remaining lifecycle so it does not linger into the next
		// case.
		c.pause().stop().destroy();
	}

	@Test
	public void chosenUniverseStaysChosenWhenTheScreenIsRebuilt() {
		host.signIn(MARIE, PASSWORD);
		openSale(host, 101);
		UniverseListActivity screen = host.waitFor(UniverseListActivity.class);
		tap(host, R.id.universe_list, "Hôtels");
		tap(host, R.id.universe_list, "Bord de mer");
		host.waitFor(ProductListActivity.class);
		host.back();
		host.waitFor(UniverseListActivity.class);

		// the system keeps the screen's state as a parcel while the app is away, then rebuilds it
		Bundle state = new Bundle();
		// Fills the bundle through the activity's own onSaveInstanceState.
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
		Parcel parcel = Parcel.obtain();
		// Writing the bundle to a Parcel and reading it back forces the saved values through real
		// serialisation, as the system would.
		parcel.writeBundle(state);
		// Rewinds the parcel so reading starts at the bundle just written.
		parcel.setDataPosition(0);
		// The test's class loader lets the parcel rebuild the app's own Parcelable classes.
		Bundle kept = parcel.readBundle(getClass().getClassLoader());
		UniverseListActivity rebuilt = Robolectric.buildActivity(UniverseListActivity.class, screen.getIntent()).setup(kept).get();
		ExpandableListView list = (ExpandableListView) rebuilt.findViewById(R.id.universe_list);
		// The first child of the first group, the universe tapped before leaving, must still be
		// marked selected.
		assertTrue(((UniverseResult) list.getExpandableListAdapter().getChild(0, 0)).selected);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletCataloguePanesSlideInAndCloseOnSwipe() {
		// On the large-land configuration the signed-in screen is HomeTabletActivity.
		HomeTabletActivity home = (HomeTabletActivity) host.signIn(MARIE, PASSWORD);
		openSale(host, 101);
		// Opening the sale pushes the catalogue as one back-stack entry on Home.
		host.waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 1);
		host.settle();
		VelocityViewPager panes = (VelocityViewPager) host.view(R.id.catalog_panes);
		// The pager starts with two empty panes before the universe list, and it shows item 1.
		assertEquals(Arrays.asList(EmptyFragment.class, EmptyFragment.class, UniverseListFragment.class), panes(panes));
		assertEquals(1, panes.getCurrentItem());

		tap(host, R.id.universe_list, "Hôtels");
		tap(host, R.id.universe_list, "Bord de mer");
		// Choosing a universe appends a fourth pane with its products and moves to it.
		host.waitFor(() -> panes.getAdapter().getCount() == 4);
		assertEquals(ProductListFragment.class, panes(panes).get(3));
		assertEquals(3, panes.getCurrentItem());
		assertEquals(Arrays.asList("Voir les offres", "Hôtel Minos Beach 4*", "Club Kalimera 3*"), rows(host, R.id.product_list));
		// another universe replaces that product pane
		tap(host, R.id.universe_list, "Tous les produits");
		assertEquals(Arrays.asList("Voir les offres", "Hôtel Minos Beach 4*", "Club Kalimera 3*", "Circuit Crète authentique"),
				rows(host, R.id.product_list));
		host.back();
		assertEquals(1, panes.getCurrentItem());
		// the slide back runs on the frames a device would draw
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			panes.computeScroll();
		}

		// the user drags the panes to the right, off the screen: the catalogue closes
		panes.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			panes.fakeDragBy(panes.getWidth() / 20f);
		}
		panes.endFakeDrag();
		host.waitFor(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0);
		host.settle();
		// Once the back stack is empty no CatalogFragment remains, and the action bar drops its up
		// arrow.
		assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CatalogFragment));
		assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletAllProductsLinkIsNotReplayedWhenTheScreenIsRecreated() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		// The appvp link is routed through IntentFilterActivity to the all-products list of sale
		// 101.
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appvp://operation/101/all"), RuntimeEnvironment.getApplication(), IntentFilterActivity.class));
		host.waitFor(() -> host.top() instanceof HomeTabletActivity && host.top().findViewById(R.id.product_list) != null);
		host.settle();
		assertTrue(rows(host, R.id.product_list).contains("Circuit Crète authentique"));
		host.back(); // back to the universes
		host.settle();

		// re-created, as on a configuration change: the catalogue the link opened stays on them
		host.top().recreate();
		host.settle();
		FragmentManager fm = ((HomeTabletActivity) host.top()).getSupportFragmentManager();
		// A single back-stack entry shows the link was not run again when the activity was
		// recreated.
		assertEquals(1, fm.getBackStackEntryCount());
		// The catalogue fragment's tag equals the name of its back-stack entry.
		View catalogue = fm.findFragmentByTag(fm.getBackStackEntryAt(0).getName()).getView();
		// Item 1 is the universes pane that back led to before the recreation.
		assertEquals(1, ((VelocityViewPager) catalogue.findViewById(R.id.catalog_panes)).getCurrentItem());
	}

	/** The operations that the signed-in member keeps as favourites. */
	static List<Integer> favourites() {
		List<Integer> ids = new ArrayList<>();
		for (Favorite f : FavoriteDataSource.getFavoriteList()) {
			ids.add(f.operationId);
		}
		return ids;
	}

	/**
	 * Asks the adapter's getItem for each position and keeps only the class of what it returns.
	 */
	private static List<Class<?>> panes(VelocityViewPager pager) {
		List<Class<?>> classes = new ArrayList<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			classes.add(((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
		}
		return classes;
	}

	/** The texts on screen, with the no-break spaces of French prices as plain spaces. */
	static List<String> texts(AppHost host) {
		return plain(host.texts());
	}

	/** The texts of the view's tree, likewise. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		AppHost.collect(view, texts);
		return plain(texts);
	}

	/**
	 * Replaces both U+00A0 and U+202F with a plain space, in place, in the given list.
	 */
	private static List<String> plain(List<String> texts) {
		texts.replaceAll(t -> t.replace('\u00a0', ' ').replace('\u202f', ' '));
		return texts;
	}

	/** Taps the sale with this id in Home's list, once Home shows it. */
	static void openSale(AppHost host, int id) {
		host.waitFor(() -> openSale(host.top().getWindow().getDecorView(), id));
	}

	/**
	 * Depth-first search: a matching list that lacks the id falls through to its children, and the
	 * first click ends the whole search with true.
	 */
	private static boolean openSale(View v, int id) {
		// Only the visible operation_list counts, so a hidden copy of Home's list is never
		// clicked.
		if (v instanceof AbsListView && v.getId() == R.id.operation_list && v.isShown()) {
			AbsListView list = (AbsListView) v;
			Adapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				// Every item of this list is cast to Operation; its id field is what is compared,
				// not the position.
				if (((Operation) a.getItem(i)).id == id) {
					list.performItemClick(null, i, a.getItemId(i));
					return true;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (openSale(((ViewGroup) v).getChildAt(i), id)) {
				return true;
			}
		}
		return false;
	}

	/** The first text of each row of the list, as the list draws its rows when scrolled through. */
	static List<String> rows(AppHost host, int listId) {
		AbsListView list = (AbsListView) host.view(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = texts(list.getAdapter().getView(i, null, list));
			// A row with no text is kept as "" so the list still has one entry per adapter
			// position.
			rows.add(texts.isEmpty() ? "" : texts.get(0));
		}
		return rows;
	}

	/** Taps the row of the list (top screen or newest dialog) that shows this text. */
	static void tap(AppHost host, int listId, String text) {
		AbsListView list = (AbsListView) host.view(listId);
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, list);
			if (texts(row).stream().anyMatch(t -> t.contains(text))) {
				list.performItemClick(row, i, a.getItemId(i));
				host.settle();
				return;
			}
		}
		// The failure lists every row text to show what was on screen.
		throw new AssertionError("no row " + text + " in " + rows(host, listId));
	}
}
