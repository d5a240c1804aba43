/*
 * Landing screen for a user who is not logged in, offering login or registration. If no member is
 * stored at all, WelcomeActivity is launched on top while this screen still builds underneath.
 * Each button sends a tracking click and then opens the login or registration screen. It also
 * unlocks the push notifications and in-app messages that SplashActivity locked.
 */
package com.garrinia.levoyage.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import com.atinternet.tag.ATParams;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.ui.activity.account.BasePreLoginActivity;
import com.garrinia.levoyage.ui.activity.misc.WelcomeActivity;
import com.garrinia.levoyage.util.ImageLoaderUtils;
import com.garrinia.levoyage.util.XitiUtils;

/**
 * Screen offering to log in or to register
 */
public class StartActivity extends BasePreLoginActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Member member = MemberDataSource.getMember();
        // This activity is not finished here, so leaving WelcomeActivity returns to this screen.
        if (member == null) {
            // If not connected, show the welcome screen.
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
        }

        setContentView(R.layout.activity_start);

        // Button Login
        findViewById(R.id.start_authentication_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracking click is sent before navigating so it is recorded even though this
                // screen stays open.
                XitiUtils.sendXitiClic(getRequestContext(),"Bouton_connexion", XitiUtils.XitiLevel.LV1, ATParams.clicType.navigation);
                startAuthenticationScreen();
            }
        });

        // Button Register
        findViewById(R.id.start_subscription_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XitiUtils.sendXitiClic(getRequestContext(),"Bouton_s_inscrire_WP", XitiUtils.XitiLevel.LV1, ATParams.clicType.navigation);
                startSubscriptionScreen();
            }
        });

        final View backg = findViewById(R.id.root);
        // Load background picture once the view is measured
        backg.post(new Runnable() {
            @Override
            public void run() {
                ImageLoaderUtils.loadDrawble(StartActivity.this, new Point(backg.getWidth(), backg.getHeight()), backg, R.drawable.wp_bkg);
            }
        });

        /** XITI */
        XitiUtils.sendXitiPage(this, "Page_authentification", XitiUtils.XitiLevel.LV1);

        /** ATINTERNET: Unlocks notifications */
        getA4S().setPushNotificationLocked(false);

        /** ATINTERNET: Unlocks in-app display*/
        getA4S().setInAppDisplayLocked(false);
    }
}
