/*
 * Checks the account's sponsorship panel for a signed-in member. awaitLink waits for the panel to
 * show, then requires the stored share link to equal the URL-encoded sponsor link for member 1001
 * on the test server. The tests press the mail and Twitter buttons and read the intents collected,
 * in order, in host.external. On a large landscape screen the panel is part of the account screen,
 * and going Home from there must leave Page_accueil as the last A4S view.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.openAccount;
import static com.garrinia.levoyage.AccountTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ad4screen.sdk.A4S;
import com.garrinia.levoyage.datasource.ShareLinksDataSource;
import com.garrinia.levoyage.ui.fragment.account.AccountSponsorFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

/** Sponsorship: the signed GetShareLinks, then the link shared by mail and by Twitter. */
@RunWith(RobolectricTestRunner.class)
public class SponsorTest {

	@Rule
	public final AppHost host = new AppHost();

	private String awaitLink() throws Exception {
		host.waitFor(() -> host.view(R.id.account_sponsors_layout).getVisibility() == View.VISIBLE);
		// The stored value is the encoded link, where ':' becomes %3A and '/' becomes %2F. The
		// expected link is therefore encoded with UTF-8 before comparing.
		String link = host.server.url() + "/sponsor/1001";
		assertEquals(URLEncoder.encode(link, "UTF-8"), ShareLinksDataSource.loadCustomContent());
		return link;
	}

	@Test
	public void sponsorLinkSharedByMailAndTwitter() throws Exception {
		openAccount(host, MARIE, PASSWORD);
		// a link cached from an earlier answer, with a bare percent sign: kept as it is until the new one comes
		ShareLinksDataSource.saveCustom(host.server.url() + "/sponsor/1001?remise=10%");
		host.click(R.id.account_sponsors_btn);
		host.waitFor(() -> screen(host) instanceof AccountSponsorFragment);
		// This waits until the cached link, which ends in a bare %, is replaced. An encoded link
		// never ends in a bare %.
		host.waitFor(() -> !ShareLinksDataSource.loadCustomContent().endsWith("%"));
		String link = awaitLink();

		host.click(R.id.account_sponsors_mail_btn);
		// The mail intent is the first one sent out of the app, and the Twitter intent later
		// becomes the second.
		host.waitFor(() -> host.external.size() == 1);
		Intent mail = host.external.get(0);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertEquals("Invitation à rejoindre Le Voyage", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Marie vous invite") && text.contains(link));

		host.click(R.id.account_sponsors_twitter_btn);
		host.waitFor(() -> host.external.size() == 2);
		assertEquals("Rejoignez-moi sur Le Voyage ! " + link, host.external.get(1).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletAccountEmbedsSponsorship() throws Exception {
		openAccount(host, MARIE, PASSWORD);
		// On a tablet no sponsors button is clicked, because the panel loads together with the
		// account screen.
		String link = awaitLink();
		host.click(R.id.account_sponsors_twitter_btn);
		host.waitFor(() -> host.external.size() == 1);
		assertTrue(host.external.get(0).getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

		// back to Home: the panel went with the account screen, so a return to the app tags Home
		host.click(R.id.menu_home_layout);
		host.settle();
		host.leaveFor(Duration.ofSeconds(5));
		List<String> views = A4S.get(host.top()).getViews();
		assertEquals("Page_accueil", views.get(views.size() - 1));
	}
}
