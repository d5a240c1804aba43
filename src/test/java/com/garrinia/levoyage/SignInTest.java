/*
 * Tests sign-in through AuthenticationActivity against the fake server. It covers email and
 * password, the form checks, the dialog for each refusal, the companion app's token read from
 * CompanionMemberProvider, the password reminder, and the inactive and deactivated account dialogs
 * with their mails. Results are read from MemberDataSource, the dialogs on screen and the server's
 * recorded mails. A test sets the provider's current member before registering it with
 * Robolectric, and tearDown clears it so the next test starts without a companion account.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;

import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.ui.activity.HomeActivity;
import com.garrinia.levoyage.ui.activity.StartActivity;
import com.garrinia.levoyage.ui.activity.account.AuthenticationActivity;
import com.garrinia.levoyage.ui.activity.account.RemindPasswordActivity;
import com.garrinia.levoyage.ui.activity.misc.CGVActivity;
import com.garrinia.levoyage.ui.activity.misc.PrivacyActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import standin.CompanionMemberProvider;

/** Sign-in by email and password or by the companion app's token, its refusals, forgotten password, activation. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Both an unknown email and a wrong password for a known member produce this same dialog text.
	 */
	private static final String WRONG_CREDENTIALS = "Identification impossible";
	private static final String NOT_ACTIVATED = "Votre compte n’est pas encore activé. Un e-mail d’activation a été envoyé à inactive@example.com";

	@Rule
	public final AppHost host = new AppHost();

	@After
	public void tearDown() {
		// Clears the companion member so a later test does not see a prefilled form.
		CompanionMemberProvider.setCurrentMember(null, null);
	}

	@Test
	public void signInWithEmailAndPasswordOpensHome() {
		host.signIn(MARIE, PASSWORD);

		Member member = MemberDataSource.getMember();
		assertEquals(MARIE, member.email);
		assertEquals("tok-marie-4f2a9c", member.t);
		assertEquals(1001, member.memberId);
		assertTrue(MemberDataSource.isLogged());
	}

	@Test
	public void formChecksStopAnIncompleteSignIn() {
		host.openSignIn();
		// Both fields empty: each one shows its own error.
		host.submitSignIn("", "");
		assertEquals("Saisissez votre adresse e-mail.", host.text(R.id.authentication_email_error_lbl));
		assertEquals("Saisissez votre mot de passe.", host.text(R.id.authentication_password_error_lbl));

		// An address without a domain fails the format check; the password error is hidden because
		// a password was given.
		host.submitSignIn("marie.durand@", "Voyage2024");
		assertEquals("Adresse e-mail invalide.", host.text(R.id.authentication_email_error_lbl));
		assertFalse(host.shown(R.id.authentication_password_error_lbl));

		host.submitSignIn(MARIE, "");
		assertFalse(host.shown(R.id.authentication_email_error_lbl));
		assertTrue(host.shown(R.id.authentication_password_error_lbl));
		host.settle();
		// No dialog appears, which shows the incomplete form never reached the server.
		assertTrue(AppHost.dialogs().isEmpty()); // nothing was sent
		assertTrue(host.top() instanceof AuthenticationActivity);
	}

	@Test
	public void eachRefusalCodeShowsItsDialog() {
		host.openSignIn();
		// Each row holds an email, a password and the expected dialog text; the form is reused,
		// and back closes each dialog before the next submit.
		String[][] cases = {
				{"nobody@example.com", "Voyage2024", WRONG_CREDENTIALS},
				{MARIE, "Voyage2023", WRONG_CREDENTIALS},
				{"locked@example.com", "Voyage2024", "Compte verrouillé"},
				{"blacklisted@example.com", "Voyage2024", "Compte bloqué"},
				{"inactive@example.com", "Voyage2024", NOT_ACTIVATED},
				{"deactivated@example.com", "Voyage2024", "Compte désactivé"}};
		for (String[] c : cases) {
			host.submitSignIn(c[0], c[1]);
			host.waitFor(() -> host.texts().contains(c[2]));
			host.back();
			host.waitFor(() -> AppHost.dialogs().isEmpty());
		}
		assertTrue(host.top() instanceof AuthenticationActivity);
		// After every refusal no member is stored.
		assertNull(MemberDataSource.getMember());
	}

	@Test
	public void companionAppTokenSignsInWithTheLockedEmail() {
		CompanionMemberProvider.setCurrentMember(MARIE, "tok-marie-4f2a9c");
		// The member must be set before the provider is registered so the form finds it when it
		// opens.
		Robolectric.setupContentProvider(CompanionMemberProvider.class, CompanionMemberProvider.AUTHORITY);
		host.openSignIn();
		// The companion email is locked in the form, the password field is hidden and the
		// other-account button is offered.
		assertEquals(MARIE, host.text(R.id.authentication_email_txt));
		assertFalse(host.view(R.id.authentication_email_txt).isFocusable());
		assertFalse(host.shown(R.id.authentication_password_txt));
		assertTrue(host.shown(R.id.authentication_other_account_btn));

		host.click(R.id.authentication_validate_btn);
		host.waitFor(HomeActivity.class);
		assertEquals(MARIE, MemberDataSource.getMember().email);
	}

	@Test
	public void aRefusedTokenOrOtherAccountReturnsToTheNormalForm() {
		// An outdated companion token is refused; closing the dialog returns an empty, normal
		// form.
		CompanionMemberProvider.setCurrentMember(MARIE, "tok-outdated");
		Robolectric.setupContentProvider(CompanionMemberProvider.class, CompanionMemberProvider.AUTHORITY);
		host.openSignIn();
		host.click(R.id.authentication_validate_btn);
		host.waitFor(() -> host.texts().contains(WRONG_CREDENTIALS));
		host.back();
		assertEquals("", host.text(R.id.authentication_email_txt));
		assertTrue(host.shown(R.id.authentication_password_txt));
		assertFalse(host.shown(R.id.authentication_other_account_btn));

		host.back();
		host.waitFor(StartActivity.class);
		// The companion member is changed while Start is shown, and reopening sign-in reads it
		// again.
		CompanionMemberProvider.setCurrentMember(MARIE, "tok-marie-4f2a9c");
		host.click(R.id.start_authentication_btn);
		host.waitFor(AuthenticationActivity.class);
		assertEquals(MARIE, host.text(R.id.authentication_email_txt));
		// The other-account button drops the companion email and restores the editable form and
		// password field.
		host.click(R.id.authentication_other_account_btn);
		assertEquals("", host.text(R.id.authentication_email_txt));
		assertTrue(host.view(R.id.authentication_email_txt).isFocusable());
		assertTrue(host.shown(R.id.authentication_password_txt));
		host.submitSignIn("paul.martin@example.com", "Soleil2023");
		host.waitFor(HomeActivity.class);
		assertEquals("paul.martin@example.com", MemberDataSource.getMember().email);
	}

	@Test
	public void forgottenPasswordSendsTheReminderAndConfirms() {
		host.openSignIn();
		host.click(R.id.authentication_remind_btn);
		host.waitFor(RemindPasswordActivity.class);
		host.type(R.id.remind_email_txt, MARIE);
		host.click(R.id.remind_validate_btn);
		host.waitFor(() -> host.texts().contains("Un e-mail pour changer votre mot de passe vous a été envoyé."));
		// The server records each mail as kind:address.
		assertEquals(Collections.singletonList("password:" + MARIE), host.server.mails());

		host.click(R.id.dialog_neutral_btn);
		host.waitFor(AuthenticationActivity.class);
	}

	@Test
	public void remindPasswordChecksTheEmailThenShowsTheServersError() {
		host.openSignIn();
		host.click(R.id.authentication_remind_btn);
		host.waitFor(RemindPasswordActivity.class);
		host.click(R.id.remind_validate_btn);
		assertEquals("Saisissez votre adresse e-mail.", host.text(R.id.remind_email_error));
		host.type(R.id.remind_email_txt, "marie");
		host.click(R.id.remind_validate_btn);
		assertEquals("Adresse e-mail invalide.", host.text(R.id.remind_email_error));

		// A well-formed but unknown address passes the form check and is refused by the server
		// instead.
		host.type(R.id.remind_email_txt, "nobody@example.com");
		host.click(R.id.remind_validate_btn);
		host.waitFor(() -> host.texts().contains("Adresse inconnue"));
		assertTrue(host.texts().contains("Aucun compte n'existe pour cette adresse e-mail."));
		host.click(R.id.dialog_neutral_btn);
		// The neutral button only closes the dialog: the reminder screen stays, and nothing was
		// mailed.
		assertTrue(host.top() instanceof RemindPasswordActivity);
		assertTrue(host.server.mails().isEmpty());
	}

	@Test
	public void notActivatedAccountResendsOrRedirectsTheActivationMail() {
		host.openSignIn();
		host.submitSignIn("inactive@example.com", "Voyage2024");
		host.waitFor(() -> host.texts().contains(NOT_ACTIVATED));
		host.click(R.id.account_inactive_resend_btn);
		host.waitFor(() -> host.texts().contains("Un e-mail d’activation vous a été envoyé."));
		host.click(R.id.dialog_neutral_btn);
		host.waitFor(() -> AppHost.dialogs().isEmpty());

		host.submitSignIn("inactive@example.com", "Voyage2024");
		host.waitFor(() -> host.texts().contains(NOT_ACTIVATED));
		// Sending to a new address records a change mail after the earlier resend, and the server
		// marks that new address notActivated.
		host.type(R.id.account_inactive_email_txt, "ines.petit@example.com");
		host.click(R.id.account_inactive_send_btn);
		host.waitFor(() -> host.texts().contains("Un e-mail d’activation vous a été envoyé."));
		assertEquals(Arrays.asList("activation:inactive@example.com", "change:ines.petit@example.com"), host.server.mails());
		assertEquals("notActivated", host.server.member("ines.petit@example.com").get("state").getAsString());
	}

	@Test
	public void newActivationAddressIsCheckedBeforeSending() {
		host.openSignIn();
		host.submitSignIn("inactive@example.com", "Voyage2024");
		host.waitFor(() -> host.texts().contains(NOT_ACTIVATED));
		// An empty and then a malformed address are both caught in the dialog: it stays the only
		// one and no mail is sent.
		host.click(R.id.account_inactive_send_btn);
		assertEquals("Saisissez votre adresse e-mail.", host.text(R.id.account_inactive_email_error_lbl));
		host.type(R.id.account_inactive_email_txt, "ines.petit@");
		host.click(R.id.account_inactive_send_btn);
		assertEquals("Adresse e-mail invalide.", host.text(R.id.account_inactive_email_error_lbl));
		host.settle();
		assertEquals(1, AppHost.dialogs().size());
		assertTrue(host.server.mails().isEmpty());
	}

	@Test
	public void deactivatedAccountNeedsTheTermsTickedToSendTheMail() {
		host.openSignIn();
		host.submitSignIn("deactivated@example.com", "Voyage2024");
		host.waitFor(() -> host.texts().contains("Compte désactivé"));
		assertEquals("deactivated@example.com", host.text(R.id.account_deactivated_email_txt));
		host.click(R.id.account_deactivated_send_btn);
		// Without the terms ticked, sending only shows the terms error and no mail leaves.
		assertTrue(host.shown(R.id.account_deactivated_cgv_error_lbl));
		host.settle();
		assertTrue(host.server.mails().isEmpty());

		((CheckBox) host.view(R.id.account_deactivated_cgv_cb)).setChecked(true);
		// Once ticked, the error hides and a single activation mail goes to the deactivated
		// address.
		host.click(R.id.account_deactivated_send_btn);
		assertFalse(host.shown(R.id.account_deactivated_cgv_error_lbl));
		host.waitFor(() -> host.texts().contains("Un e-mail de réactivation vous a été envoyé."));
		assertEquals(Collections.singletonList("activation:deactivated@example.com"), host.server.mails());
		host.click(R.id.dialog_neutral_btn);
		host.waitFor(() -> AppHost.dialogs().isEmpty());
	}

	@Test
	public void privacyAndTermsOfSaleOpenFromTheSignInForm() {
		host.openSignIn();
		// The privacy label is followed as a link, opening PrivacyActivity with its text loaded as
		// data.
		host.clickLink(R.id.authentication_cnil_lbl);
		PrivacyActivity privacy = host.waitFor(PrivacyActivity.class);
		host.waitFor(() -> host.texts().contains("Confidentialité"));
		assertTrue(shadowOf((WebView) privacy.findViewById(R.id.privacy_web)).getLastLoadData().data.contains("Vos données servent"));
		host.back();
		host.waitFor(AuthenticationActivity.class);

		host.submitSignIn("deactivated@example.com", "Voyage2024");
		host.waitFor(() -> host.texts().contains("Compte désactivé"));
		// The terms-of-sale label in the deactivated dialog opens CGVActivity in the same way.
		host.clickLink(R.id.account_deactivated_cgv_lbl);
		CGVActivity cgv = host.waitFor(CGVActivity.class);
		host.waitFor(() -> host.texts().contains("CGV"));
		assertTrue(shadowOf((WebView) cgv.findViewById(R.id.web)).getLastLoadData().data.contains("Les prix sont indiqués"));
	}
}
