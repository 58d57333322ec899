// Stand-in for the Facebook SDK's GraphRequest (com.facebook): a request to Facebook's graph (here Graph, beside
// it), answered on the main thread after the call that executes it has returned.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;
    private Bundle mParameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters != null ? parameters : new Bundle();
        mHttpMethod = httpMethod;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    /** The session user's friends who have the app. */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject friends = response.getJSONObject();
                callback.onCompleted(friends == null ? null : friends.optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    /**
     * In this stub the posted task runs the requests and their callbacks together on the main
     * thread, whereas the SDK's GraphRequestAsyncTask does the request work on a background thread
     * and calls back on the main thread.
     */
    public static GraphRequestAsyncTask executeBatchAsync(GraphRequest... requests) {
        return new GraphRequestAsyncTask(requests).execute();
    }

    public GraphRequestAsyncTask executeAsync() {
        return executeBatchAsync(this);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public Callback getCallback() {
        return mCallback;
    }

    /** Asks the graph and hands its answer to the callback. */
    void run() {
        GraphResponse response = Graph.answer(mAccessToken == null ? null : mAccessToken.getToken(), mGraphPath, mParameters, mHttpMethod);
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
    }
}
