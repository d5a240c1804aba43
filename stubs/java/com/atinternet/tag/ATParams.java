/*
 * Stand-in for the AT Internet tagging SDK's ATParams: one page or click tag. xt_sendTag() sends
 * nothing; it adds the tag to ATTag.getSentTags().
 */
package com.atinternet.tag;

import java.util.LinkedHashMap;
import java.util.Map;

public class ATParams {

    public enum clicType {
        navigation, action, exitPage
    }

    private String mPage;
    private String mLevel2;
    private String mClickLabel;
    private clicType mClicType;
    private boolean mVisitorIdentified;
    private String mVisitorId;
    private String mVisitorCategory;
    private final Map<String, String> mCustomCriteria = new LinkedHashMap<>();
    /** The site id of the ATTag when the tag was sent. */
    String siteId;

    public void setPage(String page) {
        mPage = page;
    }

    public void setLevel2(String level2) {
        mLevel2 = level2;
    }

    public void xt_click(String level2, String label, clicType type) {
        mLevel2 = level2;
        mClickLabel = label;
        mClicType = type;
    }

    public void setVisitorIdentified(boolean identified, String visitorId, String category) {
        mVisitorIdentified = identified;
        mVisitorId = visitorId;
        mVisitorCategory = category;
    }

    public void setCustomCritera(String key, String value) {
        mCustomCriteria.put(key, value);
    }

    public void xt_sendTag() {
        ATTag.send(this);
    }

    /** Null for a click tag. */
    public String getPage() {
        return mPage;
    }

    public String getLevel2() {
        return mLevel2;
    }

    /** Null for a page tag. */
    public String getClickLabel() {
        return mClickLabel;
    }

    public clicType getClicType() {
        return mClicType;
    }

    public boolean isVisitorIdentified() {
        return mVisitorIdentified;
    }

    public String getVisitorId() {
        return mVisitorId;
    }

    public String getVisitorCategory() {
        return mVisitorCategory;
    }

    public Map<String, String> getCustomCriteria() {
        return mCustomCriteria;
    }

    public String getSiteId() {
        return siteId;
    }

    @Override
    public String toString() {
        return (mPage != null ? "page " + mPage : "click " + mClickLabel + " (" + mClicType + ")")
                + " level2=" + mLevel2 + " site=" + siteId + " criteria=" + mCustomCriteria;
    }
}
