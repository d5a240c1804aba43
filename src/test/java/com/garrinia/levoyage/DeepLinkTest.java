package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.screen;
import static com.garrinia.levoyage.HomeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.IntentFilterActivity;
import com.garrinia.levoyage.ui.activity.StartActivity;
import com.garrinia.levoyage.ui.activity.account.AuthenticationActivity;
import com.garrinia.levoyage.ui.activity.universe.UniverseListActivity;
import com.garrinia.levoyage.ui.fragment.account.AccountFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsHomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Notifications tapped and appvp:// links: routed to Home's screens, after sign-in when signed out. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {


	/**
	 * JUnit makes a new test instance for each test method, so every test gets a new AppHost.
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void notificationOfASaleOpensItsCatalogue() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		// Kind "2" with id 101 opens that sale's catalogue.
		push("2", "101");
		host.waitFor(UniverseListActivity.class);
		host.settle();
		assertTrue(host.texts().containsAll(Arrays.asList("Hôtels", "Circuits", "Tous les produits")));
	}

	@Test
	public void notificationsAndLinksOpenTheirHomeScreens() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		// Each pair is a kind and its expected title; kind "1" expects Home with no title, and the
		// kind is the assertion's failure message.
		String[][] pushes = {{"3", "Mon compte"}, {"4", "Mes favoris"}, {"5", "Mes commandes"}, {"6", "Carnet d’adresses"}, {"1", null}};
		for (String[] p : pushes) {
			// Holding the previous top lets the wait require a new Home instance, not the one
			// already showing.
			final Object before = host.top();
			push(p[0], null);
			host.waitFor(() -> host.top() instanceof HomeActivity && host.top() != before);
			host.settle();
			assertEquals(p[0], p[1], title(host));
		}
		assertTrue(screen(host) instanceof OperationsHomeFragment);

		// A sale without its id or with one that is not a number, or an unknown kind, opens nothing.
		push("2", null);
		push("9", null);
		host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appvp://operation/rome"), RuntimeEnvironment.getApplication(), IntentFilterActivity.class));
		// None of the three calls leaves an activity queued to start.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// An unknown link path still opens Home, with no title.
		String[][] links = {{"account/referral", "Parrainage"}, {"account/modifications", "Modifier mes informations"}, {"nowhere", null}};
		for (String[] link : links) {
			final Object before = host.top();
			host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appvp://" + link[0]), RuntimeEnvironment.getApplication(), IntentFilterActivity.class));
			host.waitFor(() -> host.top() instanceof HomeActivity && host.top() != before);
			host.settle();
			assertEquals(link[0], link[1], title(host));
		}
	}

	@Test
	public void signedOutNotificationOpensItsScreenAfterSignIn() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		// Logging out after sign-in means the notification meets a signed-out app.
		MemberDataSource.logout();

		push("5", null);
		host.waitFor(StartActivity.class);
		host.click(R.id.start_authentication_btn);
		host.waitFor(AuthenticationActivity.class);
		host.submitSignIn(MARIE, PASSWORD);
		// After sign-in the app opens the orders screen the notification named, not the default
		// Home.
		host.waitFor(() -> host.top() instanceof HomeActivity && "Mes commandes".equals(title(host)));
		// the orders come in after the screen opens
		host.waitFor(() -> host.texts().contains("LV100231"));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletNotificationAndReferralLinkOpenTheAccount() {
		host.signIn(MARIE, PASSWORD);
		host.settle();
		// Pass 0 sends the notification and pass 1 opens the referral link; both must land on the
		// account fragment.
		for (int i = 0; i < 2; i++) {
			final Object before = host.top();
			if (i == 0) {
				push("3", null);
			} else {
				host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("appvp://account/referral"), RuntimeEnvironment.getApplication(), IntentFilterActivity.class));
			}
			host.waitFor(() -> host.top() instanceof HomeActivity && host.top() != before);
			host.settle();
			assertTrue(screen(host) instanceof AccountFragment);
			// The account entry of the tablet menu is marked as selected.
			assertEquals(View.VISIBLE, host.view(R.id.menu_account_selector_view).getVisibility());
		}
	}

	/** The click on a notification, as the push SDK broadcasts it. */
	private void push(String p, String operationId) {
		// The action string is the one the push SDK broadcasts for a click; "p" is the kind
		// checked in the tests above.
		Intent click = new Intent("com.ad4screen.sdk.intent.action.CLICKED");
		click.putExtra("p", p);
		if (operationId != null) {
			click.putExtra("operationId", operationId);
		}
		RuntimeEnvironment.getApplication().sendBroadcast(click);
		// Idling the main looper lets the receiver run before the caller waits on the result.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
