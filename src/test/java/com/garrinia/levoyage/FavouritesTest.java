/*
 * Drives the favourites features through the running app under Robolectric, and each test starts
 * signed in as the same member. Tests seed favourites through the data source with add. They then
 * check both the stored list (stored) and what the favourites screen draws (rowTexts, titles), so
 * storage and display are compared. Home's start checks are set up by back-dating the stored
 * last-check time with lastCheck and starting the app again through the splash with relaunch.
 * HomeTest reuses add and lastCheck.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.screen;
import static com.garrinia.levoyage.HomeTest.firstTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.garrinia.levoyage.datasource.FavoriteDataSource;
import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.product.ProductActivity;
import com.garrinia.levoyage.ui.activity.universe.UniverseListActivity;
import com.garrinia.levoyage.ui.dialog.postlogin.FavoriteReminderDialogFragment;
import com.garrinia.levoyage.ui.fragment.alerts.FavoriteFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsHomeFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Favourites: added and removed from a sale's and a product's menu, listed in "my favourites"
 * (phone swipe, tablet edit mode), pruned and recalled at Home's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Titles are compared exactly, accents and apostrophes included, with stored favourites and
	 * with on-screen rows.
	 */
	private static final String ROME = "Rome en liberté";
	private static final String CRETE = "Crète : hôtels les pieds dans l'eau";
	private static final String MARRAKECH = "Marrakech : riads de charme";

	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// add reads sales from the operation store, so it relies on the sales loaded after this
		// sign-in.
		host.signIn(MARIE, PASSWORD);
		host.settle();
	}

	/** The sale's own menu is run by CatalogueTest; here a sale that opens straight on its product. */
	@Test
	public void productMenuAddsAndRemovesItsSaleWithToast() {
		// This sale opens on ProductActivity rather than on a sale list, which is what makes the
		// product menu reachable.
		openSale("Ski à Chamonix");
		host.waitFor(ProductActivity.class);
		host.settle();
		// The off item is offered while the sale is not a favourite; tapping it stores the sale,
		// and the on item then removes it.
		host.clickMenu(R.id.actionbar_product_favorite_off);
		assertEquals("Ajouté à vos favoris", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Ski à Chamonix"), stored());
		host.clickMenu(R.id.actionbar_product_favorite_on);
		assertEquals("Retiré de vos favoris", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), stored());
		// After removal, the menu again offers the add item.
		assertTrue(host.menuItem(R.id.actionbar_product_favorite_off).isVisible());
	}

	@Test
	public void phoneListsSoonestFirstOpensSaleSwipeDeletesThenEmptyGoesHome() {
		// The rows are listed with the sale ending soonest first: Marrakech (one day) comes before
		// Crete (four days).
		add(101, 104);
		host.click(R.id.menu_favorite_layout);
		host.settle();
		assertEquals(Arrays.asList(MARRAKECH, "Se termine dans 1 jours", CRETE, "Se termine dans 4 jours"), rowTexts());

		AbsListView list = list();
		// Row 1 is Crete; a tap opens its sale screen.
		list.performItemClick(list.getChildAt(1), 1, 0);
		host.waitFor(UniverseListActivity.class);
		host.settle();
		assertTrue(host.texts().contains("Tous les produits"));
		// Back must return to Home with the favourites screen still in front, because list()
		// asserts FavoriteFragment before reading rows.
		host.top().onBackPressed();
		host.waitFor(HomeActivity.class);
		host.settle();

		// Deleting row 0 removes Marrakech, leaving Crete as the only row.
		swipeDelete(0);
		assertEquals("Retiré de vos favoris", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(CRETE, "Se termine dans 4 jours"), rowTexts());
		swipeDelete(0);
		// With the last row gone, the list gives way to the empty layout, and storage is empty
		// too.
		assertEquals(View.VISIBLE, host.view(R.id.favorite_empty_layout).getVisibility());
		assertEquals(Arrays.asList(), stored());
		host.click(R.id.favorite_empty_btn);
		host.settle();
		assertTrue(screen(host) instanceof OperationsHomeFragment);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletModifyTicksSeveralDeletesAndCancels() {
		// The insertion order differs from the display order below; the screen sorts the rows
		// itself.
		add(102, 101, 104);
		host.click(R.id.menu_favorite_layout);
		host.settle();
		assertEquals(Arrays.asList(MARRAKECH, CRETE, ROME), titles(rowTexts()));
		// The delete action appears only in edit mode.
		assertFalse(host.menuItem(R.id.actionbar_favorite_delete).isVisible());

		// Edit mode shows a selection button on each row, and taps then tick rows instead of
		// opening sales.
		host.clickMenu(R.id.actionbar_favorite_update);
		AbsListView list = list();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.favorite_selection_btn).getVisibility());
		// Rows 0 and 2 (Marrakech and Rome) are ticked; a single delete removes both and leaves
		// only Crete, in storage and on screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 0);
		host.clickMenu(R.id.actionbar_favorite_delete);
		host.settle();
		assertEquals("Suppression des favoris sélectionnés.", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(CRETE), stored());
		assertEquals(Arrays.asList(CRETE), titles(rowTexts()));

		// Cancel leaves edit mode: the selection buttons go GONE and the edit action returns.
		host.clickMenu(R.id.actionbar_favorite_cancel);
		host.settle();
		assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.favorite_selection_btn).getVisibility());
		assertTrue(host.menuItem(R.id.actionbar_favorite_update).isVisible());
	}

	@Test
	public void homeStartDeletesExpiredAndRemindsThoseEndingWithinTwoDaysOncePerDayCount() {
		add(102, 101, 104);
		// Rome's expiry is moved one minute (60000 ms) into the past and saved, which makes it the
		// expired favourite Home's start must delete.
		for (Favorite f : FavoriteDataSource.getFavoriteList()) {
			if (f.title.equals(ROME)) {
				f.expireDate = System.currentTimeMillis() - 60000;
				f.save();
			}
		}
		// Back-dates the last check by one day (86400000 ms) so that the next Home start runs the
		// check.
		lastCheck(System.currentTimeMillis() - 86400000L);

		// Rome is deleted. Marrakech, which ends in one day, is reminded. Crete, which ends in
		// four days and is outside the two-day window, is not.
		relaunch();
		host.waitFor(() -> !AppHost.dialogs().isEmpty());
		List<String> texts = new ArrayList<>();
		// The dialog has its own window, outside host.top(), so its texts are gathered from its
		// whole decor view.
		texts(AppHost.dialogs().get(0).getWindow().getDecorView(), texts);
		assertTrue(texts.contains(MARRAKECH));
		assertTrue(texts.contains("Se termine dans 1 jours"));
		assertFalse(texts.contains(CRETE));
		assertEquals(Arrays.asList(MARRAKECH, CRETE), stored());
		// Dismissed so that the second start begins with no dialog open.
		AppHost.dialogs().get(0).dismiss();

		// A second start on the same day: the first start's check counts for the day, so no
		// reminder dialog appears and no fragment exists under the reminder's tag.
		relaunch();
		host.settle();
		assertTrue(AppHost.dialogs().isEmpty());
		assertEquals(null, ((FragmentActivity) host.top()).getSupportFragmentManager()
				.findFragmentByTag(FavoriteReminderDialogFragment.class.getSimpleName()));
	}

	/** The app started again by the user: the splash signs in with the stored member, up to a new Home. */
	private void relaunch() {
		// The current top activity is kept so that the wait ends only on a new HomeActivity, not
		// on the one already showing.
		Object before = host.top();
		host.launch(SplashActivity.class);
		host.waitFor(() -> host.top() instanceof HomeActivity && host.top() != before);
	}

	/**
	 * Depth-first in child order. Every TextView, including subclasses such as buttons, adds its
	 * text; other leaf views add nothing.
	 */
	private static void texts(View view, List<String> out) {
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static void lastCheck(long time) {
		// commit() writes synchronously, so the value is in place before the next launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("APPLICATION_DATA", Context.MODE_PRIVATE)
				.edit().putLong("FAVORITE_LAST_CHECK_TIME", time).commit();
	}

	/** Favourites as the sale's menu stores them. */
	static void add(int... saleIds) {
		// Each id must name a sale in the operation store. The order of storage does not decide
		// the order the list is read in.
		for (int id : saleIds) {
			FavoriteDataSource.addToFavorite(OperationDataSource.getOperation(id));
		}
	}

	/**
	 * Titles come in the order getFavoriteList returns them, and tests compare that order exactly.
	 */
	private static List<String> stored() {
		List<String> titles = new ArrayList<>();
		for (Favorite f : FavoriteDataSource.getFavoriteList()) {
			titles.add(f.title);
		}
		return titles;
	}

	private AbsListView list() {
		// A wrong screen in front fails here with an assertion instead of a cast or null error.
		assertTrue(screen(host) instanceof FavoriteFragment);
		return (AbsListView) screen(host).getView().findViewById(R.id.favorite_list);
	}

	/** Title and expiry of each row on screen. */
	private List<String> rowTexts() {
		AbsListView list = list();
		List<String> texts = new ArrayList<>();
		// Only the rows currently laid out are read, not every adapter item. Each row adds two
		// entries: title, then expiry.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.favorite_title_lbl)).getText().toString());
			texts.add(((TextView) list.getChildAt(i).findViewById(R.id.favorite_expiry_lbl)).getText().toString());
		}
		return texts;
	}

	private static List<String> titles(List<String> rowTexts) {
		List<String> titles = new ArrayList<>();
		// Keeps entries 0, 2, 4 and so on: [Marrakech, "Se termine dans 1 jours", Crete, …] gives
		// [Marrakech, Crete].
		for (int i = 0; i < rowTexts.size(); i += 2) {
			titles.add(rowTexts.get(i));
		}
		return titles;
	}

	/** Swipes the row open and taps its delete button. */
	private void swipeDelete(int row) {
		// open(false) opens the row without the smooth animation, so the hidden delete button can
		// be clicked in the same step; settle then lets the removal and its toast happen.
		View view = list().getChildAt(row);
		((SwipeLayout) view.findViewById(R.id.favorite_swipe)).open(false);
		view.findViewById(R.id.favorite_delete_btn).performClick();
		host.settle();
	}

	/** Taps a sale in Home's first tab. */
	private void openSale(String name) {
		host.settle();
		AbsListView list = firstTab(host);
		// Searches every adapter item by fullName, not only drawn rows, and clicks with a null
		// view, the item's position and its id. The test fails if no sale has that name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Operation) list.getAdapter().getItem(i)).fullName)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		fail("no sale " + name);
	}
}
