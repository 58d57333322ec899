// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.share.widget): shows a game request on Facebook's
// request screen (an outside screen, action "com.facebook.GAME_REQUEST") for a result. Answered with RESULT_OK,
// Facebook's graph stores the request for each recipient and the registered callback gets the request's id; else
// the callback hears onCancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;

public final class GameRequestDialog {
    private static final int REQUEST_CODE = 0xface + 9;

    private final Activity mActivity;
    private GameRequestContent mContent;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    /** Requests are sent by the logged-in user. */
    public boolean canShow(GameRequestContent content) {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void show(GameRequestContent content) {
        mContent = content;
        mActivity.startActivityForResult(new Intent("com.facebook.GAME_REQUEST")
                .putExtra("to", String.join(",", content.getRecipients()))
                .putExtra("message", content.getMessage())
                .putExtra("title", content.getTitle()), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                Bundle parameters = new Bundle();
                parameters.putString("to", String.join(",", mContent.getRecipients()));
                parameters.putString("message", mContent.getMessage());
                parameters.putString("title", mContent.getTitle());
                new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", parameters, HttpMethod.POST, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            callback.onError(response.getError().getException());
                        } else {
                            callback.onSuccess(new Result(response.getJSONObject().optString("request")));
                        }
                    }
                }).executeAsync();
            }
        });
    }

    /**
     * This stub's Result carries only the request id; the Facebook SDK's Result also gives the
     * recipients through getRequestRecipients.
     */
    public static final class Result {
        private final String mRequestId;

        private Result(String requestId) {
            mRequestId = requestId;
        }

        public String getRequestId() {
            return mRequestId;
        }
    }
}
