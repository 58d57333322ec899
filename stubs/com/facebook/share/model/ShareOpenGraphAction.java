// Stand-in for the Facebook SDK's ShareOpenGraphAction (com.facebook.share.model): an Open Graph action of a type,
// with its objects.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {
    private final String mActionType;
    private final Map<String, ShareOpenGraphObject> mObjects;

    private ShareOpenGraphAction(Builder builder) {
        mActionType = builder.mActionType;
        mObjects = new HashMap<String, ShareOpenGraphObject>(builder.mObjects);
    }

    public static class Builder {
        private String mActionType;
        private final Map<String, ShareOpenGraphObject> mObjects = new HashMap<String, ShareOpenGraphObject>();

        public Builder setActionType(String actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            mObjects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
