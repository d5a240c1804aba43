/*
 * Drives the account screens through AppHost against the test server: sign in from a first launch,
 * open the account page from Home's menu, then edit email and password. After each step it checks
 * three places: the texts on screen, the member row read back from the local database, and the
 * member record held by the server. Tests that change the server's record do so before the click,
 * so the app's next request sees the change. The helpers stored, screen and openAccount are
 * static, so other test classes can reuse them.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.ui.fragment.account.AccountEditionFragment;
import com.garrinia.levoyage.ui.fragment.account.AccountFragment;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My account: the stored member refreshed by the signed GetProfile; changing email or password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The toast text the app shows after a successful save, compared with ShadowToast's latest
	 * toast.
	 */
	static final String SAVED = "Vos informations ont été enregistrées.";

	@Rule
	public final AppHost host = new AppHost();

	/** The member row as stored, decrypted. */
	static Member stored() {
		// executeSingle returns one row. Each test signs in a single member, so this row is hers.
		// Its fields are read only after Member.decrypt has run on it.
		Member m = new Select().from(Member.class).executeSingle();
		Member.decrypt(m);
		return m;
	}

	/** The screen on top in Home's container. */
	static Fragment screen(AppHost host) {
		// The cast to FragmentActivity holds only while the top activity is one, as Home is.
		return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.screen_container);
	}

	/** Signs in, then opens the account screen from the menu. */
	static void openAccount(AppHost host, String email, String password) {
		host.signIn(email, password);
		host.click(R.id.menu_account_layout);
		// The click only queues the change. waitFor runs the looper until the account fragment
		// sits in the container.
		host.waitFor(() -> screen(host) instanceof AccountFragment);
	}

	private void openEdition() {
		openAccount(host, MARIE, PASSWORD);
		host.click(R.id.account_modify_btn);
		host.waitFor(() -> screen(host) instanceof AccountEditionFragment);
	}

	private void submit(String email, String current, String fresh, String confirm) {
		host.type(R.id.account_edition_email_txt, email);
		host.type(R.id.account_edition_password_current_txt, current);
		host.type(R.id.account_edition_password_new_txt, fresh);
		host.type(R.id.account_edition_password_confirm_txt, confirm);
		host.click(R.id.account_edition_validate_btn);
	}

	/** The text of an error label, or null while it is hidden. */
	private String error(int id) {
		TextView label = (TextView) host.view(id);
		return label.getVisibility() == View.VISIBLE ? label.getText().toString() : null;
	}

	@Test
	public void accountShowsMemberRefreshedByProfile() {
		host.signIn(MARIE, PASSWORD);
		// The server record changes after sign-in, so only the profile request made when the
		// account screen opens can bring the new first name. Seeing it both on screen and in the
		// stored row proves the refresh happened.
		host.server.member(MARIE).addProperty("firstName", "Marion");
		host.click(R.id.menu_account_layout);
		host.waitFor(() -> host.texts().contains("Marion Durand"));

		assertTrue(host.texts().contains(MARIE));
		assertTrue(host.texts().contains("12/04/1985"));
		assertTrue(host.texts().contains("Membre depuis le 01/03/2016"));
		assertEquals("Marion", stored().firstName);
	}

	@Test
	public void refusedProfileKeepsStoredMemberSilently() {
		host.signIn(MARIE, PASSWORD);
		JsonObject m = host.server.member(MARIE);
		m.addProperty("firstName", "Marion");
		// Replacing the server's token means the app's stored token no longer matches, so the
		// signed profile call is refused.
		m.addProperty("token", "revoked");
		host.click(R.id.menu_account_layout);
		// There is no change to wait for, so settle is used. It returns once about fifty quiet
		// steps have passed in a row.
		host.settle();

		assertTrue(host.texts().contains("Marie Durand"));
		assertTrue(AppHost.dialogs().isEmpty());
		assertEquals("Marie", stored().firstName);
	}

	@Test
	public void changingEmailAndPasswordKeepsTheNewToken() {
		openEdition();
		submit("marie.d@example.com", PASSWORD, "Escale2025", "Escale2025");
		host.waitFor(() -> screen(host) instanceof AccountFragment);

		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		assertTrue(host.texts().contains("marie.d@example.com"));
		JsonObject m = host.server.member("marie.d@example.com");
		assertEquals("Escale2025", m.get("password").getAsString());
		// The server issues a new token when the member changes. The stored member must hold it,
		// and opening the orders below proves the next signed call is accepted.
		assertEquals(m.get("token").getAsString(), stored().t);
		assertEquals("marie.d@example.com", stored().email);
		// the next signed call passes with the new token
		host.click(R.id.menu_orders_layout);
		// The orders list appearing shows that the signed call carrying the new token passed.
		host.waitFor(() -> host.texts().contains("LV100231"));
	}

	@Test
	public void editionFormChecks() {
		openEdition();
		// Every field is wrong at once, so each error label is expected to be shown.
		submit("marie@", "", "abc", "abd");
		assertEquals("Adresse e-mail invalide.", error(R.id.account_edition_email_error_lbl));
		assertNotNull(error(R.id.account_edition_password_current_error_lbl));
		assertNotNull(error(R.id.account_edition_password_new_error_lbl));
		assertEquals("Les mots de passe ne correspondent pas.", error(R.id.account_edition_password_confirm_error_lbl));

		// a new password holding the first name is refused
		submit("", PASSWORD, "Marie20255", "Marie20255");
		assertNotNull(error(R.id.account_edition_password_new_error_lbl));
		// An empty email is not an error, and a matching confirmation hides its label again.
		// Labels are therefore refreshed on each submit.
		assertNull(error(R.id.account_edition_email_error_lbl));
		assertNull(error(R.id.account_edition_password_confirm_error_lbl));
		// The form stays open because the check failed before anything was sent.
		assertTrue(screen(host) instanceof AccountEditionFragment);

		// a wrong current password: the server's message, nothing changed
		String token = stored().t;
		submit("", "Voyage2000", "Escale2025", "Escale2025");
		host.waitFor(() -> host.texts().contains("Mot de passe incorrect"));
		// The token and the server's password are both unchanged, so the refused request altered
		// nothing on either side.
		assertEquals(token, stored().t);
		assertEquals(PASSWORD, host.server.member(MARIE).get("password").getAsString());

		// nothing typed: the screen closes
		host.back();
		submit("", "", "", "");
		host.waitFor(() -> screen(host) instanceof AccountFragment);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletChangesEmailInADialog() {
		openAccount(host, MARIE, PASSWORD);
		host.click(R.id.account_modify_btn);
		host.waitFor(() -> !AppHost.dialogs().isEmpty());
		assertTrue(host.texts().contains("Modifier mes informations"));
		// Only the email is typed; the password fields stay empty.
		host.type(R.id.account_edition_email_txt, "marie.d@example.com");
		host.click(R.id.account_edition_validate_btn);
		host.waitFor(() -> AppHost.dialogs().isEmpty());

		assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
		// the account screen behind the dialog shows the new email at once
		assertTrue(host.texts().contains("marie.d@example.com"));
		// The old email must be gone, which shows the label was updated rather than a second one
		// added.
		assertFalse(host.texts().contains(MARIE));
		assertEquals("marie.d@example.com", stored().email);
		assertEquals(host.server.member("marie.d@example.com").get("token").getAsString(), stored().t);
	}
}
