/*
 * Builds request headers and signed webview URLs. For a signed request, getHeaders takes the
 * server time as an ISO 8601 string and signs "method\ndate\npath" with the member's t through
 * SecurityUtils.cryptAndEncodeMAC. It sends the result as "VPMWS memberId:signature", with the
 * same date in X-VP-Date. Webview URLs are signed over "GET\n" plus a URI part and the member,
 * site and time segments, and carry the signature in s and the app version in mapp.
 */
package com.garrinia.levoyage.network;

import android.text.TextUtils;

import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.datasource.MemberDataSource;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.util.DateUtils;
import com.garrinia.levoyage.util.DeviceUtils;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.SecurityUtils;
import com.garrinia.levoyage.util.StringUtils;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HeaderUtils {

    static final String NEWLINE = "\n";
    static final String SLASH = "/";

    // Header for authentication
    static final String HEADER_AUTHORIZATION = "Authorization";
    static final String HEADER_DATE = "X-VP-Date";
    static final String HEADER_PREFIX = "VPMWS";
    static final String HEADER_LANGUAGE = "Accept-Language";
    public static final String HEADER_USER_AGENT = "User-Agent";

    // Header for analytics image
    static final String HEADER_ACCEPT = "Accept";

    // HTTP Request method as in RFC2616
    static final String GET = "GET";

    public static Map<String, String> getHeaders(String url, String httpVerb) {
        // Initial capacity 3 matches the three headers put below.
        Map<String, String> headers = new HashMap<>(3);

        // Date iso8601
        String stringDate = DateUtils.toISO8601(DateUtils.getCurrentServerDate());
        // The same date string is signed and sent in X-VP-Date, so the receiver can rebuild the
        // signed text; two separate clock reads could differ.
        String authString = buildStringAuth(stringDate, httpVerb, url);

        // Set Authorization header
        headers.put(HEADER_AUTHORIZATION, authString);

        // Set custom date header
        headers.put(HEADER_DATE, stringDate);

        // Set user agent
        headers.put(HEADER_USER_AGENT, HeaderUtils.getUserAgent());

        return headers;
    }

    private static String buildStringAuth(String date, String method, String url) {
        // get user basic info
        Member user = MemberDataSource.getMember();
        String authorizationString;

        //try to get the header authorization
        try {
            // Any exception here, including one from a null member or a malformed URL, is caught
            // below, and the header then gets the fixed placeholder instead of a signature.
            authorizationString = getHeaderAuthorization(
                    new URL(url), method, date, String.valueOf(user.memberId), user.t);
        } catch (Exception ex) {
            LogUtils.logDebug("WS", "Can't build auth String : " + ex.getMessage());
            authorizationString = "cant_build_auth_string";
        }

        return authorizationString;
    }

    private static String getHeaderAuthorization(URL url, String httpVerb, String date, String memberId, String memberT) throws Exception {
        // Build authorization String to send to WS
        String authorizationString = createHeaderAuthorizationString(url.getPath(), httpVerb, date);

        String authorizationSign = SecurityUtils.cryptAndEncodeMAC(authorizationString, memberT);

        // Example: member 42 with signature S gives "VPMWS 42:S".
        return HEADER_PREFIX + " " + memberId + ":" + authorizationSign;
    }

    private static String createHeaderAuthorizationString(String url, String httpVerb, String date) {
        StringBuilder sb = new StringBuilder();
        sb.append(httpVerb).append(NEWLINE).append(date).append(NEWLINE).append(url);
        return sb.toString();
    }

    /**
     * Example: a tablet gets "voyage-android-tablet V", where V is the version name from
     * DeviceUtils.
     */
    public static String getUserAgent() {
        StringBuilder userAgent = new StringBuilder();
        // first part of user agent : device type
        if (DeviceUtils.isTablet(VPVApplication.getAppContext()))
            userAgent.append("voyage-android-tablet");
        else userAgent.append("voyage-android-smartphone");
        userAgent.append(" ");// space separator
        // second part of user agent : version of app
        userAgent.append(DeviceUtils.getVersionName());

        return userAgent.toString();
    }

    ///////////////////////////////////
    //// WEB ANALYTICS
    ///////////////////////////////////

    // Specific headers for Web analytics (images only)
    public static Map<String, String> getWebAnalyticsHeaders() {
        Map<String, String> headers = new HashMap<>(2);
        // Asks for image types, preferring PNG and SVG over other images (q=0.8) and anything else
        // (q=0.5).
        headers.put(HEADER_ACCEPT, "image/png, image/svg+xml, image/*;q=0.8, */*;q=0.5");
        headers.put(HEADER_USER_AGENT, getUserAgent());
        return headers;
    }

    ////////////////////////////////////
    //// WEBVIEW LANGUAGE HEADER
    ////////////////////////////////////
    public static Map<String, String> getWebViewsHeaders() {
        Map<String, String> headers = new HashMap<>(2);
        // When no member is logged in, the returned map is empty.
        if (MemberDataSource.isLogged()) {
            //set the locale language of the user for the header accept language of the webviews
            String localeLanguageString = MemberDataSource.getCultureOfMemberInSession();
            headers.put(HEADER_LANGUAGE, localeLanguageString);
        }
        return headers;
    }

    /////////////////////////////////////
    //// ROUTES
    /////////////////////////////////////

    public static String generateOperationWebviewUrl(Member member, String baseUrl) {
        // A null member gives null rather than an unsigned URL.
        if (null == member) {
            return null;
        }
        return generateOperationWebviewUrl(String.valueOf(member.memberId), String.valueOf(member.siteId), member.t, baseUrl);
    }

    public static String generateOperationWebviewUrl(
            String pMemberId, String pSiteId, String pMemberT, String pBaseUrl) {
        StringBuilder uri = createSignedUrl(pMemberId, pSiteId, pMemberT, pBaseUrl);
        if (uri == null) {
            return null;
        }
        // Signed URLs already contain "?s=", so the version is added with "&mapp="; an unsigned
        // base URL without a query gets "?mapp=".
        uri.append(uri.indexOf("?") < 0 ? "?" : "&").append("mapp=").append(DeviceUtils.getVersionName()); // add version
        return uri.toString();
    }

    private static StringBuilder createSignedUrl(String pMemberId, String pSiteId, String pMemberT, String pBaseUrl) {
        // An empty base URL gives null; a missing member id, site id or t gives a copy of the base
        // URL without a signature.
        if (TextUtils.isEmpty(pBaseUrl)) return null;
        else if (TextUtils.isEmpty(pMemberId) || TextUtils.isEmpty(pSiteId) || TextUtils.isEmpty(pMemberT)) {
            // if no signature possible (member not logged)
            return new StringBuilder(pBaseUrl);
        } else {
            // The extracted part, not the whole base URL, goes into the signed text, while the
            // full base URL starts the returned URL.
            String uri = StringUtils.extractNthOccurrence(pBaseUrl, '/', 3); // Extract URI
            // Build timestamp
            long serverTime = DateUtils.getCurrentServerDate().getTime();
            String authorizationString = createUrlAuthorizationString(uri, pMemberId, pSiteId, serverTime);

            // Build the url
            StringBuilder signedUrl = new StringBuilder();

            // Calculate and encrypt signature
            try {
                // URL-encoded so the signature can sit in the s query parameter whatever
                // characters the MAC encoding produces.
                String authorizationSign = URLEncoder.encode(SecurityUtils.cryptAndEncodeMAC(authorizationString, pMemberT), "UTF-8");
                // Result shape: base/memberId/siteId/serverTime?s=signature.
                signedUrl.append(pBaseUrl).append(SLASH).append(pMemberId).append(SLASH).append(pSiteId).append(SLASH).append(serverTime)
                        .append("?s=").append(authorizationSign);
            } catch (Exception ex) {
            }
            return signedUrl;
        }
    }

    private static String createUrlAuthorizationString(String pUri, String pMemberId, String pSiteId, long serverTime) {
        StringBuilder authorizationString = new StringBuilder();
        // Example: part U, member 42, site 3 and time 1000 give "GET\nU/42/3/1000", matching the
        // segments appended to the URL.
        authorizationString.append(GET).append(NEWLINE).append(pUri).append(SLASH).append(pMemberId)
                .append(SLASH).append(pSiteId).append(SLASH).append(serverTime);
        return authorizationString.toString();
    }
}
