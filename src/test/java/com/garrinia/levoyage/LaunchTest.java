/*
 * Drives the app from SplashActivity through the AppHost rule, using its fake server, its list of
 * external intents and its view helpers. Each test that changes the server (latest or minimum
 * version, closed service, a member's token) does so before host.launch. It then waits for a
 * screen or a shown text and checks stored parameters, the top activity or the intents sent out.
 * Sign-in state carries from host.signIn into a later launch within the same test, which is how
 * the auto sign-in and inactivity cases are built.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.activeandroid.query.Select;
import com.garrinia.levoyage.datasource.FilterDataSource;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.datasource.ParametersDataSource;
import com.garrinia.levoyage.model.Filter;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.StartActivity;
import com.garrinia.levoyage.ui.activity.account.AuthenticationActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionActivity;
import com.garrinia.levoyage.ui.activity.misc.WelcomeActivity;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.PrefsUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Launch: culture, default texts, Parameters stored, then the start screen; updates; auto sign-in; inactivity restart. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {


	/**
	 * JUnit builds a new test instance for each method, so every test gets its own AppHost.
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void firstLaunchStoresParametersAndShowsWelcomeOverStart() {
		host.launch(SplashActivity.class);
		host.waitFor(WelcomeActivity.class);
		// settle runs pending work after Welcome appears, so the top-activity check below is not
		// made mid-transition.
		host.settle();

		assertTrue(host.top() instanceof WelcomeActivity);
		// The culture is French, which is why every expected text in these tests is in French.
		assertEquals("fr-FR", PrefsUtils.getCurrentCulture());
		assertEquals(host.server.url(), ParametersDataSource.getDataHostUrl());
		assertNotNull(ParametersDataSource.getRegistrationInfos(1));
		assertNotNull(ParametersDataSource.getExternalUrl("addressbook"));
		assertNotNull(FilterDataSource.getDistanceLocal());
		// Counts every stored Filter row through an ActiveAndroid query; the launch is expected to
		// leave exactly 18.
		assertEquals(18, new Select().from(Filter.class).execute().size());
		// from localisation.xml, then from the served texts
		assertEquals("Saisissez votre mot de passe.", IceFoxUtils.getString("mob_voyage_prelogin_authentication_error_pwd_empty"));
		assertEquals("Nom trop long", IceFoxUtils.getString("mob_voyage_prelogin_subscribe_error_lastname_length"));
	}

	@Test
	public void updateProposedThenLaterCarriesOnWithTheParameters() {
		// A latest version of 1.1.0 must bring up the optional update prompt, so the app under
		// test is expected to report an older version.
		host.server.setLatestVersion("1.1.0");
		host.launch(SplashActivity.class);
		host.waitFor(() -> host.texts().contains("Mise à jour disponible"));
		// The negative button defers the update; the launch must still store the parameters, reach
		// Welcome and allow a normal sign-in.
		host.click(R.id.dialog_negative_btn);
		host.waitFor(WelcomeActivity.class);

		assertEquals(host.server.url(), ParametersDataSource.getDataHostUrl());
		host.click(R.id.welcome_authentication_btn);
		host.waitFor(AuthenticationActivity.class);
		host.submitSignIn(MARIE, PASSWORD);
		host.waitFor(HomeActivity.class);
	}

	@Test
	public void updateAcceptedOpensTheStoreAndAForcedUpdateHasNoWayOn() {
		host.server.setLatestVersion("1.1.0");
		host.launch(SplashActivity.class);
		host.waitFor(() -> host.texts().contains("Mise à jour disponible"));
		host.click(R.id.dialog_positive_btn);
		// Accepting closes the app, so nothing is left on top, and the store request is the first
		// intent in host.external.
		host.waitFor(() -> host.top() == null);
		assertEquals("market://details?id=com.garrinia.levoyage", host.external.get(0).getDataString());

		// Adding a minimum of 1.1.0 makes the prompt mandatory: the negative button is gone, back
		// closes the app, and the intent count stays at the 1 left by the first launch.
		host.server.setMinimumVersion("1.1.0");
		host.launch(SplashActivity.class);
		host.waitFor(() -> host.texts().contains("Mise à jour obligatoire"));
		assertEquals(View.GONE, host.view(R.id.dialog_negative_btn).getVisibility());
		host.back();
		host.settle();
		assertNull(host.top());
		assertEquals(1, host.external.size());
	}

	@Test
	public void serviceUnavailableShowsItsDialogAndClosingItEndsTheApp() {
		host.server.setClosed(true);
		host.launch(SplashActivity.class);
		host.waitFor(() -> host.texts().contains("Service indisponible"));
		// The neutral button is the only way out of this dialog, and it ends the app.
		host.click(R.id.dialog_neutral_btn);
		host.settle();
		assertNull(host.top());
	}

	@Test
	public void relaunchSignsTheStoredMemberInWithItsToken() {
		HomeActivity first = host.signIn(MARIE, PASSWORD);
		// Relaunching with a member already stored must skip the forms and open a new
		// HomeActivity, destroying the first.
		host.launch(SplashActivity.class);
		HomeActivity home = host.waitFor(HomeActivity.class);

		assertNotSame(first, home);
		assertTrue(first.isDestroyed());
		assertEquals("tok-marie-4f2a9c", MemberDataSource.getMember().t);
	}

	@Test
	public void aRefusedTokenAtLaunchLeadsToTheStartScreen() {
		host.signIn(MARIE, PASSWORD);
		// Changing the member's token on the server makes the stored token stale, so the auto
		// sign-in at launch is refused.
		host.server.member(MARIE).addProperty("token", "renewed-elsewhere");
		host.launch(SplashActivity.class);
		host.waitFor(StartActivity.class);
		host.settle();
		assertTrue(host.top() instanceof StartActivity); // a known member gets no tutorial
	}

	@Test
	public void firstRunShowsTheThreePageTutorialOverTheStartScreen() {
		host.launch(SplashActivity.class);
		host.waitFor(WelcomeActivity.class);
		ViewPager pager = (ViewPager) host.view(R.id.welcome_pager);
		// The tutorial has exactly three pages; moving to index 2 shows the last one, whose title
		// is then awaited.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		host.waitFor(() -> host.texts().contains("Vos favoris"));

		// After sign-up, back lands on StartActivity rather than the tutorial, and each of Start's
		// two buttons then opens its own screen.
		host.click(R.id.welcome_subscription_btn);
		host.waitFor(SubscriptionActivity.class);
		host.back();
		host.waitFor(StartActivity.class);
		host.click(R.id.start_authentication_btn);
		host.waitFor(AuthenticationActivity.class);
		host.back();
		host.waitFor(StartActivity.class);
		host.click(R.id.start_subscription_btn);
		host.waitFor(SubscriptionActivity.class);
	}

	@Test
	public void returningAfterFourHoursRestartsFromTheSplash() {
		HomeActivity home = host.signIn(MARIE, PASSWORD);
		// 239 minutes is 3 h 59 min, one minute under the limit: the same Home stays on top and is
		// not finishing.
		host.leaveFor(Duration.ofMinutes(239));
		assertSame(home, host.top());
		assertFalse(home.isFinishing());

		// A four-hour absence reaches the limit: Home is destroyed, the splash is on top, and it
		// signs in again into a new Home.
		host.leaveFor(Duration.ofHours(4));
		assertTrue(home.isDestroyed());
		assertTrue(host.top() instanceof SplashActivity);
		assertNotSame(home, host.waitFor(HomeActivity.class));
	}
}
