package com.garrinia.levoyage.util;

import android.content.Context;
import android.text.TextUtils;

import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.network.StringAnalyticsRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.util.UUID;

/**
 * Sends page-view events to the Web Analytics endpoint, each pairing the current page with the
 * previous page sent from this process.
 */
public class WebAnalyticsUtils {
    public static final String TAG = "WebAnalytics";
    private static final String WA_PROJECT_NAME = "VPANDROID2";
    private static final String WA_EVENT_PAGE_EXTENSION = ".aspx";

    /**
     * Starts empty, so the first event of a process carries an empty "from" page.
     */
    private static String pageFrom = "";
    /**
     * Generated once per class load: a 36-character UUID minus its 4 dashes gives 32 hex
     * characters, shared by every event of the process.
     */
    private static final String sessionId = UUID.randomUUID().toString().replace("-", "");

    public static void trackPage(String pageXiti, Context ctx) {
        // Offline or empty pages send nothing and leave pageFrom unchanged.
        if (SystemUtils.isOnline(ctx) && !TextUtils.isEmpty(pageXiti)) {
            VPVApplication application = VPVApplication.getApplicationFromContext(ctx);
            // Any failure is swallowed so tracking never disturbs the caller.
            try {
                String url = createUrl(pageXiti);
                StringAnalyticsRequest request = new StringAnalyticsRequest(url);
                application.addToRequestQueue(request, TAG);
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    /**
     * Create the URL to send to Web Analytics endpoint
     *
     * @param pageXiti page to create Page event (NOT URL encoded!)
     * @return the analytics URL to call
     */
    private static String createUrl(final String pageXiti) throws UnsupportedEncodingException {
        String pageTo = createPageFromXiti(pageXiti);
        String events = buildEvents(pageTo);
        String vars = buildVars();
        // Must run after buildEvents, which reads pageFrom as the previous page; moving it earlier
        // would report the same page as both "to" and "from".
        pageFrom = pageTo;

        String url = "http://track.analytics.example/track?project=%s&events=%s&vars=%s";
        url = StringUtils.formatSafe(url, WA_PROJECT_NAME, events, vars);
        return url;
    }

    /**
     * Xiti page to Page Event transformation
     *
     * @param pageXiti page Xiti
     * @return string that contains the transformed page Xiti
     */
    private static String createPageFromXiti(final String pageXiti) {
        // Example: "Mon compte::Aide" becomes "Mon_compte/Aide". NFD splits "é" into "e" plus a
        // combining accent; that mark stays in the result and is percent-encoded later.
        return Normalizer.normalize(pageXiti, Normalizer.Form.NFD) // Decomposes accented characters
                .replace(" ", "_") // Spaces become underscores
                .replace("'", "") // Removes quotes
                .replace("\"", "") // Removes double quotes
                .replace("°", "") // Removes this char
                .replace("::", "/"); // Double colon replaced by slash
    }

    /**
     * Build events param for the page
     *
     * @param actualPage transformed page being viewed
     * @return pageTo and pageFrom events
     */
    private static String buildEvents(final String actualPage) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Start of JSON array
        sb.append("[[\"pageView\",\"");
        // Start by building "to" page ------------------------------------------------------------
        sb = buildPageEvent(sb, actualPage).append("\",\"");
        // Build "from" page ----------------------------------------------------------------------
        sb = buildPageEvent(sb, pageFrom).append("\"]]");
        // End of JSON array
        String events = URLEncoder.encode(sb.toString(), "UTF-8");
        return events;
    }

    /**
     * Build the URL for the current Page event
     *
     * @param sb            String builder that contains URL being built
     * @param pageTransform transformed page to append
     * @return String builder that contains URL being built
     */
    private static StringBuilder buildPageEvent(StringBuilder sb, final String pageTransform) {
        // An empty page appends nothing, leaving an empty JSON string value.
        if (!TextUtils.isEmpty(pageTransform)) {
            // Build the page URL prefix, ending with /
            String eventsUrl = "https://mobile.services.example/%s/";
            eventsUrl = StringUtils.formatSafe(eventsUrl, WA_PROJECT_NAME);

            // Append prefix URL
            sb.append(eventsUrl);
            // Append actual page from Xiti
            sb.append(pageTransform);
            // Append extension .aspx
            sb.append(WA_EVENT_PAGE_EXTENSION);
        }
        return sb;
    }

    /**
     * Build vars for the request
     *
     * @return a string that corresponds to custom Web Analytics variables
     */
    private static String buildVars() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        Member member = MemberDataSource.getMember();
        if (member != null) {
            // Beginning of Json object + add memberId variables if available
            sb.append("{").append("\"memberId\":\"").append(member.memberId).append("\",");
        } else {
            // Visitors with no member are reported with memberId "0".
            sb.append("{").append("\"memberId\":\"0\",");
        }

        // Add the sessionId (random UUID generated once per process)
        sb.append("\"sessionId\":\"").append(sessionId).append("\"}");

        // Encode final string in URL UTF-8
        String vars = URLEncoder.encode(sb.toString(), "UTF-8");
        return vars;
    }
}
