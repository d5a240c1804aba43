/*
 * Drives Home after sign-in under Robolectric. It covers the sale tabs and lists, pull to refresh
 * against host.server, the phone drawer and the tablet's fixed menu, sign-out, the link to the
 * companion app and the favourite reminder. Scrolls, drawer slides and toasts run on the paused
 * main looper and are advanced by hand with idle and frames. pullToRefresh reports the spinner's
 * animation end by reflection. Server answers are changed through host.server before the action
 * that fetches them. The static helpers firstTab, names and title are shared with the favourites
 * and filter tests.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ad4screen.sdk.A4S;
import com.atinternet.tag.ATTag;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.datasource.OperationDataSource;
import com.garrinia.levoyage.manager.FontManager;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.StartActivity;
import com.garrinia.levoyage.ui.activity.universe.UniverseListActivity;
import com.garrinia.levoyage.ui.adapter.HomeOperationsAdapter;
import com.garrinia.levoyage.ui.adapter.OperationsAdapter;
import com.garrinia.levoyage.ui.fragment.account.AccountFragment;
import com.garrinia.levoyage.ui.fragment.account.AddressBookFragment;
import com.garrinia.levoyage.ui.fragment.alerts.FavoriteFragment;
import com.garrinia.levoyage.ui.fragment.cart.OrdersFragment;
import com.garrinia.levoyage.ui.fragment.misc.ContactFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsHomeFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Home after sign-in: sale tabs and lists, pull to refresh, the menu, sign-out, the favourite reminder. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * One day in milliseconds, used for expected dates in frenchDay and for back-dating the
	 * reminder check.
	 */
	private static final long DAY = 86400000L;

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void homeShowsSaleTabsCurrentFirstWithShortcutsAndSwipe() {
		host.signIn(MARIE, PASSWORD);
		// The lists are read right after, so this waits for the sale loader.
		loaded();

		TabLayout tabs = (TabLayout) host.view(R.id.operationshome_categories_tabs);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTabAt(i).getText().toString());
		}
		assertEquals(Arrays.asList("Accueil", "Séjours", "Hôtels", "Vols", "Activités"), titles);
		// the titles are drawn in the app's sans font
		Spanned title = (Spanned) tabs.getTabAt(1).getText();
		TextPaint paint = new TextPaint();
		for (CharacterStyle span : title.getSpans(0, title.length(), CharacterStyle.class)) {
			span.updateDrawState(paint);
		}
		assertEquals(FontManager.getInstance().getFont(FontManager.AvailableFont.SANS_REGULAR), paint.getTypeface());

		ViewPager pager = (ViewPager) host.view(R.id.home_operations_pager);
		// Lists are looked up by the tag they carry; this one holds every sale of the first page.
		ListView all = (ListView) pager.findViewWithTag("OperationsListFragment-1");
		// Current sales, closing soonest first, then the upcoming ones; only the current ones take a tap.
		assertEquals(Arrays.asList("Marrakech : riads de charme", "Crète : hôtels les pieds dans l'eau", "Rome en liberté",
				"Ski à Chamonix", "Sicile : villages clubs", "Lisbonne et Porto"), names(all));
		// The first four rows (current sales) are enabled; the last two (upcoming sales) are not.
		for (int i = 0; i < 6; i++) {
			assertEquals(i < 4, all.getAdapter().isEnabled(i));
		}
		// The soonest sale ends tomorrow, shown as today plus one day in the French "dd MMMM"
		// form. The typographic apostrophe must match exactly.
		assertEquals("Jusqu’au " + frenchDay(1), ((TextView) all.getChildAt(0).findViewById(R.id.operation_date_txt)).getText().toString());
		// A row that showed a sale without a date (the server's 0001-01-01) shows the date of the sale bound to it next.
		Operation dated = (Operation) all.getAdapter().getItem(0);
		// A Gson copy of the first sale, with only its endDate replaced.
		JsonObject json = new Gson().toJsonTree(dated).getAsJsonObject();
		json.addProperty("endDate", "0001-01-01T00:00:00");
		OperationsAdapter rows = new OperationsAdapter(host.top(), Arrays.asList(new Gson().fromJson(json, Operation.class), dated));
		// Row 0 hides its date. The same view, passed back as convertView for row 1, must show the
		// date again, so a recycled row does not keep the hidden state.
		View row = rows.getView(0, null, all);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.operation_date_txt).getVisibility());
		assertEquals(View.VISIBLE, rows.getView(1, row, all).findViewById(R.id.operation_date_txt).getVisibility());

		// The upcoming shortcut scrolls down to the upcoming sales; the crossing shows its toast.
		host.click(R.id.operationshome_upcoming_btn);
		// Smooth scrolling runs on the main looper; three seconds of looper time let it finish
		// before positions are read.
		idle(3000);
		assertTrue(all.getLastVisiblePosition() >= 4);
		assertEquals("Ventes à venir", toast());
		assertEquals("Ouverture le " + frenchDay(2),
				((TextView) all.getChildAt(4 - all.getFirstVisiblePosition()).findViewById(R.id.operation_date_txt)).getText().toString());
		host.click(R.id.operationshome_current_btn);
		idle(3000);
		assertEquals(0, all.getFirstVisiblePosition());
		assertEquals("Ventes en cours", toast());

		// A swipe to the next tab shows that kind of sale only, and is tracked under the tab's name.
		ATTag.getSentTags().clear();
		pager.beginFakeDrag();
		// A drag to the left by 70% of the width moves one page forward.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		idle(1000);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("onglet_Séjours", ATTag.getSentTags().get(0).getPage());
		ListView stays = (ListView) pager.findViewWithTag("OperationsListFragment0");
		assertEquals(Arrays.asList("Marrakech : riads de charme"), names(stays));

		// A current sale opens on a tap (a web sale here).
		stays.performItemClick(stays.getChildAt(0), 0, 0);
		host.waitFor(UniverseListActivity.class);
		host.settle();
		WebView web = AppHost.find(host.top().getWindow().getDecorView(), WebView.class);
		// The sale opens as a web page served by host.server.
		assertEquals(host.server.url() + "/sale/104", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletHomeHasSaleTabsAndFixedMenuOpeningEachScreen() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		assertEquals(5, ((TabLayout) host.view(R.id.operationshome_categories_tabs)).getTabCount());
		assertEquals(View.VISIBLE, host.view(R.id.menu_home_selector_view).getVisibility());

		// Each pair is a menu item and its selector view. Home comes last, so the loop ends back
		// on Home.
		int[][] items = {{R.id.menu_account_layout, R.id.menu_account_selector_view}, {R.id.menu_favorite_layout, R.id.menu_favorite_selector_view},
				{R.id.menu_orders_layout, R.id.menu_command_selector_view}, {R.id.menu_address_layout, R.id.menu_address_selector_view},
				{R.id.menu_contact_layout, R.id.menu_contact_selector_view}, {R.id.menu_home_layout, R.id.menu_home_selector_view}};
		Class<?>[] screens = {AccountFragment.class, FavoriteFragment.class, OrdersFragment.class, AddressBookFragment.class,
				ContactFragment.class, OperationsHomeFragment.class};
		for (int i = 0; i < items.length; i++) {
			host.click(items[i][0]);
			host.settle();
			assertTrue(screens[i].getSimpleName(), screens[i].isInstance(screen(host)));
			assertEquals(View.VISIBLE, host.view(items[i][1]).getVisibility());
			for (int[] other : items) {
				// Compared by array identity: only the tapped item's selector is VISIBLE, and
				// every other one is INVISIBLE.
				assertEquals(other == items[i] ? View.VISIBLE : View.INVISIBLE, host.view(other[1]).getVisibility());
			}
		}
	}

	@Test
	public void pullToRefreshStoresSignedOperationsAndShowsServerError() {
		host.signIn(MARIE, PASSWORD);
		loaded();
		ListView all = (ListView) host.view(R.id.home_operations_pager).findViewWithTag("OperationsListFragment-1");
		Fragment home = ((HomeActivity) host.top()).getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME_TAG");
		// Home's loader is keyed by the fragment's hashCode and kept here to check that the
		// refresh replaces it.
		Object loader = home.getLoaderManager().getLoader(home.hashCode());

		// Rome closes and Sicily opens on the server.
		host.server.sale(102).addProperty("endDay", -1);
		host.server.sale(105).addProperty("beginDay", -1);
		pullToRefresh();
		// The refresh is asynchronous, so the wait is until Rome drops from the list.
		host.waitFor(() -> !names(all).contains("Rome en liberté"));
		// Home's own loader was restarted, not a second one added.
		assertNotSame(loader, home.getLoaderManager().getLoader(home.hashCode()));
		// Sicily now ranks among the current sales and takes taps, and Rome is gone from the store
		// as well as from the list.
		assertEquals(Arrays.asList("Marrakech : riads de charme", "Crète : hôtels les pieds dans l'eau", "Sicile : villages clubs",
				"Ski à Chamonix", "Lisbonne et Porto"), names(all));
		assertTrue(all.getAdapter().isEnabled(2));
		assertNull(OperationDataSource.getOperation(102));
		assertTrue(OperationDataSource.getOperation(105).isCurrent);
		assertTrue(AppHost.dialogs().isEmpty());
		// The spinner stops after a successful refresh.
		assertFalse(refreshing());

		// The server refuses the signature of a locked member: its message shows and the lists stay.
		host.server.member(MARIE).addProperty("state", "locked");
		// The same gesture now meets the locked member's refusal.
		pullToRefresh();
		host.waitFor(() -> !AppHost.dialogs().isEmpty());
		assertTrue(host.texts().contains("Session expirée"));
		// The lists keep the five sales from the last successful refresh, and the spinner stops on
		// the error too.
		assertEquals(5, all.getAdapter().getCount());
		assertFalse(refreshing());
	}

	@Test
	public void saleWithACodeShorterThanSixIsListed() {
		// A four-character operation code is kept as given, and the sale still appears among the
		// six.
		host.server.sale(104).addProperty("operationCode", "MAR4");
		host.signIn(MARIE, PASSWORD);
		loaded();
		assertEquals(6, names(firstTab(host)).size());
		assertEquals("MAR4", OperationDataSource.getOperation(104).getOperationCode());
	}

	@Test
	public void arabicDeviceStillRefreshesSalesOpensOneAndFetchesOrders() {
		host.signIn(MARIE, PASSWORD);
		loaded();
		ListView all = (ListView) host.view(R.id.home_operations_pager).findViewWithTag("OperationsListFragment-1");
		// The device's language comes back at a configuration change: numbers print in Arabic-Indic digits.
		Locale before = Locale.getDefault();
		// The default locale is JVM-wide, so it is restored in finally to keep later tests on the
		// previous locale.
		Locale.setDefault(new Locale("ar", "EG"));
		try {
			host.server.sale(102).addProperty("endDay", -1);
			pullToRefresh();
			host.waitFor(() -> !names(all).contains("Rome en liberté"));
			// Opening a sale, coming back and loading the orders screen all run under the Arabic
			// locale.
			CatalogueTest.openSale(host, 101);
			host.waitFor(UniverseListActivity.class);
			host.back();
			host.waitFor(HomeActivity.class);
			host.click(R.id.menu_orders_layout);
			host.waitFor(() -> host.texts().contains("LV100231"));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void drawerShowsMemberAndVersionAndOpensEachScreen() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		DrawerLayout drawer = (DrawerLayout) host.view(R.id.drawer_container);
		// Member name and app version are shown in the drawer header.
		assertEquals("Marie", host.text(R.id.menu_username_lbl));
		assertEquals("Version 1.0.0", host.text(R.id.menu_version_lbl));
		assertEquals(View.VISIBLE, host.view(R.id.menu_home_selector_view).getVisibility());

		// The toolbar's menu button opens the drawer (tracked as the "Menu" page).
		ATTag.getSentTags().clear();
		AppHost.find(host.view(R.id.home_toolbar), ImageButton.class).performClick();
		// The slide is run frame by frame so that isDrawerOpen reflects the end position.
		frames(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		assertEquals("Menu", ATTag.getSentTags().get(0).getPage());

		// For the account item, 0 means no selector is checked. In titles, null marks Home, whose
		// toolbar shows the logo.
		int[][] items = {{R.id.menu_favorite_layout, R.id.menu_favorite_selector_view}, {R.id.menu_orders_layout, R.id.menu_command_selector_view},
				{R.id.menu_address_layout, R.id.menu_address_selector_view}, {R.id.menu_contact_layout, R.id.menu_contact_selector_view},
				{R.id.menu_account_layout, 0}, {R.id.menu_home_layout, R.id.menu_home_selector_view}};
		String[] titles = {"Mes favoris", "Mes commandes", "Carnet d’adresses", "Aide et contact", "Mon compte", null};
		for (int i = 0; i < items.length; i++) {
			host.click(items[i][0]);
			host.settle();
			frames(drawer);
			// Each item closes the drawer as it opens its screen.
			assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
			assertEquals(titles[i], title(host));
			if (items[i][1] != 0) {
				assertEquals(View.VISIBLE, host.view(items[i][1]).getVisibility());
			}
		}
		assertTrue(screen(host) instanceof OperationsHomeFragment);
	}

	@Test
	public void vpAppAsksOnceThenOpensCompanionOrItsStorePage() {
		host.signIn(MARIE, PASSWORD);
		host.settle();

		// Cancelled: nothing opens and the question comes back.
		host.click(R.id.menu_vp_app_layout);
		assertTrue(host.texts().contains("Voulez-vous quitter l’application ?"));
		host.click(R.id.dialog_negative_btn);
		// The negative answer starts nothing outside the app; the next tap asks again.
		assertTrue(host.external.isEmpty());
		host.click(R.id.menu_vp_app_layout);
		host.click(R.id.dialog_positive_btn);
		// Confirming with no companion installed opens its store page.
		assertEquals("market://details?id=com.garrinia", host.external.get(0).getDataString());

		// Confirmed once: no more question; the companion app opens once installed.
		ComponentName companion = new ComponentName("com.garrinia", "com.garrinia.Main");
		// Registers the companion as installed, with a launcher entry, so the package manager can
		// resolve its main activity.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(companion);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(companion, launcher);
		host.click(R.id.menu_vp_app_layout);
		// No question this time: the earlier confirmation is remembered.
		assertTrue(AppHost.dialogs().isEmpty());
		// The second external launch; the first one was the store page.
		assertEquals(companion, host.external.get(1).getComponent());
	}

	@Test
	public void signOutFromAccountAsksThenReturnsToStart() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		host.click(R.id.menu_account_layout);
		host.settle();

		host.click(R.id.account_logout_btn);
		assertTrue(host.texts().contains("Voulez-vous vous déconnecter ?"));
		host.click(R.id.dialog_negative_btn);
		// The negative answer keeps the member signed in, still on the account screen.
		assertTrue(MemberDataSource.isLogged());
		assertEquals("Mon compte", title(host));

		host.click(R.id.account_logout_btn);
		host.click(R.id.dialog_positive_btn);
		host.waitFor(StartActivity.class);
		assertFalse(MemberDataSource.isLogged());
		List<android.os.Bundle> infos = A4S.get(host.top()).getDeviceInfos();
		// The last device info pushed to the A4S SDK marks the member as signed out with "N".
		assertEquals("N", infos.get(infos.size() - 1).getString("Logue"));
	}

	@Test
	public void favouriteEndingWithinTwoDaysIsRemindedOnHomeAndOpensTheSale() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		// Favourite 104 is Marrakech, which ends within two days, so the reminder lists it.
		FavouritesTest.add(104);
		// Home was last opened yesterday; the app starts again.
		FavouritesTest.lastCheck(System.currentTimeMillis() - DAY);
		host.launch(SplashActivity.class);
		host.waitFor(() -> !AppHost.dialogs().isEmpty());
		assertTrue(host.texts().contains("Marrakech : riads de charme"));

		// The reminder's validate button opens the reminded sale.
		host.click(R.id.favorite_reminder_validate_btn);
		host.waitFor(UniverseListActivity.class);
		host.settle();
		WebView web = AppHost.find(host.top().getWindow().getDecorView(), WebView.class);
		assertEquals(host.server.url() + "/sale/104", shadowOf(web).getLastLoadedUrl());
	}

	// ---- helpers ----

	/** Home settled with its sale lists loaded (the loader works off the main thread). */
	private void loaded() {
		host.settle();
		Fragment home = ((HomeActivity) host.top()).getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME_TAG");
		// The loader works off the main thread, so the wait lasts until none runs; the settle that
		// follows delivers its results to the lists.
		host.waitFor(() -> !home.getLoaderManager().hasRunningLoaders());
		host.settle();
	}

	private static void idle(long ms) {
		// Moves the paused main looper's clock forward by ms and runs every task due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Drawer slides are settled by the frames a device would draw. */
	private static void frames(DrawerLayout drawer) {
		// Sixty frames of 16 ms, about one second, with computeScroll on each frame to step the
		// drawer's scroller.
		for (int i = 0; i < 60; i++) {
			idle(16);
			drawer.computeScroll();
		}
	}

	/**
	 * A pull down on the sale list. The spinner's settle animation runs on the looper; its end, which a
	 * device reports from the draw pass, is reported here.
	 */
	private void pullToRefresh() {
		ViewGroup refresh = (ViewGroup) host.view(R.id.operationshome_operations_refresh);
		long t = SystemClock.uptimeMillis();
		float x = refresh.getWidth() / 2f;
		// Down at y 20, ten moves 60 px apart down to y 620 over 100 ms, then up at y 620 at 120
		// ms: a pull long enough to start a refresh.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int i = 1; i <= 10; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
		}
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 620, 0));
		// One second of looper time for the spinner's settle animation.
		idle(1000);
		try {
			Method end = View.class.getDeclaredMethod("onAnimationEnd");
			end.setAccessible(true);
			for (int i = 0; i < refresh.getChildCount(); i++) {
				// The ViewPager is skipped, so only the spinner child gets the end call.
				if (!(refresh.getChildAt(i) instanceof ViewPager)) {
					end.invoke(refresh.getChildAt(i));
				}
			}
		} catch (ReflectiveOperationException e) {
			// A reflection failure fails the test rather than silently skipping the end call.
			throw new AssertionError(e);
		}
	}

	private boolean refreshing() {
		return ((SwipeRefreshLayout) host.view(R.id.operationshome_operations_refresh)).isRefreshing();
	}

	/** The sale list of Home's first tab. */
	static AbsListView firstTab(AppHost host) {
		// Works on any top screen with a ViewPager; the fragment at adapter item 0 must already
		// have its view.
		ViewPager pager = AppHost.find(host.top().getWindow().getDecorView(), ViewPager.class);
		return (AbsListView) ((HomeOperationsAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.operation_list);
	}

	static List<String> names(AbsListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item in adapter order, including rows off screen.
			names.add(((Operation) list.getAdapter().getItem(i)).fullName);
		}
		return names;
	}

	private static String frenchDay(int days) {
		// days * DAY is computed as a long. The result is today plus that many days, as a
		// two-digit day and a French month name.
		return new SimpleDateFormat("dd MMMM", Locale.FRANCE).format(new java.util.Date(System.currentTimeMillis() + days * DAY));
	}

	private static String toast() {
		// The app's toasts use a custom view, so the text is read from its toast_text label.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** The toolbar's text title, or null when it shows the logo. */
	static String title(AppHost host) {
		// A hidden home_toolbar_text means the toolbar shows the logo, as on Home.
		return host.shown(R.id.home_toolbar_text) ? host.text(R.id.home_toolbar_text) : null;
	}
}
