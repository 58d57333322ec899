// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): a login opens Facebook's login screen (an
// outside screen, action "com.facebook.LOGIN") for a result. Answered with RESULT_OK, Facebook's graph grants the
// permissions asked for (on top of those of the current token), the new token becomes the current one and the
// callback registered for the login gets it; otherwise the callback hears onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final long TOKEN_LIFETIME = TimeUnit.DAYS.toMillis(60);
    private static final LoginManager INSTANCE = new LoginManager();

    private DefaultAudience mDefaultAudience;
    private LoginBehavior mLoginBehavior;
    private List<String> mPermissions = new ArrayList<String>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setDefaultAudience(DefaultAudience defaultAudience) {
        mDefaultAudience = defaultAudience;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
    }

    /**
     * Read and publish logins behave alike here; the Facebook SDK throws a FacebookException when
     * a publish permission is passed to logInWithReadPermissions or a read permission to
     * logInWithPublishPermissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        mPermissions = new ArrayList<String>(permissions);
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putExtra("permissions", String.join(",", mPermissions))
                .putExtra("default_audience", String.valueOf(mDefaultAudience))
                .putExtra("login_behavior", String.valueOf(mLoginBehavior)), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                AccessToken current = AccessToken.getCurrentAccessToken();
                Set<String> permissions = new HashSet<String>(mPermissions);
                if (current != null) {
                    permissions.addAll(current.getPermissions());
                }
                String token = Graph.grant(current == null ? null : current.getToken(), permissions);
                AccessToken accessToken = new AccessToken(token, permissions, new Date(System.currentTimeMillis() + TOKEN_LIFETIME));
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    /**
     * Only the current token is cleared here; the Facebook SDK's logOut also sets the current
     * Profile to null.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
