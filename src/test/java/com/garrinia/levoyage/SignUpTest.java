package com.garrinia.levoyage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionActivity;
import com.garrinia.levoyage.ui.activity.alerts.SubscriptionConfirmActivity;
import com.garrinia.levoyage.ui.activity.misc.CGVActivity;
import com.garrinia.levoyage.ui.activity.misc.PrivacyActivity;
import com.garrinia.levoyage.ui.activity.misc.WelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** Sign-up: the form's rules from the registration info, Subscribe and its field errors, confirmation, Facebook, legal texts. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
		host.launch(SplashActivity.class);
		host.waitFor(WelcomeActivity.class);
		host.click(R.id.welcome_subscription_btn);
		host.waitFor(SubscriptionActivity.class);
	}

	@After
	public void tearDown() {
		Session.setActiveSession(null);
		host.stop();
	}

	private String text(int id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	private boolean shown(int id) {
		return host.view(id).getVisibility() == View.VISIBLE;
	}

	/** Picks a date in the birth date picker; returns the picker's upper bound. */
	private long pickBirthDate(int year, int month, int day) {
		host.click(R.id.subscription_birthday_lbl);
		List<Dialog> dialogs = AppHost.dialogs();
		DatePickerDialog picker = (DatePickerDialog) dialogs.get(dialogs.size() - 1);
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		return picker.getDatePicker().getMaxDate();
	}

	private void fill(String first, String last, String email, String password) {
		host.click(R.id.subscription_gender_female_rdb);
		host.type(R.id.subscription_first_name_txt, first);
		host.type(R.id.subscription_last_name_txt, last);
		host.type(R.id.subscription_email_txt, email);
		host.type(R.id.subscription_password_txt, password);
	}

	private void clickLink(int id) {
		TextView label = (TextView) host.view(id);
		Spanned text = (Spanned) label.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(label);
	}

	@Test
	public void signUpThenTheConfirmationSignsTheNewMemberIn() {
		fill("Claire", "Moreau", "claire.moreau@example.com", "Bonjour2025");
		pickBirthDate(1990, Calendar.MAY, 17);
		((CheckBox) host.view(R.id.subscription_cgv_cb)).setChecked(true);
		host.click(R.id.subscribption_validate_btn);
		host.waitFor(SubscriptionConfirmActivity.class);

		JsonObject created = host.server.member("claire.moreau@example.com");
		assertEquals(2, created.get("civility").getAsInt());
		assertEquals("1990-05-17", created.get("birthDate").getAsString());
		assertEquals("Claire", created.get("firstName").getAsString());
		host.click(R.id.confirm_validate_btn);
		host.waitFor(HomeActivity.class);
		assertEquals("claire.moreau@example.com", MemberDataSource.getMember().email);
	}

	@Test
	public void theFormChecksFollowTheStoredRegistrationRules() {
		host.click(R.id.subscribption_validate_btn);
		assertEquals("Choisissez votre civilité.", text(R.id.subscription_gender_error_lbl));
		assertEquals("Saisissez votre prénom.", text(R.id.subscription_first_name_error_lbl));
		assertEquals("Saisissez votre nom.", text(R.id.subscription_last_name_error_lbl));
		assertEquals("Saisissez votre date de naissance.", text(R.id.subscription_birthday_error_lbl));
		assertEquals("Saisissez votre adresse e-mail.", text(R.id.subscription_email_error_lbl));
		assertEquals("Saisissez un mot de passe.", text(R.id.subscription_password_error_lbl));

		// name lengths 30 / 40, email and password patterns, no name inside the password
		fill("Marie-Christine-Alexandra-Josephine", "Moreau", "claire+news@example.com", "Moreau2025");
		assertEquals(30, text(R.id.subscription_first_name_txt).length());
		Calendar limit = Calendar.getInstance();
		limit.add(Calendar.YEAR, -18);
		long maxDate = pickBirthDate(limit.get(Calendar.YEAR), limit.get(Calendar.MONTH), limit.get(Calendar.DAY_OF_MONTH));
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(maxDate);
		assertEquals(limit.get(Calendar.YEAR), picked.get(Calendar.YEAR));
		assertEquals(limit.get(Calendar.DAY_OF_YEAR), picked.get(Calendar.DAY_OF_YEAR));
		host.click(R.id.subscribption_validate_btn);
		assertFalse(shown(R.id.subscription_birthday_error_lbl)); // 18 years old today is old enough
		assertEquals("Adresse e-mail invalide.", text(R.id.subscription_email_error_lbl));
		assertEquals("Mot de passe non valable : il ne doit pas contenir vos nom et prénom.", text(R.id.subscription_password_error_lbl));
		host.type(R.id.subscription_password_txt, "court1");
		host.click(R.id.subscribption_validate_btn);
		assertTrue(shown(R.id.subscription_password_error_lbl));
		assertFalse(shown(R.id.subscription_cgv_error_lbl));

		// the terms are asked for once everything else is right
		host.type(R.id.subscription_email_txt, "claire.moreau@example.com");
		host.type(R.id.subscription_password_txt, "Bonjour2025");
		host.click(R.id.subscribption_validate_btn);
		assertEquals("Vous devez accepter les conditions générales de vente.", text(R.id.subscription_cgv_error_lbl));
		host.settle();
		assertTrue(host.top() instanceof SubscriptionActivity);
		assertNull(host.server.member("claire.moreau@example.com"));
	}

	@Test
	public void theServersFieldErrorsShowBesideTheFields() {
		fill("Claire", "Moreau", "paul.martin@example.com", "Bonjour2025");
		pickBirthDate(1990, Calendar.MAY, 17);
		((CheckBox) host.view(R.id.subscription_cgv_cb)).setChecked(true);
		host.click(R.id.subscribption_validate_btn);
		host.waitFor(() -> shown(R.id.subscription_email_error_lbl));
		assertEquals("Cette adresse e-mail est déjà utilisée.", text(R.id.subscription_email_error_lbl));
		host.settle();
		assertTrue(AppHost.dialogs().isEmpty());
		assertTrue(host.top() instanceof SubscriptionActivity);
	}

	@Test
	public void termsOfSaleAndPrivacyOpenFromTheSignUpForm() {
		clickLink(R.id.subscription_cgv_lbl);
		CGVActivity cgv = host.waitFor(CGVActivity.class);
		assertTrue(shadowOf((WebView) cgv.findViewById(R.id.web)).getLastLoadData().data.contains("Les prix sont indiqués"));
		host.back();
		host.waitFor(SubscriptionActivity.class);

		clickLink(R.id.subscription_cnil_lbl);
		PrivacyActivity privacy = host.waitFor(PrivacyActivity.class);
		assertTrue(shadowOf((WebView) privacy.findViewById(R.id.privacy_web)).getLastLoadData().data.contains("Vos données servent"));
	}

	@Test
	public void facebookButtonOpensFacebooksLoginAskingForTheFormsFields() {
		assertTrue(shown(R.id.subscription_facebook_btn));
		host.click(R.id.subscription_facebook_btn);
		host.waitFor(LoginActivity.class);
		host.waitFor(() -> !AppHost.dialogs().isEmpty());
		WebView page = AppHost.find(AppHost.dialogs().get(0).getWindow().getDecorView(), WebView.class);
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://m.facebook.com/"));
		assertTrue(url, url.contains("client_id=100000000000001"));
		assertTrue(url, url.contains("scope=email%2Cuser_birthday%2Cpublic_profile"));
		assertEquals(SessionState.OPENING, Session.getActiveSession().getState());

		// Facebook's page needs Facebook's network; leaving it returns to the form as it was
		host.back();
		host.waitFor(SubscriptionActivity.class);
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
		assertEquals("", text(R.id.subscription_first_name_txt));
	}
}
