package com.garrinia.levoyage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrinia.levoyage.datasource.FilterDataSource;
import com.garrinia.levoyage.datasource.ParametersDataSource;
import com.garrinia.levoyage.ui.activity.SplashActivity;
import com.garrinia.levoyage.ui.activity.misc.WelcomeActivity;
import com.garrinia.levoyage.util.IceFoxUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launch: culture, default texts, Parameters stored, then the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void firstLaunchStoresParametersAndShowsWelcomeOverStart() {
		host.launch(SplashActivity.class);
		host.waitFor(WelcomeActivity.class);
		host.settle();

		assertTrue(host.top() instanceof WelcomeActivity);
		assertEquals(host.server.url(), ParametersDataSource.getDataHostUrl());
		assertNotNull(ParametersDataSource.getRegistrationInfos(1));
		assertNotNull(ParametersDataSource.getExternalUrl("addressbook"));
		assertTrue(FilterDataSource.hasFilter() || FilterDataSource.getDistanceLocal() != null);
		assertEquals("Connexion", IceFoxUtils.getString("mob_voyage_prelogin_authentication_title_authentication"));
	}
}
