package com.garrinia.levoyage;

import static com.garrinia.levoyage.AppHost.MARIE;
import static com.garrinia.levoyage.AppHost.PASSWORD;
import static com.garrinia.levoyage.AccountTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.activeandroid.query.Select;
import com.garrinia.levoyage.model.Order;
import com.garrinia.levoyage.ui.fragment.cart.OrdersFragment;
import com.garrinia.levoyage.ui.fragment.operation.OperationsHomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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

		assertEquals(3, new Select().from(Order.class).where("memberId = ?", 1001).execute().size());

		// the stored orders show even when the refresh is refused
		host.click(R.id.menu_home_layout);
		host.waitFor(() -> screen(host) instanceof OperationsHomeFragment);
		host.server.member(MARIE).addProperty("token", "revoked");
		host.click(R.id.menu_orders_layout);
		host.waitFor(() -> screen(host) instanceof OrdersFragment);
		host.waitFor(() -> host.texts().contains("LV100231"));
	}

	@Test
	public void noOrdersShowsEmptyStateBackToHome() {
		host.signIn("paul.martin@example.com", "Soleil2023");
		host.click(R.id.menu_orders_layout);
		host.waitFor(() -> host.view(R.id.orders_empty_layout).getVisibility() == View.VISIBLE);
		assertTrue(host.texts().contains("Vous n’avez aucune commande."));

		host.click(R.id.orders_empty_btn);
		host.waitFor(() -> screen(host) instanceof OperationsHomeFragment);
	}
}
