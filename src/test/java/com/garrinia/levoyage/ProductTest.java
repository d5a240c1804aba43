/*
 * Tests the product sheet reached from sale 101 through the universe lists, using CatalogueTest's
 * helpers to open sales, tap rows by text, and read texts and favourites. On phone it checks the
 * sheet's texts and web views, then opens the slide show, map, video and favourite from the image
 * and the action-bar menu. It also checks that a product without map or video hides those items,
 * and walks offers, departure city and dates. On tablet it checks the paged sheet, its images and
 * offer tiles. openProduct is static and returns the opened ProductActivity.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.CatalogueTest.favourites;
import static com.garrinia.levoyage.CatalogueTest.openSale;
import static com.garrinia.levoyage.CatalogueTest.rows;
import static com.garrinia.levoyage.CatalogueTest.tap;
import static com.garrinia.levoyage.CatalogueTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.androidmapsextensions.MarkerOptions;
import com.garrinia.levoyage.ui.activity.product.ProductActivity;
import com.garrinia.levoyage.ui.activity.product.ProductConfigureActivity;
import com.garrinia.levoyage.ui.activity.product.ProductMapActivity;
import com.garrinia.levoyage.ui.activity.product.ProductOfferAvailabilitiesListActivity;
import com.garrinia.levoyage.ui.activity.product.ProductOfferListActivity;
import com.garrinia.levoyage.ui.activity.product.ProductSlideShowActivity;
import com.garrinia.levoyage.ui.activity.product.ProductVideoActivity;
import com.garrinia.levoyage.ui.activity.universe.UniverseListActivity;
import com.garrinia.levoyage.ui.fragment.product.ProductFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductMapFragment;
import com.garrinia.levoyage.ui.fragment.product.ProductTemplateFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The product sheet and its offers, on phone and tablet. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void phoneSheetShowsTheProductAndOpensSlideShowMapVideoAndFavourite() {
		host.signIn(MARIE, PASSWORD);
		openProduct(host, "Hôtel Minos Beach 4*");
		assertTrue(texts(host).containsAll(Arrays.asList("Hôtel Minos Beach 4*", "À partir de 459 € par personne",
				"Au lieu de 799 € par personne", "Accès direct à la plage", "Piscine extérieure", "Wifi gratuit")));
		// The question label is loaded as data with a base URL and must carry the phone number,
		// while the main web view loads the product page for id 2001 from the fake server.
		assertTrue(shadowOf((WebView) host.view(R.id.question_lbl)).getLastLoadDataWithBaseURL().data.contains("01 23 45 67 89"));
		assertEquals(host.server.url() + "/product/2001", shadowOf((WebView) host.view(R.id.webView)).getLastLoadedUrl());

		// The product image reacts to a raw touch rather than a click, so touch() sends a down and
		// an up; the slide show opens on the first of six images.
		touch(host.view(R.id.product_img));
		ProductSlideShowActivity slideShow = host.waitFor(ProductSlideShowActivity.class);
		ViewPager images = AppHost.find(slideShow.getWindow().getDecorView(), ViewPager.class);
		assertEquals(6, images.getAdapter().getCount());
		assertEquals(0, images.getCurrentItem());
		host.back();

		host.clickMenu(R.id.actionbar_product_carte);
		ProductMapActivity map = host.waitFor(ProductMapActivity.class);
		host.settle();
		assertTrue(texts(host).contains("Hôtel Minos Beach 4*"));
		// The map fragment sits in screen_content; its map must hold one marker at the product's
		// coordinates, each compared within 1e-6 degrees.
		ProductMapFragment mapFragment = (ProductMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.screen_content);
		List<MarkerOptions> markers = mapFragment.getExtendedMap().getMarkers();
		assertEquals(1, markers.size());
		assertEquals(35.1917, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(25.7164, markers.get(0).getPosition().longitude, 1e-6);
		assertEquals("Hôtel Minos Beach 4*", markers.get(0).getTitle());
		host.back();

		host.clickMenu(R.id.actionbar_product_video);
		ProductVideoActivity video = host.waitFor(ProductVideoActivity.class);
		WebView player = AppHost.find(video.getWindow().getDecorView(), WebView.class);
		assertEquals(host.server.url() + "/video/2001", shadowOf(player).getLastLoadedUrl());
		host.back();

		// Tapping the "off" favourite item adds the product: a toast, the "on" item visible, and
		// favourites() holding the single id 101.
		host.clickMenu(R.id.actionbar_product_favorite_off);
		assertEquals("Ajouté à vos favoris", ShadowToast.getTextOfLatestToast());
		assertTrue(host.menuItem(R.id.actionbar_product_favorite_on).isVisible());
		assertEquals(Arrays.asList(101), favourites());
	}

	@Test
	public void phoneSheetOffersNoMapOrVideoForAProductWithout() {
		host.signIn(MARIE, PASSWORD);
		openSale(host, 101);
		host.waitFor(UniverseListActivity.class);
		// Hôtels then Clubs leads straight to a ProductActivity without a product list in between.
		tap(host, R.id.universe_list, "Hôtels");
		tap(host, R.id.universe_list, "Clubs");
		host.waitFor(ProductActivity.class);
		host.settle();
		assertTrue(host.menuItem(R.id.actionbar_product_favorite_off).isVisible());
		assertFalse(host.menuItem(R.id.actionbar_product_carte).isVisible());
		assertFalse(host.menuItem(R.id.actionbar_product_video).isVisible());
		// a price per housing, no crossed-out price
		assertTrue(texts(host).contains("À partir de 389 € par logement"));
		// INVISIBLE rather than GONE: the crossed-out price keeps its place in the layout but
		// shows nothing.
		assertEquals(View.INVISIBLE, host.view(R.id.retail_price_lbl).getVisibility());
	}

	@Test
	public void phoneOffersListThenDatesListWithSoldOutDatesInert() {
		host.signIn(MARIE, PASSWORD);
		openProduct(host, "Hôtel Minos Beach 4*");
		host.click(R.id.product_offers_btn);
		host.waitFor(ProductOfferListActivity.class);
		assertEquals(Arrays.asList("7 nuits en demi-pension", "14 nuits tout compris"), rows(host, R.id.product_offer_list));
		assertTrue(texts(host).containsAll(Arrays.asList("À partir de 459 € par personne", "Au lieu de 799 € par personne",
				"À partir de 989 € par personne", "Au lieu de 1 390 € par personne")));

		tap(host, R.id.product_offer_list, "7 nuits en demi-pension");
		host.waitFor(ProductConfigureActivity.class);
		// The departure spinner opens a list in which the Paris row is tapped.
		host.click(R.id.product_configure_departure_spn);
		tap(host, R.id.list, "Paris");
		host.click(R.id.product_configure);
		host.waitFor(ProductOfferAvailabilitiesListActivity.class);
		host.settle();
		List<String> dates = rows(host, R.id.product_offer_availabilities_list);
		// Three dates, shown with four price texts including a sold-out one.
		assertEquals(3, dates.size());
		assertTrue(texts(host).containsAll(Arrays.asList("459 € au lieu de 799 €", "499 € au lieu de 820 €", "529 €", "Épuisé")));

		// Tapping the third date leaves the dates list on top, while the second opens configure
		// showing that date and its price.
		tap(host, R.id.product_offer_availabilities_list, dates.get(2));
		assertTrue(host.top() instanceof ProductOfferAvailabilitiesListActivity);
		tap(host, R.id.product_offer_availabilities_list, dates.get(1));
		host.waitFor(ProductConfigureActivity.class);
		assertTrue(texts(host).containsAll(Arrays.asList(dates.get(1), "499 € au lieu de 820 €")));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletSheetPagesImagesAndOffersGridWithSoldOutOffersInert() {
		host.signIn(MARIE, PASSWORD);
		openSale(host, 101);
		// On tablet the universe list is awaited as a view in the top activity rather than by
		// activity class.
		host.waitFor(() -> host.top().findViewById(R.id.universe_list) != null);
		tap(host, R.id.universe_list, "Circuits");
		tap(host, R.id.universe_list, "Découverte");
		ProductActivity sheet = host.waitFor(ProductActivity.class);
		host.waitFor(() -> texts(host).contains("Épuisé"));

		// four images: the product page, a first template, then one that goes round the images again
		ViewPager pages = (ViewPager) host.view(R.id.product_pager);
		// Three pages: ProductFragment first, then ProductTemplateFragment; getItem builds each
		// page so its class can be compared.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(ProductFragment.class, ((android.support.v4.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(0).getClass());
		assertEquals(ProductTemplateFragment.class, ((android.support.v4.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(1).getClass());
		assertTrue(texts(host).containsAll(Arrays.asList("Offre 1", "Circuit 7 nuits", "À partir de 899 € par personne",
				"Circuit 10 nuits", "À partir de 1 290 € par personne")));

		// The second offer tile does nothing when clicked: the same sheet stays on top.
		host.click(R.id.product_offer_2);
		host.settle();
		assertTrue(host.top() == sheet);

		// The second image opens the slide show at index 1 of its four images.
		host.click(R.id.product_image2);
		ProductSlideShowActivity slideShow = host.waitFor(ProductSlideShowActivity.class);
		ViewPager images = AppHost.find(slideShow.getWindow().getDecorView(), ViewPager.class);
		assertEquals(4, images.getAdapter().getCount());
		assertEquals(1, images.getCurrentItem());
		host.back();

		host.click(R.id.product_offer_1);
		host.waitFor(ProductConfigureActivity.class);
		// The first offer opens configure on its first page.
		assertEquals(0, ((ViewPager) host.view(R.id.product_configure_pager)).getCurrentItem());
	}

	/** From Home, sale 101, "Hôtels", "Bord de mer", then the product with this title. */
	static ProductActivity openProduct(AppHost host, String title) {
		openSale(host, 101);
		host.waitFor(UniverseListActivity.class);
		tap(host, R.id.universe_list, "Hôtels");
		tap(host, R.id.universe_list, "Bord de mer");
		// The product list is awaited as a view, then the row with the given title is tapped.
		host.waitFor(() -> host.top().findViewById(R.id.product_list) != null);
		tap(host, R.id.product_list, title);
		ProductActivity sheet = host.waitFor(ProductActivity.class);
		host.settle();
		return sheet;
	}

	/** A finger put on the view and lifted. */
	private void touch(View view) {
		// Both events share the same down time; the up event is stamped 50 ms later, at (10, 10)
		// in the view, with no meta state.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		host.settle();
	}
}
