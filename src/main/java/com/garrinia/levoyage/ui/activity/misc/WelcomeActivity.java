/*
 * Welcome screen with a swipeable tutorial pager and two buttons that lead to the login or
 * subscription screen. Each button click and each page selection first sends a Xiti tracking event
 * and then acts. On phones the screen closes after starting the next screen, while on tablets it
 * stays open. The background image is loaded only after layout, once its size is known. The pager
 * is filled by a WelcomeAdapter on the support fragment manager and bound to a page indicator that
 * reports each selected page.
 */
package com.garrinia.levoyage.ui.activity.misc;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.activity.account.BasePreLoginActivity;
import com.garrinia.levoyage.ui.adapter.WelcomeAdapter;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.XitiUtils;
import com.viewpagerindicator.PageIndicator;

/**
 * Allows to access the login or subscription page.
 *
 */
public class WelcomeActivity extends BasePreLoginActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        final ViewPager tutorialPager = (ViewPager) findViewById(R.id.welcome_pager);
        final PageIndicator tutorialIndicator = (PageIndicator) findViewById(R.id.welcome_indicator);

        // Login button
        findViewById(R.id.welcome_authentication_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is tracked before navigating, so it is sent even if the next screen
                // fails to open.
                XitiUtils.sendXitiClic(
                        getRequestContext(),
                        "Bouton_connexion",
                        XitiUtils.XitiLevel.LV1,
                        ATParams.clicType.navigation);

                startAuthenticationScreen();

                // On phones this screen is finished, so back from the login screen does not return
                // here. On tablets it remains underneath.
                if (!DeviceUtils.isTablet(WelcomeActivity.this)) {
                    finish();
                }
            }
        });

        // Subscription button
        findViewById(R.id.welcome_subscription_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XitiUtils.sendXitiClic(
                        getRequestContext(),
                        "Bouton_s_inscrire_WP",
                        XitiUtils.XitiLevel.LV1,
                        ATParams.clicType.navigation);

                // The subscription button follows the same order as the login button: track, start
                // the screen, then finish on phones only.
                startSubscriptionScreen();

                if (!DeviceUtils.isTablet(WelcomeActivity.this)) {
                    finish();
                }
            }
        });

        final View backg = findViewById(R.id.welcome_background_layout);
        // post defers the load until after layout, when getWidth and getHeight return the measured
        // size instead of 0. The drawable is then loaded at exactly that size.
        backg.post(new Runnable() {
            @Override
            public void run() {
                ImageLoaderUtils.loadDrawble(
                        WelcomeActivity.this,
                        new Point(backg.getWidth(), backg.getHeight()),
                        backg,
                        R.drawable.wp_bkg);
            }
        });

        // Xiti
        XitiUtils.sendXitiPage(getRequestContext(), "Welcome Process 1", XitiUtils.XitiLevel.LV1);

        // The first page has already been reported just above, and later page views are reported
        // by the listener below.
        WelcomeAdapter tutorialAdapter = new WelcomeAdapter(getSupportFragmentManager());
        tutorialPager.setAdapter(tutorialAdapter);
        tutorialIndicator.setViewPager(tutorialPager);
        // The listener is registered on the indicator, after setViewPager has bound the indicator
        // to the pager.
        tutorialIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {


                // Positions 0, 1 and 2 map to Welcome Process 1, 2 and 3. Any other position, such
                // as a fourth page, is reported as Welcome Process X.
                switch (position) {
                    case 0:
                        XitiUtils.sendXitiPage(getRequestContext(), "Welcome Process 1", XitiUtils.XitiLevel.LV1);
                        break;
                    case 1:
                        XitiUtils.sendXitiPage(getRequestContext(), "Welcome Process 2", XitiUtils.XitiLevel.LV1);
                        break;
                    case 2:

                        XitiUtils.sendXitiPage(getRequestContext(), "Welcome Process 3", XitiUtils.XitiLevel.LV1);
                        break;
                    default:

                        XitiUtils.sendXitiPage(getRequestContext(), "Welcome Process X", XitiUtils.XitiLevel.LV1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // nothing
            }
        });
    }
}
