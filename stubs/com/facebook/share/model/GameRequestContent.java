// Stand-in for the Facebook SDK's GameRequestContent (com.facebook.share.model): a game request to send.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub's builder keeps only message, title and recipients; the SDK's also sets data, action
 * type, object id, filters and suggestions.
 */
public final class GameRequestContent {
    private final String mMessage;
    private final String mTitle;
    private final List<String> mRecipients;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
        mTitle = builder.mTitle;
        mRecipients = new ArrayList<String>(builder.mRecipients);
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<String> getRecipients() {
        return mRecipients;
    }

    public static class Builder {
        private String mMessage;
        private String mTitle;
        private List<String> mRecipients = new ArrayList<String>();

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            mRecipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
