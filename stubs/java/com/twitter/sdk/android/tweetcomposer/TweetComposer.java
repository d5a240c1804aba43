/*
 * Stand-in for Twitter's TweetComposer: show() starts a plain share intent (ACTION_SEND,
 * text/plain) with the text and the URL, instead of the Twitter composer.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer {

    public static class Builder {

        private final Context mContext;
        private String mText;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public void show() {
            StringBuilder tweet = new StringBuilder(mText != null ? mText : "");
            if (mUrl != null) {
                tweet.append(tweet.length() > 0 ? " " : "").append(mUrl.toString());
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, tweet.toString());
            mContext.startActivity(intent);
        }
    }
}
