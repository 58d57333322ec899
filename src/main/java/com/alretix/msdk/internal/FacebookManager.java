/*
 * Bridges native code to the Facebook Android SDK. Each public entry point takes an opaque native
 * context and callback pointer, starts work either as a Graph request or through the
 * FacebookUIProxy activity, and returns an immediate MSDKStatus code as an int. The outcome
 * arrives later through the matching *CompleteNative method. One instance holds the shared state:
 * the pending open-session context and pointer, the UI proxy action currently on screen, and two
 * queues of Graph requests. Dialog flows must pair startFacebookUIProxy with a later
 * facebookUIProxyResult, which dispatches on the recorded action and then frees the proxy slot.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.alretix.msdk.MSDKSessionState;
import com.alretix.msdk.MSDKStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly created singleton reached through getInstance. Its mutable fields are shared by native
 * callers, SDK callbacks and Runnables posted to the UI thread.
 */
public final class FacebookManager {
    /**
     * Bundle keys that carry the native context, callback pointer and result through the UI proxy.
     * They are written before a dialog is launched and read back from the proxy's result bundle in
     * facebookUIProxyResult.
     */
    public static final String REQUEST_CONTEXT_KEY = "context";
    public static final String REQUEST_CALLBACK_PTR_KEY = "native_callback_pointer";
    public static final String REQUEST_RESULT_KEY = "result";

    /**
     * Built during class initialization, while INSTANCE is still null, so the constructor's guard
     * lets this first construction through.
     */
    private static final FacebookManager INSTANCE = new FacebookManager();
    /**
     * Becomes true only inside the SDK initialize callback. getCurrentAcessToken waits on it
     * before reading the token.
     */
    public static Boolean fbSdkInitialized = false;

    /**
     * Records the proxy action now on screen. NONE means the slot is free, and
     * startFacebookUIProxy launches nothing while it holds any other value.
     */
    public FacebookUIProxy.Action mFacebookUIProxyState = FacebookUIProxy.Action.NONE;

    /**
     * POST requests that were made without publish permission. After the permission dialog they
     * are sent as one batch on success, or each one is told USER_CANCELED.
     */
    private ArrayList<GraphRequest> mPendingRequests = new ArrayList<GraphRequest>();
    /**
     * GET requests started by getUsersByIDs. Each is added on the UI thread before it executes and
     * is removed again in its own completion callback.
     */
    private ArrayList<GraphRequest> mPendingGetUsersByIDsRequests = new ArrayList<GraphRequest>();
    /**
     * A nonzero value means an openSession is awaiting completion. Passing 0 as the context is
     * indistinguishable from having nothing pending. The value is cleared only by
     * dispatchOpenSessionComplete or by a failed proxy launch.
     */
    private long mOpenSessionContext = 0;
    private long mOpenSessionNativeCallbackPointer = 0;
    /**
     * Holds the "id" field of the me request made during openSession. getFriends builds its
     * invitable_friends path from it.
     */
    private String mCurrentUserID = null;
    /**
     * Created in the SDK initialize callback. Its change handler writes each new token back
     * through setCurrentAccessToken.
     */
    private AccessTokenTracker mAccessTokenTracker;
    /**
     * The permission hasPublishPermission checks before asyncPostInfo sends a POST directly
     * instead of queuing it behind a permission dialog.
     */
    protected static final String PUBLISH_PERMISSION = "publish_actions";

    private FacebookManager() {
        // Rejects any construction after the singleton exists, such as a reflective one. This
        // keeps the shared state in one object.
        if (INSTANCE != null) {
            throw new IllegalStateException("FacebookManager is already instantiated");
        }
    }

    public void setCurrentActivity(Activity currentActivity) {
        // Does nothing for a null activity, or before the SDK initialize callback has set
        // fbSdkInitialized.
        if (currentActivity != null) {
            if (fbSdkInitialized) {
                AppEventsLogger.activateApp(currentActivity.getApplication());
            }
        }
    }

    public static FacebookManager getInstance() {
        return INSTANCE;
    }

    public String getCurrentUserID() {
        return mCurrentUserID;
    }

    public String getAccessToken() {
        // Returns null when there is no valid token, and an expired token counts as none.
        String token = null;
        AccessToken accessToken = getCurrentAcessToken();
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        return token;
    }

    public AccessToken getCurrentAcessToken() {
        // Starts SDK initialization when needed. The loop below then waits for the callback flag,
        // so this call can block on initialization.
        if (!FacebookSdk.isInitialized()) {
            initFacebookSdk();
        }

        // Busy-waits until the SDK initialize callback has run
        while(!fbSdkInitialized) {
            Logger.v("Waiting for sdk initilize");
        }
        // After initialization the SDK's current token is read, and an expired token is reported
        // as null so callers treat it as logged out.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && accessToken.isExpired()) {
            Logger.v("FacebookManager::getCurrentAccessToken - accessToken is expired");
            accessToken = null;
        }

