/*
 * Stand-in for the AT Internet tagging SDK's ATTag. It sends nothing: init and setSiteId keep their
 * values, and every tag sent through ATParams.xt_sendTag() is kept in a static list.
 */
package com.atinternet.tag;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ATTag {

    public enum IdentifierType {
        ADVERTISING_ID
    }

    private static ATTag sInstance;
    private static final List<ATParams> sSentTags = new ArrayList<>();

    private final String mSubdomain;
    private String mSiteId;
    private final String mSubSite;
    private final IdentifierType mIdentifierType;

    private ATTag(String subdomain, String siteId, String subSite, IdentifierType identifierType) {
        mSubdomain = subdomain;
        mSiteId = siteId;
        mSubSite = subSite;
        mIdentifierType = identifierType;
    }

    public static synchronized ATTag init(Context context, String subdomain, String siteId, String subSite,
                                          IdentifierType identifierType) {
        sInstance = new ATTag(subdomain, siteId, subSite, identifierType);
        return sInstance;
    }

    public void setSiteId(String siteId) {
        mSiteId = siteId;
    }

    static synchronized void send(ATParams params) {
        params.siteId = sInstance != null ? sInstance.mSiteId : null;
        sSentTags.add(params);
    }

    /** The tag made by the last init, or null. */
    public static ATTag getInstance() {
        return sInstance;
    }

    /** Every tag sent, oldest first; a test may clear it. */
    public static List<ATParams> getSentTags() {
        return sSentTags;
    }

    public String getSubdomain() {
        return mSubdomain;
    }

    public String getSiteId() {
        return mSiteId;
    }

    public String getSubSite() {
        return mSubSite;
    }

    public IdentifierType getIdentifierType() {
        return mIdentifierType;
    }
}
