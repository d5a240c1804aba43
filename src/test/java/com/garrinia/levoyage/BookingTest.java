/*
 * Robolectric tests of the offer configuration screen and the booking that follows it, on phone
 * and on tablet, all driven through the AppHost rule. Each test signs in, reaches an offer through
 * Home and the sale's lists, then picks departure, date and travellers. A pink booking button is
 * read as the sign that the choice is complete. The PostingWebView shadow records what the app
 * hands to WebView.postUrl, and the last test sends that post to the host's server itself before
 * it reads back the stored form and the order list. Row lookup and tapping by visible text come
 * from CatalogueTest's static helpers.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.CatalogueTest.openSale;
import static com.garrinia.levoyage.CatalogueTest.rows;
import static com.garrinia.levoyage.CatalogueTest.tap;
import static com.garrinia.levoyage.CatalogueTest.texts;
import static com.garrinia.levoyage.ProductTest.openProduct;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.cart.PurchaseActivity;
import com.garrinia.levoyage.ui.activity.product.ProductActivity;
import com.garrinia.levoyage.ui.activity.product.ProductConfigureActivity;
import com.garrinia.levoyage.ui.activity.product.ProductOfferAvailabilitiesListActivity;
import com.garrinia.levoyage.ui.activity.product.ProductOfferListActivity;
import com.garrinia.levoyage.ui.activity.universe.UniverseListActivity;
import com.garrinia.levoyage.ui.widget.ZoomLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/** Configuring an offer (phone and tablet) and booking it through the web checkout. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingTest.PostingWebView.class)
public class BookingTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets a new AppHost.
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void phoneConfigurationAsksCityDateTravellersAndChildAgesBeforeBooking() {
		host.signIn(MARIE, PASSWORD);
		openOffer("Hôtel Minos Beach 4*", "7 nuits en demi-pension");
		// The maximum shown here is what caps the traveller choices checked below.
		assertTrue(texts(host).contains("4 personnes au maximum"));
		assertEquals(View.GONE, host.view(R.id.warning_min_nb_lbl).getVisibility());
		assertFalse(bookable());

		// no date and no travellers before a city
		host.click(R.id.product_configure);
		host.click(R.id.product_configure_adult_spn);
		assertTrue(host.top() instanceof ProductConfigureActivity);
		// An empty dialog list shows that the adult spinner did nothing while no city was set.
		assertTrue(AppHost.dialogs().isEmpty());

		// City and first date alone make the offer bookable, with the default travellers.
		choose("Paris", 0);
		assertTrue(bookable());
		host.click(R.id.product_configure_adult_spn);
		assertEquals(Arrays.asList("1", "2", "3", "4"), rows(host, R.id.list));
		tap(host, R.id.list, "3");
		host.click(R.id.product_configure_child_spn);
		// With 3 adults only 0 or 1 child is offered, so adults plus children stay within the
		// maximum of 4.
		assertEquals(Arrays.asList("0", "1"), rows(host, R.id.list));
		tap(host, R.id.list, "1");
		assertTrue(texts(host).containsAll(Arrays.asList("Adultes : 3", "Enfants : 1", "Date de naissance de l’enfant 1")));
		// A child without a birth date makes the choice incomplete, so the booking click at the
		// next step leaves the configuration screen on top.
		assertFalse(bookable());
		host.click(R.id.product_configure_booking_btn);
		assertTrue(host.top() instanceof ProductConfigureActivity);

		// the child must be 2 or more, and under 11
		pickBirthDate(yearsAgo(2, 1));
		assertEquals(View.VISIBLE, host.view(R.id.configure_child_warning_lbl).getVisibility());
		assertEquals("L’enfant doit avoir entre 2 et 11 ans", ((TextView) host.view(R.id.configure_child_warning_lbl)).getText().toString());
		assertFalse(bookable());
		// Eleven years and one day ago: the child is already past 11 and is refused, even though
		// the warning is not checked here.
		pickBirthDate(yearsAgo(11, -1));
		assertFalse(bookable());
		pickBirthDate(yearsAgo(2, 0));
		// Once the date is accepted the warning becomes INVISIBLE, not GONE, so it keeps its room
		// in the layout.
		assertEquals(View.INVISIBLE, host.view(R.id.configure_child_warning_lbl).getVisibility());
		assertTrue(bookable());
		// A day short of 11 is still accepted, so the upper bound is reached at the 11th birthday.
		pickBirthDate(yearsAgo(11, 1));
		assertTrue(bookable());
	}

	@Test
	public void perHousingOfferLeavesNoRoomForChildrenOnceAdultsFillIt() {
		host.signIn(MARIE, PASSWORD);
		openSale(host, 101);
		host.waitFor(UniverseListActivity.class);
		tap(host, R.id.universe_list, "Hôtels");
		tap(host, R.id.universe_list, "Clubs");
		host.waitFor(ProductActivity.class);
		host.click(R.id.product_offers_btn);
		host.waitFor(ProductOfferListActivity.class);
		tap(host, R.id.product_offer_list, "Studio 7 nuits");
		host.waitFor(ProductConfigureActivity.class);
		// Index 1 takes the second date in the availabilities list.
		choose("Marseille", 1);
		host.click(R.id.product_configure_child_spn);
		tap(host, R.id.list, "2");
		host.click(R.id.product_configure_adult_spn);
		// Adults are raised after the children, so the 2 children chosen above must be dropped for
		// the offer to fit.
		tap(host, R.id.list, "4");

		assertTrue(texts(host).containsAll(Arrays.asList("Adultes : 4", "Enfants : 0")));
		assertFalse(host.view(R.id.product_configure_child_spn).isEnabled());
		// An empty child layout means no birth-date field is left to fill, which is why the offer
		// is bookable with no further input.
		assertEquals(0, ((android.view.ViewGroup) host.view(R.id.product_configure_child_layout)).getChildCount());
		assertTrue(bookable());
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletConfigurationPagesEveryOfferAndPicksTheDateInADialog() {
		host.signIn(MARIE, PASSWORD);
		openSale(host, 101);
		// On this tablet configuration the lists are waited for by view id, not by activity class.
		host.waitFor(() -> host.top().findViewById(R.id.universe_list) != null);
		tap(host, R.id.universe_list, "Hôtels");
		tap(host, R.id.universe_list, "Bord de mer");
		host.waitFor(() -> host.top().findViewById(R.id.product_list) != null);
		tap(host, R.id.product_list, "Hôtel Minos Beach 4*");
		host.waitFor(ProductActivity.class);
		host.waitFor(() -> host.top().findViewById(R.id.product_offer_2) != null);
		host.click(R.id.product_offer_2);
		ProductConfigureActivity configure = host.waitFor(ProductConfigureActivity.class);
		host.settle();

		ViewPager pager = (ViewPager) host.view(R.id.product_configure_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Item 1 is the second offer, the one clicked on the product sheet.
		assertEquals(1, pager.getCurrentItem());
		View first = page(configure, pager, 0);
		View second = page(configure, pager, 1);
		// The side page is shrunk to 0.9 while the current page stays at full size.
		assertEquals(0.9f, ((ZoomLayout) first.findViewById(R.id.root)).getScaleX(), 1e-3);
		assertEquals(1f, ((ZoomLayout) second.findViewById(R.id.root)).getScaleX(), 1e-3);
		assertEquals("14 nuits tout compris", ((TextView) second.findViewById(R.id.offer_title_lbl)).getText().toString());
		assertEquals("2 personnes au minimum", ((TextView) second.findViewById(R.id.warning_min_nb_lbl)).getText().toString());
		// The departure already reads Paris even though this test chose no city.
		assertEquals("Paris", ((TextView) second.findViewById(R.id.product_configure_departure_spn)).getText().toString());

		second.findViewById(R.id.product_configure).performClick();
		host.settle();
		// On tablet the dates come up in a list inside a dialog, not on their own screen.
		assertEquals(2, rows(host, R.id.list).size());
		String date = rows(host, R.id.list).get(1);
		tap(host, R.id.list, date);
		// Tapping a date closes the dialog and copies the date onto the page.
		assertTrue(AppHost.dialogs().isEmpty());
		assertEquals(date, ((TextView) second.findViewById(R.id.product_configure_date_lbl)).getText().toString());
		assertEquals(host.color(R.color.pink), ((ColorDrawable) second.findViewById(R.id.product_configure_booking_btn).getBackground()).getColor());

		second.findViewById(R.id.product_configure_booking_btn).performClick();
		host.waitFor(PurchaseActivity.class);
	}

	@Test
	public void bookingPostsTheFormToTheOfferUrlAndTheOrderIsListed() throws Exception {
		// The address with a plus sign becomes the member's email on the server and the sign-in
		// name.
		String email = "marie.durand+voyage@example.com";
		host.server.member(MARIE).addProperty("email", email);
		host.signIn(email, PASSWORD);
		openOffer("Hôtel Minos Beach 4*", "7 nuits en demi-pension");
		choose("Paris", 0);
		host.click(R.id.product_configure_adult_spn);
		tap(host, R.id.list, "2");
		host.click(R.id.product_configure_child_spn);
		tap(host, R.id.list, "1");
		// Five years old today, well inside the accepted range of ages.
		Calendar birth = yearsAgo(5, 0);
		pickBirthDate(birth);
		host.click(R.id.product_configure_booking_btn);
		host.waitFor(PurchaseActivity.class);
		host.settle();

		// the browser's part: the WebView sends what it was asked to post
		PostingWebView web = Shadow.extract(host.view(R.id.web));
		assertEquals(host.server.url() + "/booking", web.postedUrl);
		// Robolectric's WebView sends nothing, so the test posts the recorded bytes itself, as a
		// urlencoded form.
		HttpURLConnection post = (HttpURLConnection) new URL(web.postedUrl).openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = post.getOutputStream()) {
			out.write(web.postedData);
		}
		assertEquals(200, post.getResponseCode());
		assertTrue(read(post.getInputStream()).contains("Réservation n° LV200001"));

		// The server keeps each posted form as a map; this is the first and only booking of the
		// test.
		Map<String, String> form = host.server.bookings().get(0);
		assertEquals("CRETE01", form.get("sale"));
		assertEquals("2001", form.get("productId"));
		assertEquals("F1", form.get("formula"));
		assertEquals("PAR", form.get("depCityCode"));
		// The first three parts repeat productId, formula and depCityCode from the same form.
		assertEquals("2001-F1-PAR-0", form.get("disponibility"));
		assertEquals("2", form.get("nbAdults"));
		assertEquals("1", form.get("nbChildren"));
		assertEquals("A", form.get("traveller[1].type"));
		assertEquals("C", form.get("traveller[2].type"));
		// %tF formats the Calendar as year-month-day, the form the birth date must take.
		assertEquals(String.format("%tF", birth), form.get("traveller[2].birthDate"));
		assertEquals("1001", form.get("memberId"));
		// The form carries the address the member signed in with, not a fixed one.
		assertEquals(email, form.get("client.email"));

		// Goes back until Home is on top, whatever number of screens the booking opened.
		while (!(host.top() instanceof HomeActivity)) {
			host.back();
		}
		host.click(R.id.menu_orders_layout);
		host.waitFor(() -> texts(host).contains("LV200001"));
		// texts() turns the no-break spaces of the French price into plain spaces, so "1 377 €"
		// matches.
		assertTrue(texts(host).contains("Montant : 1 377 €"));
	}

	/** The browser's part that Robolectric's WebView lacks: it keeps what the app asked it to post. */
	@Implements(android.webkit.WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both fields stay null until the app calls postUrl; the test reads them from the same
		 * package.
		 */
		String postedUrl;
		byte[] postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data;
		}
	}

	/** From Home, the product's sheet, its offers, then the offer with this label. */
	private void openOffer(String product, String offer) {
		// Each step waits for the next screen, so the method returns only once the configuration
		// screen is on top.
		openProduct(host, product);
		host.click(R.id.product_offers_btn);
		host.waitFor(ProductOfferListActivity.class);
		tap(host, R.id.product_offer_list, offer);
		host.waitFor(ProductConfigureActivity.class);
	}

	/** Departure city, then the departure date with this index in the dates list. */
	private void choose(String city, int date) {
		// The city is picked from a list shown in a dialog, then the date field opens the
		// availabilities screen.
		host.click(R.id.product_configure_departure_spn);
		tap(host, R.id.list, city);
		host.click(R.id.product_configure);
		host.waitFor(ProductOfferAvailabilitiesListActivity.class);
		host.settle();
		// An index past the end of the dates list throws from get instead of tapping a row.
		tap(host, R.id.product_offer_availabilities_list, rows(host, R.id.product_offer_availabilities_list).get(date));
		host.waitFor(ProductConfigureActivity.class);
	}

	private void pickBirthDate(Calendar date) {
		// Calendar.MONTH counts from 0, and the value is passed on to pickDate unchanged.
		host.pickDate(R.id.configure_child_date_spn, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
	}

	/** Today, years years ago, moved by days days (a day later is a day younger). */
	private static Calendar yearsAgo(int years, int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** The booking button shows pink when the choice is complete, grey otherwise. */
	private boolean bookable() {
		return ((ColorDrawable) host.view(R.id.product_configure_booking_btn).getBackground()).getColor() == host.color(R.color.pink);
	}

	/**
	 * "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
	 * fragments; a page that was never created makes this throw on getView.
	 */
	private static View page(ProductConfigureActivity activity, ViewPager pager, int position) {
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position).getView();
	}

	/**
	 * The loop ends when read returns 0 or -1, and the bytes are decoded as UTF-8 so accented text
	 * compares correctly.
	 */
	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
