/*
 * Tests the orders screen. After sign-in, the menu opens it, and the orders are fetched, stored
 * through ActiveAndroid and listed as numbered rows with their reference and status. rows() reads
 * three labels from each laid-out list row, so only rows present on screen are checked. A second
 * visit after the server token is revoked shows that stored orders still appear; a member with no
 * orders gets the empty layout, whose button returns home.
 */
package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.garrinia.levoyage.model.Order;
import com.garrinia.levoyage.ui.fragment.cart.OrdersFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsHomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Orders: the signed Orders call fetched and stored, the stored ones shown at once; the empty state. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Rule
	public final AppHost host = new AppHost();

	@Test
	public void ordersFetchedStoredAndShown() {
		host.signIn(MARIE, PASSWORD);
		host.click(R.id.menu_orders_layout);
		host.waitFor(() -> host.texts().containsAll(Arrays.asList("LV100231", "Hôtel Minos Beach 4*", "LV099874", "Forfait ski Chamonix 6 jours")));

		// Only the first two rows are compared; three orders are stored for memberId 1001, and a
		// third row need not be laid out.
		assertEquals(Arrays.asList("Commande n° 1 LV100231 Confirmée", "Commande n° 2 LV099874 Terminée"), rows().subList(0, 2));
		assertEquals(3, new Select().from(Order.class).where("memberId = ?", 1001).execute().size());

		// the stored orders show even when the refresh is refused
		host.click(R.id.menu_home_layout);
		host.waitFor(() -> screen(host) instanceof OperationsHomeFragment);
		// With the token revoked on the server the refresh is refused, so the LV100231 row can
		// only come from the stored orders.
		host.server.member(MARIE).addProperty("token", "revoked");
		host.click(R.id.menu_orders_layout);
		host.waitFor(() -> screen(host) instanceof OrdersFragment);
		host.waitFor(() -> host.texts().contains("LV100231"));
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletOrdersNumberedWithStatus() {
		host.signIn(MARIE, PASSWORD);
		host.click(R.id.menu_orders_layout);
		host.waitFor(() -> rows().size() >= 2);
		assertEquals(Arrays.asList("Commande n° 1 LV100231 Confirmée", "Commande n° 2 LV099874 Terminée"), rows().subList(0, 2));
	}

	/** The order rows on screen, each as "number reference status". */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		AbsListView list = (AbsListView) host.view(R.id.orders_list);
		// Before the list exists, view() gives null and an empty list is returned, which keeps the
		// size-based wait polling.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Joins the three labels with spaces, e.g. "Commande n° 1" + " " + "LV100231" + " " +
			// "Confirmée".
			rows.add(text(row, R.id.order_name_num) + " " + text(row, R.id.order_reference_lbl) + " " + text(row, R.id.order_state_lbl));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void noOrdersShowsEmptyStateBackToHome() {
		// A second member whose account has no orders.
		host.signIn("paul.martin@example.com", "Soleil2023");
		host.click(R.id.menu_orders_layout);
		host.waitFor(() -> host.view(R.id.orders_empty_layout).getVisibility() == View.VISIBLE);
		assertTrue(host.texts().contains("Vous n’avez aucune commande."));

		host.click(R.id.orders_empty_btn);
		host.waitFor(() -> screen(host) instanceof OperationsHomeFragment);
	}
}