        return accessToken;
    }

    public void setCurrentAccessToken(AccessToken accessToken) {
        // Starts initialization when needed but does not wait for fbSdkInitialized before storing
        // the token in the SDK.
        if (!FacebookSdk.isInitialized()) {
            initFacebookSdk();
        }
        AccessToken.setCurrentAccessToken(accessToken);
    }

    public boolean sessionHasPermissions(AccessToken accessToken, List<String> permissions) {
        // Result table: a null token gives false; a null or empty permission list gives true;
        // otherwise every requested permission must be granted. For example, granted
        // {public_profile, email} with requested [email] gives true, and requested [email,
        // publish_actions] gives false.
        boolean hasPermission = false;
        if (accessToken != null) {
            if (permissions == null || permissions.size() == 0) {
                hasPermission = true;
            } else {
                Set<String> accessTokenPermissions = accessToken.getPermissions();
                Logger.v("accepted permissions: " + accessTokenPermissions);
                // When the token reports no permission set, hasPermission stays false for a
                // non-empty request.
                if (accessTokenPermissions != null) {
                    hasPermission = accessTokenPermissions.containsAll(permissions);
                }
            }
        }
        return hasPermission;
    }

    public void initFacebookSdk() {

        // getCurrentActivityNative must return an activity here. Its application context, not the
        // activity, is handed to the SDK.
        Activity currentActivity = getCurrentActivityNative();
        FacebookSdk.sdkInitialize(currentActivity.getApplicationContext(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                // The tracker is created before the flag flips, so callers released from the wait
                // in getCurrentAcessToken find it in place.
                initTokenTracker();
                fbSdkInitialized = true;

                Logger.v("FacebookManager:: FacebookSdk.InitializeCallback() called");
            }
        });
    }

    private void initTokenTracker() {
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                Logger.v("AccessTokenTracker oldAccessToken: " + oldAccessToken + " - currentAccessToken: " + currentAccessToken);
                // Mirrors each token change back into the SDK's current token, initializing the
                // SDK first if needed.
                setCurrentAccessToken(currentAccessToken);
            }
        };
    }

    /**
     * Returns the launch status at once. On the asynchronous paths the final status arrives
     * through openSessionCompleteNative, either from the me-request callback or from
     * facebookUIProxyResult.
     */
    public int openSession(long context, long nativeCallbackPointer, Bundle parameters) {
        Logger.d("FacebookManager::openSession");
        MSDKStatus status = MSDKStatus.SUCCESS;

        // Only one open session can be pending. A nonzero stored context means an earlier call has
        // not been dispatched yet.
        if (mOpenSessionContext != 0) {
            Logger.v("FacebookManager::openSession - error of Operation_In_Progress");
            return MSDKStatus.OPERATION_IN_PROGRESS.getNative();
        }

        Activity currentActivity = getCurrentActivityNative();
        Logger.d("FacebookManager::openSession- activity" + currentActivity);
        if (currentActivity == null) {
            Logger.e("FacebookManager::openSession - error activity is null");
            return MSDKStatus.INVALID_ARGUMENT.getNative();
        }

        // May block until SDK initialization completes.
        AccessToken accessToken = getCurrentAcessToken();
        String[] neededReadPermissions = null;
        // parameters must be non-null. Permission lists are comma separated with no trimming, so
        // "email,user_friends" splits into ["email", "user_friends"], while "email, user_friends"
        // keeps a leading space on the second entry.
        String temp = parameters.getString("permissions");
        if (temp != null) {
            neededReadPermissions = temp.split(",");
        }

        String[] requestedPublishPermissions = null;
        temp = parameters.getString("publish_permissions");
        if (temp != null) {
            requestedPublishPermissions = temp.split(",");
        }

        // Stored before the cache checks, because the me-request callback reached through
        // getCurrentUserCacheForOpenSession reports to exactly this context and pointer.
        mOpenSessionContext = context;
        mOpenSessionNativeCallbackPointer = nativeCallbackPointer;

        // A cached token is reused when the requested publish permissions are all granted, or,
        // with no publish request, when the read permissions are all granted. Missing read
        // permissions trigger a logout before a new login. If publish permissions are missing but
        // the read permissions hold, no logout happens and the flow continues to the publish-login
        // dialog. With no permissions requested at all, a fresh login dialog is opened even though
        // a token exists.
        if (accessToken != null) {
            if (requestedPublishPermissions != null &&
                sessionHasPermissions(accessToken, Arrays.asList(requestedPublishPermissions))) {
                    Logger.v("FacebookManager::openSession - found a cached session with post permssions");
                    // The returned code only says whether the me request was started. The final
                    // outcome is dispatched from its callback.
                    return getCurrentUserCacheForOpenSession(MSDKStatus.SUCCESS).getNative();
            } else if (requestedPublishPermissions == null && neededReadPermissions != null &&
                sessionHasPermissions(accessToken, Arrays.asList(neededReadPermissions))) {
                    Logger.v("FacebookManager::openSession - found a cached session with read permssions");
                    return getCurrentUserCacheForOpenSession(MSDKStatus.SUCCESS).getNative();
            } else if (neededReadPermissions != null &&
                !sessionHasPermissions(accessToken, Arrays.asList(neededReadPermissions))) {
                Logger.v("FacebookManager::openSession - cached session without the right permissions - calling session.closeAndClear");
                LoginManager.getInstance().logOut();
            }
        }

        // Start a new session and request the corresponding permissions
        Logger.d("FacebookManager::openSession - starting a new session");
        // LOGIN is the default. When publish permissions are requested, the action becomes
        // OPEN_SESSION_PUBLISH_PERMISSIONS. The split arrays are put into parameters under new
        // keys for the proxy to read.
        FacebookUIProxy.Action facebookUIAction = FacebookUIProxy.Action.LOGIN;
        if (neededReadPermissions != null) {
             parameters.putStringArray("neededReadPermissions", neededReadPermissions);
            facebookUIAction = FacebookUIProxy.Action.LOGIN;
        }
        if (requestedPublishPermissions != null) {
             parameters.putStringArray("requestedPublishPermissions", requestedPublishPermissions);
            facebookUIAction = FacebookUIProxy.Action.OPEN_SESSION_PUBLISH_PERMISSIONS;
        }
        status = startFacebookUIProxy(currentActivity, facebookUIAction, parameters);

        // Clears the pending context so a later openSession is not rejected with
        // OPERATION_IN_PROGRESS after a failed launch.
        if (status != MSDKStatus.SUCCESS) {
            mOpenSessionContext = 0;
            mOpenSessionNativeCallbackPointer = 0;
            Logger.d("FacebookManager::openSession startFacebookUIProxy failure");
        }

        Logger.i("FacebookManager::openSession- MSDK status: " + status.getNative());
        return status.getNative();
    }

    private void dispatchOpenSessionComplete(MSDKStatus status) {
        // Reports first and clears afterwards. Once the stored pair is zero, the next openSession
        // can start.
        openSessionCompleteNative(mOpenSessionContext, mOpenSessionNativeCallbackPointer, status.getNative());
        mOpenSessionContext = 0;
        mOpenSessionNativeCallbackPointer = 0;
    }

    /**
     * Starts a me request. On completion it stores the user id and dispatches openSessionStatus,
     * or GENERIC_ERROR if the response carries an error. The returned value is only the launch
     * status, and callers in facebookUIProxyResult compare it with SUCCESS to decide whether to
     * dispatch immediately.
     */
    private MSDKStatus getCurrentUserCacheForOpenSession(final MSDKStatus openSessionStatus)
    {
        return getCurrentUserInternal(null, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                MSDKStatus feedbackStatus = openSessionStatus;
                FacebookRequestError error = response.getError();
                if (error != null) {
                    String errorMsg = error.getErrorMessage();
                    Logger.e("FacebookManager::getCurrentUserCacheForOpenSession: "
                            + errorMsg);
                    feedbackStatus = MSDKStatus.GENERIC_ERROR;
                } else {
                    // optString yields an empty string when the response has no "id" field.
                    mCurrentUserID = user.optString("id");
                }
                dispatchOpenSessionComplete(feedbackStatus);
            }
        });
    }

    public int getSessionState() {
        // Builds a bitmask of two flags per case. With no valid token it is NOT_LOGGED_IN |
        // APP_NOT_AUTHORIZED; otherwise it is APP_AUTHORIZED | LOGGED_IN_LOCAL_CACHED. The local
        // cache is all it looks at; there is no server check.
        int sessionState = 0;
        AccessToken session = getCurrentAcessToken();
        Logger.v("FacebookManager::getSessionState()-called: " + session);

        if (session == null) {
            sessionState |= MSDKSessionState.NOT_LOGGED_IN.getNative();
            sessionState |= MSDKSessionState.APP_NOT_AUTHORIZED.getNative();
        } else {
            sessionState |= MSDKSessionState.APP_AUTHORIZED.getNative();
            sessionState |= MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative();
        }

        return sessionState;
    }

    public String getSessionToken() {
        return getAccessToken();
    }

    public int closeSession(long context, long nativeCallbackPointer) {
        // Logout and completion are synchronous: the native completion fires with SUCCESS before
        // this method returns.
        LoginManager.getInstance().logOut();
        closeSessionCompleteNative(context, nativeCallbackPointer, MSDKStatus.SUCCESS.getNative());

        return MSDKStatus.SUCCESS.getNative();
    }

    /**
     * Returns INVALID_ARGUMENT without an activity and INVALID_STATE without a valid token, and in
     * those cases graphRequestCallback is never invoked. SUCCESS means only that the request was
     * posted to the UI thread.
     */
    private MSDKStatus getCurrentUserInternal(Bundle parameters, GraphRequest.GraphJSONObjectCallback graphRequestCallback)
    {
        Logger.d("FacebookManager::getCurrentUserInternal");
        MSDKStatus status = MSDKStatus.SUCCESS;
        Activity currentActivity = getCurrentActivityNative();
        Logger.d("FacebookManager::getCurrentUserInternal :: activity : +" + currentActivity);

        if (currentActivity == null) {
            status = MSDKStatus.INVALID_ARGUMENT;
        } else {
            AccessToken session = getCurrentAcessToken();
            if (session != null) {
                final GraphRequest request = GraphRequest.newMeRequest(session, graphRequestCallback);

                Bundle meParameters = new Bundle();
                // The requested user fields are fixed here and do not come from the caller's
                // Bundle.
                meParameters.putString("fields",
                        "id, devices, email, first_name, gender, install_type, installed, last_name, locale, name, viewer_can_send_gift");
                request.setParameters(meParameters);

                // The request is built on the calling thread, but executeAsync runs on the UI
                // thread.
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        request.executeAsync();
                    }
                });

            } else {
                Logger.e("FacebookManager::getCurrentUser: Unable to make the request because session is not open:"
                         + (session != null ? session.toString() : "<null>"));
                status = MSDKStatus.INVALID_STATE;
            }
        }

        return status;
    }

    public int getCurrentUser(final long context, Bundle parameters, final long nativeCallbackPointer)
    {
        // The native side receives the full response JSON as a string, or an empty string when the
        // Graph call fails. It is never told about launch failures, which come back only as the
        // return code.
        MSDKStatus status = getCurrentUserInternal(parameters, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject user, GraphResponse response) {
                FacebookRequestError error = response.getError();
                String result = "";
                if (error == null) {
                    result = response.getJSONObject().toString();
                } else {
                    String errorMsg = error.getErrorMessage();
                    Logger.e("FacebookManager::getCurrentUser: "
                             + errorMsg);
                }
                getCurrentUserCompleteNative(context, nativeCallbackPointer, result);
            }
        });
        return status.getNative();
    }

    /**
     * Runs two chained Graph calls. First it fetches the user's friends; on success it fetches
     * /{currentUserID}/invitable_friends and appends the first call's "data" entries to the
     * second's. If the second call fails the native side gets the friends JSON alone, and if the
     * first fails it gets an empty string. The same parameters Bundle is applied to both requests.
     */
    public int getFriends(final long context, final Bundle parameters, final long nativeCallbackPointer) {
        int toReturn = MSDKStatus.SUCCESS.getNative();
        Activity currentActivity = getCurrentActivityNative();

        if (currentActivity == null) {
            toReturn = MSDKStatus.INVALID_ARGUMENT.getNative();
        } else {
            MSDKStatus status = MSDKStatus.SUCCESS;
            final AccessToken accessToken = getCurrentAcessToken();

            if(accessToken != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final GraphRequest myFriendsRequest = GraphRequest.newMyFriendsRequest(
                                accessToken,
                                new GraphRequest.GraphJSONArrayCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONArray objects,
                                            GraphResponse response) {
                                        FacebookRequestError error = response.getError();
                                        if (error == null) {
                                            final JSONObject appFriends = response.getJSONObject();
                                            // Depends on mCurrentUserID having been set by a
                                            // completed openSession.
                                            String invitableUrl = "/" + getCurrentUserID() + "/invitable_friends";
                                            GraphRequest invitableRequest = new GraphRequest(
                                                    getCurrentAcessToken(),
                                                    invitableUrl,
                                                    null,
                                                    HttpMethod.GET,
                                                    new GraphRequest.Callback() {

                                                        @Override
                                                        public void onCompleted(
                                                                GraphResponse response) {
                                                            FacebookRequestError error = response.getError();

                                                            // Falls back to the app-friends JSON when the
                                                            // invitable call fails or its merge throws.
                                                            String result = appFriends.toString();
                                                            if(error == null) {
                                                                JSONObject invitableFriendsObject = response.getJSONObject();

                                                                try {
                                                                    // Appends in order. For example, invitable data [A,
                                                                    // B] and app-friends data [C] give [A, B, C] in the
                                                                    // returned JSON.
                                                                    for (int i = 0; i < appFriends.getJSONArray("data").length(); i++) {
                                                                        invitableFriendsObject.getJSONArray("data").put(appFriends.getJSONArray("data").get(i));
                                                                    }

                                                                    result = invitableFriendsObject.toString();
                                                                } catch (JSONException e) {
                                                                    Logger.e("FacebookManager::getInvitableFriends: "
                                                                            + e.getMessage());
                                                                }
                                                            }

                                                            getFriendsCompleteNative(context, nativeCallbackPointer, result);
                                                        }
                                                    });
                                            if (parameters != null) {
                                                invitableRequest.setParameters(parameters);
                                            }

                                            Logger.d("getInvitableFriends: params: " + String.valueOf(parameters));
                                            // Executed directly from the first request's
                                            // completion callback rather than posted to the UI
                                            // thread again.
                                            invitableRequest.executeAsync();
                                        } else {
                                            Logger.e("FacebookManager::getFriends: " + error.getErrorMessage());
                                            getFriendsCompleteNative(context, nativeCallbackPointer, "");
                                        }
                                    }
                                });

                        if (parameters != null) {
                            myFriendsRequest.setParameters(parameters);
                        }
                        Logger.d("getFriends: params: " + String.valueOf(parameters));
                        // Runs inside the posted Runnable, so both creating and executing the
                        // friends request happen on the UI thread.
                        myFriendsRequest.executeAsync();
                    }
                });
            } else {
                Logger.e("FacebookManager::getFriends: Unable to make the request because session is not open:"
                        + (accessToken == null ? "<null>" : accessToken.toString()));
                status = MSDKStatus.INVALID_STATE;
            }

            toReturn = status.getNative();
        }

        return toReturn;
    }

    /**
     * Issues a GET on the empty graph path, so the caller's parameters alone select what is
     * fetched. The result JSON, or an empty string on error, goes to getUsersByIDsCompleteNative.
     */
    public int getUsersByIDs(final long context, Bundle parameters, final long nativeCallbackPointer) {
        int toReturn = MSDKStatus.SUCCESS.getNative();
        Activity currentActivity = getCurrentActivityNative();

        if (currentActivity == null) {
            toReturn = MSDKStatus.INVALID_ARGUMENT.getNative();
        } else {
            PendingRequestCallback usersByIDsFacebookCallback = new PendingRequestCallback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // Matches by identity: it removes the queued request whose callback is this
                    // same anonymous instance.
                    mPendingGetUsersByIDsRequests.removeIf(request -> request.getCallback() == this);
                    FacebookRequestError error = response.getError();
                    String resultAsJSON = "";
                     if (error != null) {
                        Logger.e("FacebookManager::getUsersByIDs: "
                                 + error.getErrorMessage());
                     } else {
                        resultAsJSON = response.getJSONObject().toString();
                        Logger.d("FacebookManager::getUsersByIDs: user search action success: " + resultAsJSON);
                     }
                    getUsersByIDsCompleteNative(context, nativeCallbackPointer, resultAsJSON);
                 }

                 @Override
                 public void dispatchMSDKStatus(MSDKStatus status) {
                 }
            };
            // The return value reflects only whether a token exists. Request execution happens
            // later on the UI thread.
            MSDKStatus status = asyncGetUserByIDRequests(currentActivity, "", parameters, usersByIDsFacebookCallback);
            toReturn = status.getNative();
        }
        return toReturn;
    }


    /**
     * False when there is no valid token. Otherwise it checks the token's granted permission set.
     */
    private boolean isPermissionGranted(String permission) {
        AccessToken activeSession = getCurrentAcessToken();
        if (activeSession == null) {
            return false;
        } else {
            return activeSession.getPermissions().contains(permission);
        }
    }

    public boolean hasPublishPermission() {
        return isPermissionGranted(PUBLISH_PERMISSION);
    }

    /**
     * With publish permission the POST is sent at once on the UI thread. Without it a
     * REQUEST_PUBLISH_PERMISSION dialog is launched and the request is queued unless the launch
     * returned INTERNAL_ERROR. That means OPERATION_IN_PROGRESS also queues, joining a dialog
     * already on screen. The returned status is the launch result, so SUCCESS does not mean the
     * post was sent.
     */
    private MSDKStatus asyncPostInfo(final Activity currentActivity,
                                    final String graphPath,
                                    final Bundle parameters,
                                    final PendingRequestCallback facebookCallback)
    {
        final AccessToken session = getCurrentAcessToken();
        MSDKStatus status = MSDKStatus.SUCCESS;

        if (session == null) {
            status = MSDKStatus.INVALID_STATE;
        }
        else {
            if (!hasPublishPermission()) {
                status = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.REQUEST_PUBLISH_PERMISSION, null);

                if (!status.equals(MSDKStatus.INTERNAL_ERROR)) {
                    GraphRequest request = new GraphRequest(session, graphPath, parameters, HttpMethod.POST, facebookCallback);
                    // Queued requests are resolved only in facebookUIProxyResult under
                    // REQUEST_PUBLISH_PERMISSION: they are batch-sent or each one is cancelled.
                    mPendingRequests.add(request);
                    Logger.d("FacebookManager::asyncPostInfo: Added request to pending request Queue, current Q size: " + mPendingRequests.size());
                }
            } else {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final GraphRequest postRequest = new GraphRequest(session, graphPath, parameters, HttpMethod.POST, facebookCallback);
                        // Uses an explicit async task on the UI thread rather than executeAsync.
                        // The callback still receives the response.
                        GraphRequestAsyncTask task = new GraphRequestAsyncTask(postRequest);
                        task.execute();
                    }
                });
            }
        }

        return status;
    }

    private MSDKStatus asyncGetUserByIDRequests(final Activity currentActivity,
                                   final String graphPath,
                                   final Bundle parameters,
                                   final PendingRequestCallback facebookCallback)
    {
        // Reads the SDK's token directly. Unlike getCurrentAcessToken, this neither waits for
        // initialization nor discards expired tokens.
        final AccessToken session = AccessToken.getCurrentAccessToken();
        MSDKStatus status = MSDKStatus.SUCCESS;

        if (session == null) {
            status = MSDKStatus.INVALID_STATE;
        }
        else {
             currentActivity.runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     final GraphRequest getRequest = GraphRequest.newGraphPathRequest(session, graphPath, facebookCallback);

                     if (parameters != null) {
                         getRequest.setParameters(parameters);
                     }

                     // Added before execution so the entry already exists when the completion
                     // callback removes it.
                     mPendingGetUsersByIDsRequests.add(getRequest);
                     Logger.d("FacebookManager::asyncGetUserByIDRequests: Added request to pending request Queue, current Q size " + mPendingGetUsersByIDsRequests.size());

                     GraphRequestAsyncTask task = new GraphRequestAsyncTask(getRequest);
                     task.execute();
                 }
             });
        }
        return status;
    }

    /**
     * Posts the score to me/scores. The completion reports SUCCESS or GENERIC_ERROR through
     * dispatchMSDKStatus, which is also how a cancelled permission dialog reports USER_CANCELED
     * for the queued request.
     */
    public int setLeaderboardScore(int score, final long context, final long nativeCallbackPointer) {
        int toReturn = MSDKStatus.SUCCESS.getNative();
        Activity currentActivity = getCurrentActivityNative();

        if (currentActivity == null) {
            toReturn = MSDKStatus.INVALID_ARGUMENT.getNative();
        } else {
            PendingRequestCallback postScoreFacebookCallback = new PendingRequestCallback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    MSDKStatus status = MSDKStatus.GENERIC_ERROR;
                    FacebookRequestError error = response.getError();
                    if (error == null) {
                        status = MSDKStatus.SUCCESS;
                    } else {
                        status = MSDKStatus.GENERIC_ERROR;
                    }
                    if (status.equals(MSDKStatus.SUCCESS)) {
                        Logger.d("FacebookManager::setLeaderboardScore: success");
                    } else {
                        Logger.e("FacebookManager::setLeaderboardScore: "
                                 + error.getErrorMessage());
                    }
                    dispatchMSDKStatus(status);
                }

                @Override
                public void dispatchMSDKStatus(MSDKStatus status) {
                    setLeaderboardScoreCompleteNative(context, nativeCallbackPointer, status.getNative());
                }
            };

            Bundle parameters = new Bundle();
            // The request body is a single integer "score" parameter.
            parameters.putInt("score", score);
            MSDKStatus status = asyncPostInfo(currentActivity, "me/scores", parameters, postScoreFacebookCallback);
            toReturn = status.getNative();
        }
        return toReturn;
    }

    /**
     * parameters must be non-null. The context and pointer travel inside it to the proxy, and the
     * SEND_REQUEST branch of facebookUIProxyResult reads them back from the result bundle to call
     * sendRequestCompleteNative.
     */
    public int sendRequest(Bundle parameters, long context, long nativeCallbackPointer) {
        int toReturn = MSDKStatus.SUCCESS.getNative();
        Activity currentActivity = getCurrentActivityNative();

        if (currentActivity == null) {
            toReturn = MSDKStatus.INVALID_ARGUMENT.getNative();
        } else {
            MSDKStatus status = MSDKStatus.SUCCESS;
            final AccessToken session = getCurrentAcessToken();

            if (session != null) {
                parameters.putLong(REQUEST_CONTEXT_KEY, context);
                parameters.putLong(REQUEST_CALLBACK_PTR_KEY, nativeCallbackPointer);

                // A failed launch is returned to the caller and no native completion follows.
                status = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.SEND_REQUEST, parameters);

                if (status != MSDKStatus.SUCCESS) {
                    Logger.e("FacebookManager::sendRequest: error");
                }
            } else {
                Logger.e("FacebookManager::sendRequest: Unable to make the request because session is not open:"
                         + (session != null ? session.toString() : "<null>"));

                status = MSDKStatus.INVALID_STATE;
            }
            toReturn = status.getNative();
        }

        return toReturn;
    }

    /**
     * Posts parameters to /me/feed and sends a status to the native side once the request
     * completes.
     */
    public int publishActivity(Bundle parameters, final long context, final long nativeCallbackPointer) {
        int toReturn = MSDKStatus.SUCCESS.getNative();
        Activity currentActivity = getCurrentActivityNative();

        if (currentActivity == null) {
            toReturn = MSDKStatus.INVALID_ARGUMENT.getNative();
        } else {
            PendingRequestCallback publishActivityFacebookCallback = new PendingRequestCallback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // GENERIC_ERROR is the default. It becomes NETWORK_ERROR only when the SDK
                    // exception's cause is an IOException, and SUCCESS only when the response
                    // carries an "id".
                    MSDKStatus status = MSDKStatus.GENERIC_ERROR;
                    FacebookRequestError error = response.getError();

                    if (error != null) {
                        FacebookException fbException = error.getException();

                        Logger.e("FacebookManager::publishActivity: "
                                 + error.getErrorMessage()
                                 + " getErrorUserMessage: " + error.getErrorUserMessage());

                        if (fbException != null) {
                            fbException.printStackTrace();
                            if(fbException.getCause() instanceof IOException) {
                                status = MSDKStatus.NETWORK_ERROR;
                            }
                        }
                    }
                    else {
                        JSONObject graphResponse = response.getJSONObject();
                        String postId = null;

                        try {
                            // A response without "id" throws here, leaving postId null and the
                            // status GENERIC_ERROR.
                            postId = graphResponse.getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (postId != null) {
                            Logger.d("FacebookManager::publishActivity: publish action success: " + postId);
                            status = MSDKStatus.SUCCESS;
                        }
                    }
                    dispatchMSDKStatus(status);
                }

                @Override
                public void dispatchMSDKStatus(MSDKStatus status) {
                    publishActivityCompleteNative(context, nativeCallbackPointer, status.getNative());
                }
            };

            MSDKStatus status = asyncPostInfo(currentActivity, "/me/feed", parameters, publishActivityFacebookCallback);
            toReturn = status.getNative();
        }
        return toReturn;
    }

    /**
     * parameters must be non-null. The context and pointer go into it for the proxy to echo back,
     * and the completion comes from facebookUIProxyResult.
     */
    public int publishActivityWithDialog(Bundle parameters, final long context, final long nativeCallbackPointer) {
        int toReturn = MSDKStatus.SUCCESS.getNative();
        Logger.v("FacebookManager::publishActivityWithDialogOGType - bundle postParams: " + parameters);
        Activity currentActivity = getCurrentActivityNative();

        if (currentActivity == null) {
            toReturn = MSDKStatus.INVALID_ARGUMENT.getNative();
        } else {
            MSDKStatus status = MSDKStatus.SUCCESS;
            parameters.putLong(REQUEST_CONTEXT_KEY, context);
            parameters.putLong(REQUEST_CALLBACK_PTR_KEY, nativeCallbackPointer);
            String opengraphValue = parameters.getString("post_type");
            // The open graph dialog is chosen only for an exact "opengraph" post_type. Any other
            // value, or none, uses the plain dialog.
            if (opengraphValue != null && opengraphValue.equals("opengraph")) {
                status = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.PUBLISH_ACTIVITY_WITH_OPENGRAPH_DIALOG, parameters);
            } else {
                status = startFacebookUIProxy(currentActivity, FacebookUIProxy.Action.PUBLISH_ACTIVITY_WITH_DIALOG, parameters);
            }
            toReturn = status.getNative();
        }
        return toReturn;
    }

    /**
     * Admits one proxy at a time. With the slot at NONE it records the action before starting the
     * activity. If the same action is already showing it returns OPERATION_IN_PROGRESS, and a
     * different action gives INTERNAL_ERROR. For example, a second setLeaderboardScore during a
     * permission dialog gets OPERATION_IN_PROGRESS, while an openSession during it gets
     * INTERNAL_ERROR.
     */
    private MSDKStatus startFacebookUIProxy(Activity currentActivity, FacebookUIProxy.Action action, Bundle extraParams) {
        MSDKStatus status = MSDKStatus.SUCCESS;

        if (mFacebookUIProxyState.equals(FacebookUIProxy.Action.NONE)) {
            Intent intent = new Intent(currentActivity, FacebookUIProxy.class);
            intent.putExtra(FacebookUIProxy.REQUEST_CODE_KEY, action);
            if(extraParams != null) {
                // Stored as a nested Bundle under "extraParams", apart from the action extra.
                intent.putExtra("extraParams", extraParams);
            }
            mFacebookUIProxyState = action;
            currentActivity.startActivity(intent);
            Logger.v("FacebookManager::startFacebookUIProxy - create ui! action: " + action);

        } else {
            Logger.i("Facebook manager startFacebookUIProxy is not returning");
            if (mFacebookUIProxyState.equals(action)) {
                status = MSDKStatus.OPERATION_IN_PROGRESS;
                Logger.d("startFacebookUIProxy: Facebook UI " + mFacebookUIProxyState + "is already on screen, no-opt");
            } else {
                Logger.e("startFacebookUIProxy: Facebook UI " + mFacebookUIProxyState + "is already on screen, something bad happened");
                status = MSDKStatus.INTERNAL_ERROR;
            }
        }

        return status;
    }

    /**
     * Called with the proxy's outcome. It dispatches on the action recorded when the proxy was
     * launched, not on anything in resultBundle, and it resets the slot to NONE at the end on
     * every path except the chained publish-permission launch.
     */
    public void facebookUIProxyResult(MSDKStatus resultStatus, Bundle resultBundle)
    {
        switch (mFacebookUIProxyState) {
        case REQUEST_PUBLISH_PERMISSION:
            if (resultStatus.equals(MSDKStatus.SUCCESS)) {
                if (!mPendingRequests.isEmpty()) {
                    // Without an activity the queued requests stay in mPendingRequests and the
                    // batch is not sent.
                    final Activity activity = getCurrentActivityNative();

                    if (activity != null) {
                        final GraphRequestBatch batchRequest = new GraphRequestBatch(mPendingRequests);
                        mPendingRequests.clear();
                        // The batch timeout is 3000 milliseconds.
                        batchRequest.setTimeout(3000);
                        batchRequest.addCallback(new GraphRequestBatch.Callback() {
                            @Override
                            public void onBatchCompleted(GraphRequestBatch graphRequests) {
                                Logger.i("FacebookManager::facebookUIProxyStatusResult: " +
                                        "sent batch request complete. size:" +
                                        graphRequests.size());
                            }
                        });
                        Logger.i("FacebookManager::facebookUIProxyStatusResult: " +
                                "sending batch request with size:" +
                                batchRequest.size());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                batchRequest.executeAsync();
                            }
                        });
                    }
                }
            } else {
                GraphRequest.Callback callback;
                // Each queued request reports USER_CANCELED through its own dispatchMSDKStatus.
                // The queue is then emptied whether or not every entry had such a callback.
                MSDKStatus feedbackStatus = MSDKStatus.USER_CANCELED;

                for (int i = 0; i < mPendingRequests.size(); i++) {
                    callback = mPendingRequests.get(i).getCallback();
                    if (callback instanceof PendingRequestCallback) {
                        PendingRequestCallback originalCallback = (PendingRequestCallback) callback;
                        originalCallback.dispatchMSDKStatus(feedbackStatus);
                    } else {
                        Logger.e("PendingRequest queue contains a invalid request callback");
                    }

                }

                mPendingRequests.clear();
            }
            break;
        case LOGIN:
        {
            Logger.d("FacebookManager::mOpenSessionContext - " + mOpenSessionContext);
            // A LOGIN result with no pending open-session context reports nothing to the native
            // side.
            if (mOpenSessionContext != 0) {
                MSDKStatus feedbackStatus = resultStatus;

                if (feedbackStatus == MSDKStatus.SUCCESS) {
                    // After a successful login, resultBundle must be non-null and carry the
                    // publish list the proxy received.
                    String[] requestedPublishPermissions = resultBundle.getStringArray("requestedPublishPermissions");

                    if ((requestedPublishPermissions == null) ||
                        sessionHasPermissions(getCurrentAcessToken(), Arrays.asList(requestedPublishPermissions))) {
                        feedbackStatus = getCurrentUserCacheForOpenSession(feedbackStatus);
                    } else {
                        Logger.d("FacebookManager::facebookUIProxyStatusResult: Requesting publish permissions");
                        final Activity activity = getCurrentActivityNative();
                        if (activity != null) {
                            // Frees the slot so the chained launch is accepted. The early return
                            // below then skips the final reset, leaving
                            // OPEN_SESSION_PUBLISH_PERMISSIONS recorded for the next result.
                            mFacebookUIProxyState = FacebookUIProxy.Action.NONE;
                            feedbackStatus = startFacebookUIProxy(activity, FacebookUIProxy.Action.OPEN_SESSION_PUBLISH_PERMISSIONS, resultBundle);
                            if (feedbackStatus == MSDKStatus.SUCCESS) {
                                return;
                            }
                        } else {
                            feedbackStatus = MSDKStatus.INTERNAL_ERROR;
                        }
                    }
                }

                // On the success path the dispatch comes later from the me-request callback, so
                // only failures are reported here.
                if (feedbackStatus != MSDKStatus.SUCCESS) {
                    dispatchOpenSessionComplete(feedbackStatus);
                }
            } else {
                Logger.w("FacebookManager::facebookUIProxyStatusResult: Invalid open session context");
            }
        }
        break;
        case OPEN_SESSION_PUBLISH_PERMISSIONS:
        {
            MSDKStatus feedbackStatus = resultStatus;
            // PARTIAL_SUCCESS also loads the user, and the me callback then reports
            // PARTIAL_SUCCESS. The launch returns SUCCESS, so nothing is dispatched here on that
            // path.
            if (feedbackStatus == MSDKStatus.SUCCESS || feedbackStatus == MSDKStatus.PARTIAL_SUCCESS) {
                feedbackStatus = getCurrentUserCacheForOpenSession(feedbackStatus);
            }
            if (feedbackStatus != MSDKStatus.SUCCESS) {
                dispatchOpenSessionComplete(feedbackStatus);
            }
        }
        break;
        case SEND_REQUEST:
        {
            if (resultBundle != null) {
                Logger.d("FacebookManager::facebookUIProxyResult: status:"
                         + resultStatus +", bundleResult: "
                         + resultBundle
                         +", showingUI:" + mFacebookUIProxyState
                         + ", pendingRequests: " + mPendingRequests.size());
                Logger.d("SEND_REQUEST ::: 1 :: " + resultBundle.getLong(FacebookManager.REQUEST_CONTEXT_KEY));
                Logger.d("SEND_REQUEST ::: 2 :: " + resultBundle.getLong(FacebookManager.REQUEST_CALLBACK_PTR_KEY));
                Logger.d("SEND_REQUEST ::: 3 :: " + resultBundle.getString(FacebookManager.REQUEST_RESULT_KEY));
                Logger.d("SEND_REQUEST ::: 4 :: " + resultStatus.getNative());
                Logger.d("SEND_REQUEST COMPLETE");

                mFacebookUIProxyState = FacebookUIProxy.Action.NONE;

                // The context and pointer are the ones sendRequest put into its parameters and the
                // proxy returned. A null resultBundle means no native completion for this request.
                sendRequestCompleteNative(resultBundle.getLong(FacebookManager.REQUEST_CONTEXT_KEY),
                                         resultBundle.getLong(FacebookManager.REQUEST_CALLBACK_PTR_KEY),
                                         resultStatus.getNative(),
                                         resultBundle.getString(FacebookManager.REQUEST_RESULT_KEY));
            }
        }
        break;
        case PUBLISH_ACTIVITY_WITH_DIALOG:
        case PUBLISH_ACTIVITY_WITH_OPENGRAPH_DIALOG:
        {
            // With a null resultBundle there is nowhere to read the context from, so no native
            // completion is sent.
            if (resultBundle != null) {
                publishActivityWithDialogCompleteNative(resultBundle.getLong(FacebookManager.REQUEST_CONTEXT_KEY),
                                                       resultBundle.getLong(FacebookManager.REQUEST_CALLBACK_PTR_KEY),
                                                       resultStatus.getNative());
            }
        }
        break;
        default:
            break;
        }
        // Frees the proxy slot for the next startFacebookUIProxy call.
        mFacebookUIProxyState = FacebookUIProxy.Action.NONE;
    }

    /**
     * Implemented on the native side. Each completion receives the opaque context and callback
     * pointer that the native caller passed to the matching entry point.
     */
    private native void openSessionCompleteNative(long context, long nativeCallbackPointer, int status);
    private native void closeSessionCompleteNative(long context, long nativeCallbackPointer, int status);
    private native void getCurrentUserCompleteNative(long context, long nativeCallbackPointer, String user);
    private native void getFriendsCompleteNative(long context, long nativeCallbackPointer, String user);
    private native void getUsersByIDsCompleteNative(long context, long nativeCallbackPointer, String user);
    private native void setLeaderboardScoreCompleteNative(long context, long nativeCallbackPointer, int status);
    private native void sendRequestCompleteNative(long context, long nativeCallbackPointer, int status, String ids);
    private native void publishActivityCompleteNative(long context, long nativeCallbackPointer, int status);
    private native void publishActivityWithDialogCompleteNative(long context, long nativeCallbackPointer, int status);
    /**
     * Supplies the activity used to start proxies and post work to the UI thread. Callers treat a
     * null result as INVALID_ARGUMENT.
     */
    private native Activity getCurrentActivityNative();

    private FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Reads the SDK's current token rather than the one in loginResult, and only logs it.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Logger.v("FacebookManager::FacebookCallback- login result: " + accessToken);

            if (accessToken != null) {
                Logger.v("FacebookManager::FacebookCallback- AccessToken: " + accessToken.getToken());
            }
        }

        @Override
        public void onCancel() {
            Logger.v("Canceling Facebook login");
        }

        @Override
        public void onError(FacebookException error) {
        }
    };
    

    /**
     * A Graph callback that can also report a status without a response. facebookUIProxyResult
     * uses this to tell queued POSTs they were cancelled.
     */
    private abstract class PendingRequestCallback implements GraphRequest.Callback {
        public abstract void dispatchMSDKStatus(MSDKStatus status);
    }
}
