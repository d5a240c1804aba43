/*
 * Checks the address book in two halves. First, that the signed-in app points its web view at a
 * signed URL under the member's address-book path on the test server. Second, that the server
 * answers that exact URL with the member's addresses. Robolectric's web view renders nothing, so
 * the test fetches the URL itself over HTTP.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garrinia.levoyage.ui.fragment.account.AddressBookFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Address book: the web view opens the signed address-book URL, which the server accepts. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void addressBookOpensSignedUrl() throws Exception {
		host.signIn(MARIE, PASSWORD);
		host.click(R.id.menu_address_layout);
		host.waitFor(() -> screen(host) instanceof AddressBookFragment && host.texts().contains("Carnet d’adresses"));

		// the host's part: the page the web view was asked to load, fetched from the server
		String url = shadowOf((WebView) host.view(R.id.web)).getLastLoadedUrl();
		// The URL itself is the assertion message, so a failure shows what the web view was given.
		assertTrue(url, url.startsWith(host.server.url() + "/addressbook/1001/1/"));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The page text is the failure message. The check passes only when the server accepted
			// the signed URL and returned the book's entries.
			assertTrue(page, page.contains("Domicile") && page.contains("12 rue des Lilas"));
		}
	}
}
