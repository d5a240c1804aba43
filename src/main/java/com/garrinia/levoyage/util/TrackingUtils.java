package com.garrinia.levoyage.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ad4screen.sdk.A4S;
import com.crashlytics.android.Crashlytics;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.network.StringAnalyticsRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.Date;
import java.util.UUID;

public class TrackingUtils {

    /**
     * Tracking state is disabled
     */
    public static final int TRACKING_DISABLED = 0;

    /**
     * Tracking state is enabled, you can log and send the user actions
     */
    public static final int TRACKING_ENABLED = 1;

    /**
     * We don't know the tracking state (first launch).
     */
    public static final int TRACKING_UNKNOWN = 2;

    public static int getTrackingStatus() {
        return PrefsUtils.getTrackingStatus();
    }

    public static void setTrackingStatus(Context context, int pTrackingEnabled) {
        PrefsUtils.setTrackingStatus(pTrackingEnabled);
    }

    /**
     * Display the privacy consent all 13 months to the user
     */
    private static final int DISPLAY_PRIVACY_MONTHS = 13;

    public static boolean isTrackingDateOutdated() {
        long lastTime = PrefsUtils.getTrackingDate();
        return DateUtils.getMonthsDifference(new Date(lastTime), new Date()) >= DISPLAY_PRIVACY_MONTHS;
    }

    public static void updateTrackingDate() {
        PrefsUtils.updateTrackingDate(System.currentTimeMillis());
    }

    public static void init(Context pContext) {
        Ad4Push.init(pContext);
    }

    public static class VPWebAnalytics {

        public static final String TAG = "WebAnalytics";
        private static String sessionId = null;

        private static String pageFrom = "";

        public static void initSessionId() {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }

        private static String getSessionId() {
            if (sessionId == null) {
                initSessionId();
            }
            return sessionId;
        }

        private static final String WA_PROJECT_NAME = "YOUR_PROJECT_NAME";

        /**
         * Extension of webpage to receive event
         */
        private static final String WA_EVENT_PAGE_EXTENSION = ".aspx";

        /**
         * Track page using the VP Web Analytics requests
         *
         * @param pPageXiti   current page to track
         * @param pContext Android context of application
         */
        public static void trackPage(String pPageXiti, Context pContext) {
            if (!SystemUtils.isOnline(pContext) || TextUtils.isEmpty(pPageXiti) || getTrackingStatus() == TRACKING_DISABLED) {
                return;
            }
            VPVApplication application = VPVApplication.getApplicationFromContext(pContext);
            try {
                String url = createUrl(pPageXiti);
                StringAnalyticsRequest request = new StringAnalyticsRequest(url);
                application.addToRequestQueue(request, TAG);
            } catch (Exception ignore) {
                // Never interrupt user experience for analytics
            }
        }

        /**
         * Create an URL based with parameters
         * @param pageXiti Page to track
         */
        private static String createUrl(String pageXiti) throws UnsupportedEncodingException {
            String pageTo = createPageFromXiti(pageXiti);

            // If the uri is empty, do NOT add it
            String events = buildEvents(pageTo);

            // Retrieve member session and store it in a string
            String vars = buildVars();

            // Update values for next request
            pageFrom = pageTo;

            return StringUtils.formatSafe("http://tracker.example/track?project=%s&events=%s&vars=%s",
                    WA_PROJECT_NAME, events, vars);
        }

        private static String createPageFromXiti(String pageXiti) {
            return Normalizer.normalize(pageXiti, Normalizer.Form.NFD).replace(" ", "_").replace("'", "").replace("\"", "").replace("°", "").replace("::", "/");
        }

        /**
         * Generate the event value for the request (if present)
         *
         * @param pageTo Current page to tag
         * @return the URL-encoded JSON sub-string
         */
        private static String buildEvents(String pageTo) throws UnsupportedEncodingException {
            StringBuilder buffer = new StringBuilder();
            buffer.append("[[\"pageView\",\"").append(buildPageEvent(pageTo)).append("\",\"")
                    .append(buildPageEvent(pageFrom)).append("\"]]");
            return URLEncoder.encode(buffer.toString(), "UTF-8");
        }


        /**
         * Generate the page URL used in the events for the specified page
         *
         * @param page page to convert
         * @return the page URL, or an empty string if the page is empty
         */
        private static String buildPageEvent(String page) {
            String pageUrl;
            if (TextUtils.isEmpty(page)) {
                pageUrl = "";
            } else {
                String eventsUrl = "https://mobile.example/%s/";
                eventsUrl = StringUtils.formatSafe(eventsUrl, WA_PROJECT_NAME);
                pageUrl = eventsUrl + page + WA_EVENT_PAGE_EXTENSION;
            }
            return pageUrl;
        }

        private static String buildVars() throws UnsupportedEncodingException {
            StringBuilder buffer = new StringBuilder();
            Member member = MemberDataSource.getMember();
            if (member != null) {
                buffer.append("{").append("\"memberId\":\"").append(member.memberId).append("\",");
            } else {
                buffer.append("{").append("\"memberId\":\"0\",");
            }

            buffer.append("\"sessionId\":\"").append(getSessionId()).append("\"}");

            return URLEncoder.encode(buffer.toString(), "UTF-8");
        }

    }

    public static void logException(Throwable exception) {
        try {
            Crashlytics.logException(exception);
        } catch (Exception ignore) {
            // Never interrupt user experience for analytics
        }
    }

    public static void leaveBreadcrumb(String message) {
        try {
            Crashlytics.log(message);
        } catch (Exception ignore) {
            // Never interrupt user experience for analytics
        }
    }

    public static class Ad4Push {

        public static void init(Context pContext) {
            if (getTrackingStatus() != TRACKING_DISABLED) {
                A4S.setDoNotTrackEnabled(pContext, false);
            } else {
                A4S.setDoNotTrackEnabled(pContext, true);
            }
        }

        public static void setView(A4S pA4s, String pValue) {
            if (pA4s != null && getTrackingStatus() != TRACKING_DISABLED && pValue != null) {
                pA4s.setView(pValue);
            }
        }

        public static void resetView(A4S pA4s) {
            if (getTrackingStatus() != TRACKING_DISABLED && pA4s != null) {
                pA4s.setView(null);
            }
        }

        /**
         * Update the user information on Ad4Push
         *
         * @param pA4s      instance of A4S
         * @param pMemberId id of the user
         * @param pName     first name of the user
         * @param pValue    whether the user is logged in
         */
        public static void updateDeviceInfo(A4S pA4s, Integer pMemberId, String pName, boolean pValue) {
            if (pA4s != null && getTrackingStatus() != TRACKING_DISABLED) {
                Bundle b = new Bundle();
                b.putLong("IdMember", pMemberId);
                b.putString("prenom", pName);
                b.putString("Logue", pValue ? "Y" : "N");
                pA4s.updateDeviceInfo(b);
            }
        }
    }
}
