/*
 * Checks the terms of use, the terms of sale and the help screen on phone and on a large landscape
 * tablet, reaching them from the account screen through AccountTest's helpers. On phone each one
 * is a fragment found through screen(host). On tablet the two terms open their own activities, and
 * back returns to HomeTabletActivity. Each check waits for the screen's title text, then reads the
 * HTML handed to its web view and compares its opening heading.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.openAccount;
import static com.garrinia.levoyage.AccountTest.screen;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garrinia.levoyage.ui.activity.HomeTabletActivity;
import com.garrinia.levoyage.ui.activity.misc.CGUActivity;
import com.garrinia.levoyage.ui.activity.misc.CGVActivity;
import com.garrinia.levoyage.ui.fragment.account.AccountFragment;
import com.garrinia.levoyage.ui.fragment.misc.CGUFragment;
import com.garrinia.levoyage.ui.fragment.misc.CGVFragment;
import com.garrinia.levoyage.ui.fragment.misc.ContactFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Terms of use and of sale from the account screen, help from the menu, each with its title and text. */
@RunWith(RobolectricTestRunner.class)
public class LegalTest {

	/**
	 * Only the start of the HTML is compared, so the rest of the served text can change without
	 * breaking these tests.
	 */
	static final String CGU = "<h3>Conditions générales d’utilisation</h3>";
	static final String CGV = "<h3>Conditions générales de vente</h3>";

	@Rule
	public final AppHost host = new AppHost();

	/** The HTML the screen's web view was given. */
	private String webText() {
		// Robolectric's WebView shadow records the last loadData call, so this sees content passed
		// as data, not a page loaded by URL.
		return shadowOf((WebView) host.view(R.id.web)).getLastLoadData().data;
	}

	@Test
	public void phoneTermsAndHelpScreens() {
		openAccount(host, MARIE, PASSWORD);
		host.click(R.id.account_cgu_btn);
		host.waitFor(() -> screen(host) instanceof CGUFragment && host.texts().contains("CGU"));
		assertTrue(webText().startsWith(CGU));

		host.back();
		host.waitFor(() -> screen(host) instanceof AccountFragment);
		host.click(R.id.account_cgv_btn);
		host.waitFor(() -> screen(host) instanceof CGVFragment && host.texts().contains("CGV"));
		assertTrue(webText().startsWith(CGV));

		// the help screen shows the text its code loads: the terms of use
		host.click(R.id.menu_contact_layout);
		host.waitFor(() -> screen(host) instanceof ContactFragment && host.texts().contains("Aide et contact"));
		assertTrue(webText().startsWith(CGU));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletTermsActivitiesAndHelp() {
		openAccount(host, MARIE, PASSWORD);
		host.click(R.id.account_cgu_btn);
		host.waitFor(CGUActivity.class);
		host.waitFor(() -> host.texts().contains("CGU"));
		assertTrue(webText().startsWith(CGU));
		host.back();
		host.waitFor(HomeTabletActivity.class);

		host.click(R.id.account_cgv_btn);
		host.waitFor(CGVActivity.class);
		host.waitFor(() -> host.texts().contains("CGV"));
		assertTrue(webText().startsWith(CGV));
		host.back();
		host.waitFor(HomeTabletActivity.class);

		host.click(R.id.menu_contact_layout);
		// Help stays a fragment on tablet too, while both terms open as separate activities.
		host.waitFor(() -> screen(host) instanceof ContactFragment);
		assertTrue(webText().startsWith(CGU));
	}
}
