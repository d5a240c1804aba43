/*
 * Share response whose datas holds link texts for Facebook, Twitter and a custom channel, plus the
 * content of a sponsorship email.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;

public class ShareLinksResult extends WsMsgResult {

    public class SharedLinkData{

        @Expose
        public String facebook;

        @Expose
        public String custom;

        @Expose
        public String twitter;

        @Expose
        public String sponsorshipEmailContent;
    }

    @Expose
    public SharedLinkData datas;

}
