/*
 * Checks that the tracking consent chosen on the privacy screen gates analytics. With consent
 * refused, sponsoring by mail sends no ATTag tags, no A4S views and no hits to the fake server's
 * tracker; with it accepted, all three appear. tags(), a4sViews() and hits() read what each
 * channel recorded. choose() and sponsorByMail() drive the screens and return to AccountFragment,
 * so they can be chained. Recorded tags and views are cleared before a check, so only events from
 * that step count.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.openAccount;
import static com.garrinia.levoyage.AccountTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ad4screen.sdk.A4S;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.garrinia.levoyage.ui.activity.HomeTabletActivity;
import com.garrinia.levoyage.ui.activity.misc.PrivacyActivity;
import com.garrinia.levoyage.ui.fragment.account.AccountFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountSponsorFragment;
import com.garrinia.levoyage.ui.fragment.misc.PrivacyFragment;
import com.garrinia.levoyage.util.TrackingUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tracking consent: refused, nothing reaches AT Internet, A4S or the tracker host; accepted, it does. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

	@Rule
	public final AppHost host = new AppHost();

	/** Page names and click labels of the AT Internet tags sent. */
	private static List<String> tags() {
		List<String> names = new ArrayList<>();
		for (ATParams p : ATTag.getSentTags()) {
			// A sent tag is either a page view or a click: the page name is used when set,
			// otherwise the click label.
			names.add(p.getPage() != null ? p.getPage() : p.getClickLabel());
		}
		return names;
	}

	/** Tracker hits for this page. */
	private int hits(String page) {
		int n = 0;
		for (Map<String, String> hit : host.server.trackingHits()) {
			// A hit counts once if its events field contains the page as "/Mon_parrainage.aspx","
			// for page Mon_parrainage; String.valueOf turns a missing field into the text null,
			// which never matches.
			n += String.valueOf(hit.get("events")).contains("/" + page + ".aspx\",\"") ? 1 : 0;
		}
		return n;
	}

	private static List<String> a4sViews() {
		return A4S.get(RuntimeEnvironment.getApplication()).getViews();
	}

	/** From the account screen: privacy, the choice, back to the account screen. */
	private void choose(int button) {
		host.click(R.id.account_privacy_btn);
		host.waitFor(() -> screen(host) instanceof PrivacyFragment);
		// The choice is stored on click, and back then leaves the privacy screen.
		host.click(button);
		host.back();
		host.waitFor(() -> screen(host) instanceof AccountFragment);
	}

	/** Opens sponsorship and shares by mail: a page and a click tag. */
	private void sponsorByMail() {
		host.click(R.id.account_sponsors_btn);
		host.waitFor(() -> screen(host) instanceof AccountSponsorFragment);
		host.waitFor(() -> host.view(R.id.account_sponsors_layout).getVisibility() == View.VISIBLE);
		// The mail share leaves the app as an external intent, so one more recorded intent shows
		// the click took effect.
		int shared = host.external.size();
		host.click(R.id.account_sponsors_mail_btn);
		host.waitFor(() -> host.external.size() == shared + 1);
		host.back();
		host.waitFor(() -> screen(host) instanceof AccountFragment);
	}

	@Test
	public void refusedTrackingSendsNothingAcceptedSends() {
		openAccount(host, MARIE, PASSWORD);
		choose(R.id.privacy_cookies_disable_btn);
		// The refused state reads back as 0 here and the accepted state as 1 below.
		assertEquals(0, TrackingUtils.getTrackingStatus());
		// Tags and views from earlier screens are cleared so only the sponsorship steps are
		// judged.
		ATTag.getSentTags().clear();
		a4sViews().clear();
		sponsorByMail();
		assertEquals("[]", tags().toString());
		assertEquals("[]", a4sViews().toString());

		choose(R.id.privacy_cookies_enable_btn);
		assertEquals(1, TrackingUtils.getTrackingStatus());
		sponsorByMail();
		// The tag list is the failure message, so a miss shows what was actually sent.
		assertTrue(tags().toString(), tags().contains("Mon_parrainage") && tags().contains("Bouton_parrainage_mail"));
		assertTrue(a4sViews().contains("Page_Mon_compte_Parrainage"));
		// Tracker hits arrive later than the tags, so the test waits for the first one before
		// asserting there is exactly one.
		host.waitFor(() -> hits("Mon_parrainage") > 0);
		assertEquals(1, hits("Mon_parrainage"));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletPrivacyScreenStoresRefusal() {
		openAccount(host, MARIE, PASSWORD);
		host.click(R.id.account_privacy_btn);
		host.waitFor(PrivacyActivity.class);
		assertTrue(host.texts().contains("Confidentialité"));
		host.click(R.id.privacy_cookies_disable_btn);
		assertEquals(0, TrackingUtils.getTrackingStatus());
		host.back();
		host.waitFor(HomeTabletActivity.class);

		ATTag.getSentTags().clear();
		// Counts the tracker hits so far; opening orders while tracking is refused must not add to
		// this count.
		int hits = host.server.trackingHits().size();
		host.click(R.id.menu_orders_layout);
		host.waitFor(() -> host.texts().contains("LV100231"));
		assertEquals("[]", tags().toString());
		assertEquals(hits, host.server.trackingHits().size());
	}
}
