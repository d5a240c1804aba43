/*
 * Drives the sign-up form under Robolectric through the AppHost rule. Each test starts on the
 * subscription form, reached from the splash and welcome screens. It fills fields, presses the
 * validate button and then checks one of three things: the error labels, the member that
 * host.server recorded, or the activity now on top. fill sets every field except the birth date
 * and the terms box, so each test adds those as it needs. The Facebook session is static, so it is
 * cleared after each test.
 */
package com.garrinia.levoyage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.activeandroid.query.Delete;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.RegistrationInfos;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.StartActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionConfirmActivity;
import com.garrinia.levoyage.ui.activity.misc.CGVActivity;
import com.garrinia.levoyage.ui.activity.misc.PrivacyActivity;
import com.garrinia.levoyage.ui.activity.misc.WelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Sign-up: the form's rules from the registration info, Subscribe and its field errors, confirmation, Facebook, legal texts. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	/**
	 * A new AppHost is made for each test. It gives access to the app, its views and the server
	 * the app calls (host.server).
	 */
	@Rule
	public final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// Every test begins on the subscription form opened from the welcome screen. Tests that
		// need another starting point navigate away from here themselves.
		host.launch(SplashActivity.class);
		host.waitFor(WelcomeActivity.class);
		host.click(R.id.welcome_subscription_btn);
		host.waitFor(SubscriptionActivity.class);
	}

	@After
	public void tearDown() {
		// The active Facebook session is static. The Facebook test leaves it CLOSED_LOGIN_FAILED,
		// and without this it would carry into the next test.
		Session.setActiveSession(null);
	}

	/** Picks a date in the birth date picker; returns the picker's upper bound. */
	private long pickBirthDate(int year, int month, int day) {
		// The result is the dialog's DatePicker maximum in ms. The rules test compares it with
		// today minus 18 years.
		return host.pickDate(R.id.subscription_birthday_lbl, year, month, day).getDatePicker().getMaxDate();
	}

	private void fill(String first, String last, String email, String password) {
		// The sign-up test expects civility 2 on the server, and that value comes from this female
		// choice.
		host.click(R.id.subscription_gender_female_rdb);
		host.type(R.id.subscription_first_name_txt, first);
		host.type(R.id.subscription_last_name_txt, last);
		host.type(R.id.subscription_email_txt, email);
		host.type(R.id.subscription_password_txt, password);
	}

	@Test
	public void signUpThenTheConfirmationSignsTheNewMemberIn() {
		fill("Claire", "Moreau", "claire.moreau@example.com", "Bonjour2025");
		pickBirthDate(1990, Calendar.MAY, 17);
		((CheckBox) host.view(R.id.subscription_cgv_cb)).setChecked(true);
		host.click(R.id.subscribption_validate_btn);
		host.waitFor(SubscriptionConfirmActivity.class);

		JsonObject created = host.server.member("claire.moreau@example.com");
		// The month picked is Calendar.MAY, which is index 4, yet the server gets 05 in
		// 1990-05-17. So the form turns the zero-based month into a one-based one.
		assertEquals(2, created.get("civility").getAsInt());
		assertEquals("1990-05-17", created.get("birthDate").getAsString());
		assertEquals("Claire", created.get("firstName").getAsString());
		// Confirming signs the new member in. The member stored locally then has the email that
		// was just created.
		host.click(R.id.confirm_validate_btn);
		host.waitFor(HomeActivity.class);
		assertEquals("claire.moreau@example.com", MemberDataSource.getMember().email);
	}

	@Test
	public void theFormChecksFollowTheStoredRegistrationRules() {
		// Validating the empty form shows a message under each required field.
		host.click(R.id.subscribption_validate_btn);
		assertEquals("Choisissez votre civilité.", host.text(R.id.subscription_gender_error_lbl));
		assertEquals("Saisissez votre prénom.", host.text(R.id.subscription_first_name_error_lbl));
		assertEquals("Saisissez votre nom.", host.text(R.id.subscription_last_name_error_lbl));
		assertEquals("Saisissez votre date de naissance.", host.text(R.id.subscription_birthday_error_lbl));
		assertEquals("Saisissez votre adresse e-mail.", host.text(R.id.subscription_email_error_lbl));
		assertEquals("Saisissez un mot de passe.", host.text(R.id.subscription_password_error_lbl));

		// name lengths 30 / 40, email and password patterns, no name inside the password
		fill("Marie-Christine-Alexandra-Josephine", "Moreau", "claire+news@example.com", "Moreau2025");
		// The 35-character first name is cut to 30 as it is typed, so this limit works through the
		// field rather than through an error label.
		assertEquals(30, host.text(R.id.subscription_first_name_txt).length());
		// This is the date exactly 18 years before today, the latest birth date the form accepts.
		Calendar limit = Calendar.getInstance();
		limit.add(Calendar.YEAR, -18);
		long maxDate = pickBirthDate(limit.get(Calendar.YEAR), limit.get(Calendar.MONTH), limit.get(Calendar.DAY_OF_MONTH));
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(maxDate);
		// Only the year and the day of year are compared, because the picker's maximum can hold a
		// different time of day than now.
		assertEquals(limit.get(Calendar.YEAR), picked.get(Calendar.YEAR));
		assertEquals(limit.get(Calendar.DAY_OF_YEAR), picked.get(Calendar.DAY_OF_YEAR));
		host.click(R.id.subscribption_validate_btn);
		assertFalse(host.shown(R.id.subscription_birthday_error_lbl)); // 18 years old today is old enough
		assertEquals("Adresse e-mail invalide.", host.text(R.id.subscription_email_error_lbl));
		// Moreau2025 contains the last name Moreau typed above, which is why this message appears.
		assertEquals("Mot de passe non valable : il ne doit pas contenir vos nom et prénom.", host.text(R.id.subscription_password_error_lbl));
		host.type(R.id.subscription_password_txt, "court1");
		host.click(R.id.subscribption_validate_btn);
		// With court1 only the presence of a password error is checked, not its wording.
		assertTrue(host.shown(R.id.subscription_password_error_lbl));
		// The terms box is unchecked, but its error stays hidden while other fields are still
		// wrong.
		assertFalse(host.shown(R.id.subscription_cgv_error_lbl));

		// the terms are asked for once everything else is right
		host.type(R.id.subscription_email_txt, "claire.moreau@example.com");
		host.type(R.id.subscription_password_txt, "Bonjour2025");
		host.click(R.id.subscribption_validate_btn);
		assertEquals("Vous devez accepter les conditions générales de vente.", host.text(R.id.subscription_cgv_error_lbl));
		// After pending work settles, the form is still on top and the server holds no member for
		// this email.
		host.settle();
		assertTrue(host.top() instanceof SubscriptionActivity);
		assertNull(host.server.member("claire.moreau@example.com"));
	}

	@Test
	public void withoutStoredRulesForTheSiteTheServerChecksTheForm() {
		// Going back leads to StartActivity, and the rules are deleted while the form is closed.
		host.back();
		host.waitFor(StartActivity.class);
		// the stored parameters hold no registration rules for this site
		new Delete().from(RegistrationInfos.class).execute();
		// This form is opened after the delete, so the RegistrationInfos table it can read is
		// empty.
		host.click(R.id.start_subscription_btn);
		host.waitFor(SubscriptionActivity.class);
		fill("Claire", "Moreau", "claire.moreau@example.com", "Bonjour2025");
		((CheckBox) host.view(R.id.subscription_cgv_cb)).setChecked(true);
		host.click(R.id.subscribption_validate_btn);
		// No birth date was picked, yet the terms box is checked and the form sends the request.
		// The birth-date error then arrives with the server's answer, so the test waits for the
		// label instead of reading it at once.
		host.waitFor(() -> host.shown(R.id.subscription_birthday_error_lbl));
		assertEquals("Saisissez votre date de naissance.", host.text(R.id.subscription_birthday_error_lbl));
	}

	@Test
	public void theServersFieldErrorsShowBesideTheFields() {
		fill("Claire", "Moreau", "paul.martin@example.com", "Bonjour2025");
		pickBirthDate(1990, Calendar.MAY, 17);
		((CheckBox) host.view(R.id.subscription_cgv_cb)).setChecked(true);
		host.click(R.id.subscribption_validate_btn);
		host.waitFor(() -> host.shown(R.id.subscription_email_error_lbl));
		assertEquals("Cette adresse e-mail est déjà utilisée.", host.text(R.id.subscription_email_error_lbl));
		host.settle();
		// The server's field error shows beside the email field, with no dialog opened.
		assertTrue(AppHost.dialogs().isEmpty());
		assertTrue(host.top() instanceof SubscriptionActivity);
	}

	@Test
	public void termsOfSaleAndPrivacyOpenFromTheSignUpForm() {
		host.clickLink(R.id.subscription_cgv_lbl);
		CGVActivity cgv = host.waitFor(CGVActivity.class);
		// The terms text is loaded into the WebView as data rather than from a URL, so the
		// shadow's last load data holds it.
		assertTrue(shadowOf((WebView) cgv.findViewById(R.id.web)).getLastLoadData().data.contains("Les prix sont indiqués"));
		host.back();
		host.waitFor(SubscriptionActivity.class);

		host.clickLink(R.id.subscription_cnil_lbl);
		PrivacyActivity privacy = host.waitFor(PrivacyActivity.class);
		assertTrue(shadowOf((WebView) privacy.findViewById(R.id.privacy_web)).getLastLoadData().data.contains("Vos données servent"));
	}

	@Test
	public void facebookButtonOpensFacebooksLoginAskingForTheFormsFields() {
		assertTrue(host.shown(R.id.subscription_facebook_btn));
		host.click(R.id.subscription_facebook_btn);
		host.waitFor(LoginActivity.class);
		host.waitFor(() -> !AppHost.dialogs().isEmpty());
		// Facebook's login page opens in a dialog, and its WebView is found under the dialog
		// window's decor view.
		WebView page = AppHost.find(AppHost.dialogs().get(0).getWindow().getDecorView(), WebView.class);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://m.facebook.com/"));
		assertTrue(url, url.contains("client_id=100000000000001"));
		// The three permissions are joined by commas, and each comma is encoded as %2C in the URL.
		assertTrue(url, url.contains("scope=email%2Cuser_birthday%2Cpublic_profile"));
		assertEquals(SessionState.OPENING, Session.getActiveSession().getState());

		// Facebook's page needs Facebook's network; leaving it returns to the form as it was
		host.back();
		host.waitFor(SubscriptionActivity.class);
		// Backing out of the dialog makes the login fail. The first name stays empty, so nothing
		// from Facebook is copied into the form.
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
		assertEquals("", host.text(R.id.subscription_first_name_txt));
	}
}
