// Stand-in for the Facebook SDK's AccessToken (com.facebook): a login's token and the permissions granted with it.
// The current token is kept in memory for the app's process; its trackers hear each real change of it.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String token, Collection<String> permissions, Date expires) {
        mToken = token;
        mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        mExpires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = sCurrentAccessToken;
            sCurrentAccessToken = accessToken;
        }
        if (old != accessToken) {
            AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return mToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }

    @Override
    public String toString() {
        return "{AccessToken permissions:" + mPermissions + " expires:" + mExpires + "}";
    }
}
