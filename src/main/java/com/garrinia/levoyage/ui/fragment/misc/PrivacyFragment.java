/*
 * Shows the privacy policy with two buttons that turn tracking on or off. Each click stores the
 * new status through TrackingUtils and restyles both buttons. When the screen opens, the stored
 * status picks the starting style, and an undecided status is stored as enabled. The policy text
 * is then loaded as HTML into the WebView.
 */
package com.garrinia.levoyage.ui.fragment.misc;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.garrinia.levoyage.R;
import com.garrinia.levoyage.ui.fragment.BaseFragment;
import com.garrinia.levoyage.util.IceFoxUtils;
import com.garrinia.levoyage.util.TrackingUtils;
import com.garrinia.levoyage.util.XitiUtils;

public class PrivacyFragment extends BaseFragment {
    private WebView mWebView;
    private Button mDisableBtn;
    private Button mEnableBtn;

    public static PrivacyFragment newInstance() {
        return new PrivacyFragment();
    }

    @Override

    public String getActionBarTitle(Context context) {
        return IceFoxUtils.getString(R.string.mob_voyage_global_legal_title_confidentiality,context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout is fragment_privacy, not fragment_web, because it also holds the two tracking
        // buttons.
        mWebView = (WebView) view.findViewById(R.id.privacy_web);
        mEnableBtn = (Button) view.findViewById(R.id.privacy_cookies_enable_btn);
        mDisableBtn = (Button) view.findViewById(R.id.privacy_cookies_disable_btn);

        mDisableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status is stored before restyling, so the buttons always match what
                // TrackingUtils now holds.
                TrackingUtils.setTrackingStatus(getActivity(), TrackingUtils.TRACKING_DISABLED);
                onTrackingDisabled();
            }
        });

        mEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingUtils.setTrackingStatus(getActivity(), TrackingUtils.TRACKING_ENABLED);
                onTrackingEnabled();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        XitiUtils.sendXitiPage(getRequestContext(), "Politique_de_confidentialite", XitiUtils.XitiLevel.LV7);

        // 0: tracking disabled, 1: tracking enabled, 2: no choice made yet
        int trackingStatus = TrackingUtils.getTrackingStatus();
        // A status matching none of the three cases leaves both buttons in their layout styling.
        switch (trackingStatus) {
            case TrackingUtils.TRACKING_DISABLED:
                onTrackingDisabled();
                break;
            case TrackingUtils.TRACKING_ENABLED:
                onTrackingEnabled();
                break;
            case TrackingUtils.TRACKING_UNKNOWN:
                // With no choice made, both buttons get the outline background and neither gets
                // the filled style.
                mDisableBtn.setBackgroundResource(R.drawable.pink_stroke_bkg);
                mEnableBtn.setBackgroundResource(R.drawable.pink_stroke_bkg);
                // The status is then stored as enabled, so the next visit takes the
                // TRACKING_ENABLED branch and shows the enable button filled.
                TrackingUtils.setTrackingStatus(getActivity(), TrackingUtils.TRACKING_ENABLED);
                break;
        }

        // The policy text is loaded after the buttons are styled; with a null encoding WebView
        // reads it by URL rules, with UTF-8 declared in the MIME type.
        String privacy = IceFoxUtils.getString(R.string.mob_voyage_global_legal_text_confidentiality, getActivity());
        mWebView.loadData(privacy, "text/html; charset=UTF-8", null);
    }

    /**
     * The chosen button gets white text on the filled background, and the other gets light black
     * text on the outline; onTrackingEnabled applies the same styles the other way round.
     */
    private void onTrackingDisabled() {
        mEnableBtn.setTextColor(getResources().getColor(R.color.black_light));
        mEnableBtn.setBackgroundResource(R.drawable.pink_stroke_bkg);

        mDisableBtn.setTextColor(getResources().getColor(R.color.white));
        mDisableBtn.setBackgroundResource(R.drawable.pink_full_btn);
    }

    private void onTrackingEnabled() {
        mEnableBtn.setTextColor(getResources().getColor(R.color.white));
        mEnableBtn.setBackgroundResource(R.drawable.pink_full_btn);

        mDisableBtn.setTextColor(getResources().getColor(R.color.black_light));
        mDisableBtn.setBackgroundResource(R.drawable.pink_stroke_bkg);
    }

    @Override
    protected String getA4SView() {
        return "Page_Mon_compte_Confidentialite";
    }
}
