// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model): a link to share, its fields kept as
// the Bundle that the share screen is given.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent {
    private final Bundle mFields;

    private ShareLinkContent(Bundle fields) {
        mFields = fields;
    }

    /** The link's fields (contentUrl, quote, hashtag, ref, contentTitle, contentDescription, imageUrl) as given. */
    public Bundle toBundle() {
        return new Bundle(mFields);
    }

    public static class Builder {
        private final Bundle mFields = new Bundle();

        public Builder setContentUrl(Uri contentUrl) {
            // A null contentUrl throws NullPointerException in this stub, unlike the Facebook SDK,
            // which stores null.
            mFields.putString("contentUrl", contentUrl.toString());
            return this;
        }

        public Builder setQuote(String quote) {
            mFields.putString("quote", quote);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            mFields.putString("hashtag", shareHashtag.getHashtag());
            return this;
        }

        public Builder setRef(String ref) {
            mFields.putString("ref", ref);
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            mFields.putString("contentTitle", contentTitle);
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mFields.putString("contentDescription", contentDescription);
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            mFields.putString("imageUrl", imageUrl == null ? null : imageUrl.toString());
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(new Bundle(mFields));
        }
    }
}
