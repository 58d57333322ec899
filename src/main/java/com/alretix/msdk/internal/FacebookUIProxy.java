/*
 * Runs one Facebook UI operation per launch (login, publish-permission request, game request or
 * link share) and reports its outcome back to FacebookManager. The caller names the operation with
 * an Action extra under REQUEST_CODE_KEY and its inputs in an "extraParams" bundle. onResume first
 * checks whether the launch came from a link carrying request ids, and if so cleans up that
 * request and closes; otherwise performAction dispatches to one handler. Each handler ends through
 * finishWithParams, either at once or from a Facebook callback fed by onActivityResult through the
 * shared callbackManager. The mStarted and mFinished flags keep the action to one run per instance
 * and one result per run.
 */
package com.alretix.msdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.alretix.msdk.MSDKStatus;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A thin activity layer to handle the return calls to the
 * facebook UI.
 */
public class FacebookUIProxy extends Activity {
    /**
     * Request code passed to callbackManager in onDestroy, when a cancelled result is fed in for
     * an operation left unfinished.
     */
    private static final int LOGIN_REQUEST_CODE = 1;
    private static final int REQUEST_PERMISSION_CODE = 2;
    private static final int PUBLISH_ACTIVITY_DIALOG_CODE = 3;
    /**
     * Intent extra key whose value is a serialized Action naming the operation to run.
     */
    public static final String REQUEST_CODE_KEY = "REQUEST_CODE";

    /**
     * Set on the first onResume, so that later resumes, such as the return from a Facebook screen,
     * do not start the action again.
     */
    private boolean mStarted = false;
    private Bundle mStoredBundle = null;
    /**
     * Set once a result has been reported or the activity closed on purpose; onDestroy reports
     * INVALID_STATE only while this is still false.
     */
    private boolean mFinished = false;
    private CallbackManager callbackManager; // receives Facebook SDK activity results
    /**
     * Operations the proxy can run; NONE is the fallback onActivityResult uses when no action
     * extra is present, and performAction treats it as unsupported.
     */
    public static enum Action {
        NONE,
        LOGIN,
        OPEN_SESSION_PUBLISH_PERMISSIONS,
        REQUEST_PUBLISH_PERMISSION,
        SEND_REQUEST,
        PUBLISH_ACTIVITY_WITH_DIALOG,
        PUBLISH_ACTIVITY_WITH_OPENGRAPH_DIALOG

    }


    /**
     * Returns true when the launch intent's data URI has a "request_ids" query parameter, which
     * tells onResume to close without running any action and without reporting a status. Only the
     * first id of the comma-separated list is used, e.g. "123_456,789" gives "123_456". An id with
     * characters other than digits and underscores still returns true but makes no network call; a
     * valid id is fetched with GET and, if the reply has "data" and the current user ID is not
     * empty, removed with a DELETE call.
     */
    private boolean checkAndHandleIncomingRequest() {
        Intent incomingIntent = getIntent();
        if (incomingIntent == null) {
            return false;
        }
        Uri incomingUri = incomingIntent.getData();
        if (incomingUri == null) {
            return false;
        }
        String requestIdParam = incomingUri.getQueryParameter("request_ids");
        if (requestIdParam == null) {
            return false;
        }
        String[] requestIdArray = requestIdParam.split(",");
        final String requestId = requestIdArray[0];
        Logger.i("Request id: " + requestId);
        // The id is put straight into the Graph path, so only digits and underscores let it
        // through to the requests below.
        if (!requestId.matches("[0-9_]+")) {
            return true;
        }

        GraphRequest graphRequest = new GraphRequest(FacebookManager.getInstance().getCurrentAcessToken(), requestId, null,
                HttpMethod.GET, new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                JSONObject obj      = response.getJSONObject();
                FacebookRequestError error = response.getError();

                if(obj != null){
                    if( obj.has( "data" ) ){
                        // Deletion is only tried when FacebookManager reports a non-empty current
                        // user ID.
                        if (!"".equals(FacebookManager.getInstance().getCurrentUserID())){
                            String deleteURL = "/" +requestId;
                            GraphRequest grqDelete = new GraphRequest(FacebookManager.getInstance().getCurrentAcessToken(), deleteURL, null,
                                    HttpMethod.DELETE, new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse deleteResponse) {
                                    JSONObject deleteObj = deleteResponse.getJSONObject();
                                    FacebookRequestError deleteError = deleteResponse.getError();
                                    if(deleteObj == null || deleteError != null){
                                        Logger.e("checkAndHandleIncomingRequest - Could not delete request");
                                    }  else {
                                        Logger.d("checkAndHandleIncomingRequest - successfuly deleted the Facebook request object for this user");
                                    }
                                }
                            });
                            GraphRequest.executeBatchAsync(grqDelete);
                        }
                    }
                } else if( error != null ){
                    Logger.e("checkAndHandleIncomingRequest - Error retrieving Facebook request object game data");
                }

            }
        });
        // Both Graph calls run asynchronously, so this method returns true, and the activity
        // finishes, before either reply arrives.
        GraphRequest.executeBatchAsync(graphRequest);

        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume runs on every return to the foreground, so the flag limits the dispatch to the
        // first resume.
        if( !mStarted )
        {
            mStarted = true;
            //resume the workflow or finish session
            boolean res = checkAndHandleIncomingRequest();
            // An incoming request link counts as fully handled, so mFinished is set to keep
            // onDestroy from reporting INVALID_STATE for it.
            if (res) {
                mFinished = true;
                finish();
            } else {
                 // performAction returns false only when no known action could be dispatched,
                 // which is reported here as INTERNAL_ERROR.
                 if (!performAction() )
                 {
                     Logger.e("FacebookUIProxy::onResume - finishWithParams Called INTERNAL_ERROR");
                        finishWithParams( MSDKStatus.INTERNAL_ERROR, null );
                 }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.i("FacebookUIProxy::onCreate()");

        try
        {
            // Logs a Base64 SHA digest of each signing certificate of this package; any failure
            // while reading or hashing them is ignored, so creation always continues.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.d("KEYHASH for " + this.getPackageName() + ": " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Reached when the activity is destroyed before any path reported a result, such as the
        // user leaving a Facebook screen in some other way.
        if (!mFinished)
        {
            Logger.e("FacebookUIProxy::onDestroy() - Called before action was finished");
            AccessToken accessToken = FacebookManager.getInstance().getCurrentAcessToken();
            // With a token present, a cancelled result is pushed into callbackManager so that any
            // callback registered for that request code can run before INVALID_STATE is reported.
            if (accessToken != null) {
                if (callbackManager != null){
                    callbackManager.onActivityResult(
                            LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
                }
            }
            finishWithParams(MSDKStatus.INVALID_STATE, null);
        }
    }

    // dispatch to methods according to action
    private boolean performAction()
    {
        boolean res = true;
        final Intent intent = getIntent();
        Logger.v("1. FacebookUIProxy::performAction: extras:" + (intent == null ? null : intent.getExtras()));
        if( intent != null && intent.hasExtra(REQUEST_CODE_KEY ) )
        {
            Logger.v("2. FacebookUIProxy::performAction(setializable): extras:" + intent.getSerializableExtra(REQUEST_CODE_KEY ));
            final Action fbUIAction = (Action) intent.getSerializableExtra( REQUEST_CODE_KEY );
            if (fbUIAction == null) 
            {
                res = false;
            } 
            else
            {            
                switch (fbUIAction) 
                {
                    case SEND_REQUEST:
                    {
                        sendRequest();                        
                        break;
                    }
                    case REQUEST_PUBLISH_PERMISSION:
                    {
                        requestPublishPermission(Arrays.asList(FacebookManager.PUBLISH_PERMISSION));
                        break;
                    }
                    // Asks only for the requested publish permissions the current token lacks,
                    // e.g. requested {publish_actions, manage_pages} with publish_actions already
                    // granted gives [manage_pages]. A missing "requestedPublishPermissions" array
                    // gives an empty list, which is still passed to requestPublishPermission.
                    case OPEN_SESSION_PUBLISH_PERMISSIONS:
                    {
                        Bundle extraParams = intent.getBundleExtra( "extraParams" );
                        AccessToken accessToken = FacebookManager.getInstance().getCurrentAcessToken();
                        // Both the parameters and an existing token are required here, because the
                        // filtering needs the token's granted permissions.
                        if( extraParams == null || accessToken == null )
                        {
                            Logger.v("FacebookUIProxy::performAction called finishWithParams with INTERN ERROR" );
                            finishWithParams( MSDKStatus.INTERNAL_ERROR, null );
                        }
                        else
                        {
                            final String[] publishPermissions = extraParams.getStringArray("requestedPublishPermissions");
                            final List<String> requestPermissionsList = new ArrayList<String>();
                            if(publishPermissions != null){
                                Set<String> accessedPermissions = accessToken.getPermissions();
                                for (int i = 0; i < publishPermissions.length; i++) {
                                    if (!accessedPermissions.contains(publishPermissions[i])) {
                                        requestPermissionsList.add(publishPermissions[i]);
                                    }
                                }
                            }
                            requestPublishPermission(requestPermissionsList);
                        }
                        break;
                    }                
                    case LOGIN:
                    {
                        Bundle extraParams = intent.getBundleExtra( "extraParams" );
                        openSession( extraParams );
                        break;
                    }
                    case PUBLISH_ACTIVITY_WITH_DIALOG:{
                        Bundle extraParams = intent.getBundleExtra( "extraParams" );
                        publishActivityWithDialog(extraParams);
                        break;
                    }
                    case PUBLISH_ACTIVITY_WITH_OPENGRAPH_DIALOG: {
                        Bundle extraParams = intent.getBundleExtra( "extraParams" );
                        publishActivityWithOpenGraphDialog(extraParams);
                        break;
                    }
                    default:
                        res = false;
                        break;                
                }
            }
        }
        else 
        {
            res = false;
        }
        return res;
    }
    
    /**
     * Single exit point for every action: hands the status and bundle to the FacebookManager
     * singleton, then marks the run finished so onDestroy does not report a second result.
     * finish() is skipped when the activity is already finishing, as during the request-link path
     * or a teardown.
     */
    private void finishWithParams( MSDKStatus status, final Bundle extras )
    {
        Logger.v("FacebookUIProxy::finishWithParams: status:" + status + ", bundle: " + extras );
        FacebookManager.getInstance().facebookUIProxyResult( status, extras );
        mFinished = true;
        if (!this.isFinishing()) {
            finish();
        }
    }

    /**
     * Builds the JSON string stored as the game request result. Keys starting with "to[" are
     * collected and joined with ", " into a single "to" field, while every other key is copied as
     * is; JSONObject.putOpt skips null values. Example: {"message":"hi","to[0]":"11","to[1]":"22"}
     * gives {"message":"hi","to":"11, 22"}, with the joined order following the bundle's key
     * iteration order.
     */
    private String bundleToJSONString(final Bundle bundle) {
        JSONObject jsonObj = new JSONObject();
        ArrayList<String> toFixed  = new ArrayList<String>();
        for (String key : bundle.keySet()) {
            try {
                if(key.startsWith("to[")){
                    toFixed.add(bundle.getString(key));
                }else{
                    jsonObj.putOpt(key, bundle.get(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!toFixed.isEmpty()) {
            try {
                String toFixedStr = "";
                for(String s : toFixed){
                    // The separator goes before every value except the first, so no trailing comma
                    // is left.
                    if(toFixedStr != ""){
                        toFixedStr += ", ";
                    }
                    toFixedStr += s;
                }
                // Written after the copy loop, so the joined value replaces any plain "to" key
                // copied above.
                jsonObj.putOpt("to",toFixedStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObj.toString();
    }

    /**
     * Shows the game request dialog for the recipients in "extraParams" under "to". A missing
     * recipient ends the run at once with OPERATION_NOT_SUPPORTED; otherwise the dialog is built
     * and shown on the UI thread, and its callback reports the result.
     */
    private void sendRequest()
    {
        final Bundle params = getIntent().getBundleExtra("extraParams");
        final String recipient = params.getString("to");

        if( recipient == null )
        {
            Logger.e("FacebookUIProxy::sendRequest receipient missing");
            MSDKStatus status = MSDKStatus.OPERATION_NOT_SUPPORTED;
            finishWithParams(status, params);
        }
        else
        {
            final FacebookUIProxy proxy = this;

            runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    Logger.e("FacebookUIProxy::bundle message :: " + params.getString("message"));
                    Logger.e("FacebookUIProxy::bundle title :: " + params.getString("title"));
                    Logger.e("FacebookUIProxy::bundle recipients :: " + params.getString("to"));
                    //recipient is a comma-separated list of recipientIds
                    final List<String> recipientList = Arrays.asList(recipient.split(","));
                    final GameRequestContent.Builder builder = new GameRequestContent.Builder();
                    builder.setMessage(params.getString("message"));
                    builder.setTitle(params.getString("title"));
                    builder.setRecipients(recipientList);
                    GameRequestContent gameRequestContent = builder.build();
                    final GameRequestDialog dialog = new GameRequestDialog(proxy);
                    Logger.e("GameRequestDialog, before - Calling" );
                    // When the dialog cannot show this content, the run ends with
                    // OPERATION_NOT_SUPPORTED instead of waiting for a callback that would never
                    // come.
                    if (dialog.canShow(gameRequestContent)) {

                        // A fresh callbackManager is stored in the field so that onActivityResult
                        // can route the dialog's result to the callback registered next.
                        callbackManager = CallbackManager.Factory.create();
                        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                            // Holds the status chosen by whichever callback method ran last,
                            // before it is passed to finishWithParams.
                            MSDKStatus status;

                            @Override
                            public void onSuccess(GameRequestDialog.Result result) {
                                Logger.e("GameRequestDialog, SuccessCallback - SUCCESS!" );
                                String requestId = result.getRequestId();
                                // Computed before REQUEST_RESULT_KEY is added to params, so the
                                // JSON result does not include itself.
                                String rString = bundleToJSONString(params);

                                Logger.e("GameRequestDialog, SuccessCallback - SUCCESS!" + requestId);

                                // A success without a request id is reported as USER_CANCELED,
                                // though the JSON result is still attached below.
                                if (requestId != null) {
                                    status = (MSDKStatus.SUCCESS);
                                    Logger.e("GameRequestDialog, SuccessCallback - SUCCESS!" +  rString.toString());
                                } else {
                                    status = (MSDKStatus.USER_CANCELED);
                                    Logger.e("FacebookManager::sendRequest: operation cancelled by user.");
                                }
                                params.putString(FacebookManager.REQUEST_RESULT_KEY, rString);
                                finishWithParams(status, params);
                            }



                            @Override
                            public void onCancel() {
                                status = (MSDKStatus.USER_CANCELED);
                                Logger.e("GameRequestDialog, SuccessCallback - CANCEL!" );
                                finishWithParams(status, params );
                            }

                            @Override
                            public void onError(FacebookException e) {
                                status = (MSDKStatus.GENERIC_ERROR);
                                Logger.e("GameRequestDialog, SuccessCallback - ERROR! " + e.getMessage());
                                finishWithParams(status, params);
                            }

                        });
                    dialog.show(gameRequestContent);

                    } else {
                        finishWithParams(MSDKStatus.OPERATION_NOT_SUPPORTED, params);
                    }

                    Logger.e("sendRequest: params: " + String.valueOf(params));
                }
            } );
        }
    }

    /**
     * Starts a Facebook login asking for the given publish permissions and reports SUCCESS,
     * USER_CANCELED or GENERIC_ERROR with the original "extraParams" bundle. Without a current
     * token it ends at once with INVALID_STATE.
     */
    private void requestPublishPermission(List<String> requestPermissionsList){
        final AccessToken accessToken = FacebookManager.getInstance().getCurrentAcessToken();
        if (accessToken == null){
            finishWithParams(MSDKStatus.INVALID_STATE, null);
        } else {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
            LoginManager.getInstance().logInWithPublishPermissions(this, requestPermissionsList);
            // Registering after the login call still catches the outcome, because it arrives later
            // through onActivityResult and callbackManager.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Logger.d("OPEN_SESSION_WITH_PERMISSION_SUCCESS");
                    Intent intent = getIntent();
                    finishWithParams(MSDKStatus.SUCCESS, intent.getBundleExtra("extraParams"));
                }
                @Override
                public void onCancel() {
                    Logger.d("OPEN_SESSION_WITH_PERMISSION_USER_CANCELED");
                    Intent intent = getIntent();
                    finishWithParams(MSDKStatus.USER_CANCELED, intent.getBundleExtra("extraParams"));
                }

                @Override
                public void onError(FacebookException exception) {
                    Logger.d("OPEN_SESSION_WITH_PERMISSION_ERROR " + exception.toString());
                    exception.printStackTrace();
                    Intent intent = getIntent();
                    finishWithParams(MSDKStatus.GENERIC_ERROR, intent.getBundleExtra("extraParams"));
                }
            });
        }
    }

    /**
     * Ensures a logged-in session. A null settings bundle gives INTERNAL_ERROR and an existing
     * token gives SUCCESS with no UI. Otherwise a read-permission login is started with the
     * "neededReadPermissions" array, and a missing array gives INVALID_ARGUMENT. Each result
     * returns the same settings bundle.
     */
    private void openSession( final Bundle settings )
    {
        Logger.d("FacebookUIProxy::openSession");

        if( settings == null )
        {
            Logger.e("FacebookUIProxy::openSession() - settings is null at openSession");
            finishWithParams( MSDKStatus.INTERNAL_ERROR, null );
        }
        else
        {
            AccessToken accessToken = FacebookManager.getInstance().getCurrentAcessToken();
            Logger.d("FacebookUIProxy::openSession : accessTOken - "  + accessToken );
            if( accessToken == null )
            {
                final String[] neededReadPermissions = settings.getStringArray("neededReadPermissions");
                Logger.d("FacebookUIProxy::openSession : neededReadPermissions - "  + String.valueOf(neededReadPermissions) );

                // The native Facebook app is preferred for login, with the SDK's fallback used
                // when it cannot handle it.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
                Logger.d("FacebookUIProxy::openSession : before permission null check - " );
                if(neededReadPermissions != null){
                    callbackManager = CallbackManager.Factory.create();
                    Logger.d("FacebookUIProxy::openSession : callbackmanager created - " );
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(neededReadPermissions));
                    Logger.d("FacebookUIProxy::openSession : loginwithreadpermissions" );
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult)
                        {
                            Logger.d( "OPEN_SESSION_SUCCESS" );
                            Intent intent = getIntent();
                            finishWithParams( MSDKStatus.SUCCESS, settings );
                        }

                        @Override
                        public void onCancel()
                        {
                            Logger.d( "OPEN_SESSION_CANCEL" );
                            finishWithParams( MSDKStatus.USER_CANCELED, settings );
                        }

                        @Override
                        public void onError(FacebookException exception)
                        {
                            Logger.d( "OPEN_SESSION_ERROR " + exception.toString() );
                            exception.printStackTrace();
                            finishWithParams( MSDKStatus.GENERIC_ERROR, settings);
                        }
                    });

                } else {
                    finishWithParams( MSDKStatus.INVALID_ARGUMENT, settings );
                }

            }
            else 
            {
                finishWithParams( MSDKStatus.SUCCESS, settings );
            }
        }
    }

    /**
     * Logs every entry of the bundle, builds an Open Graph object and action from it, then shows a
     * link share built from the same bundle. The object's fields map "og_type" to og:type,
     * "picture" to og:image, "link" to og:url, "caption" to og:title and "description" to
     * og:description.
     */
    private void publishActivityWithOpenGraphDialog(final Bundle postParams){

        for (String key: postParams.keySet()) {
            Log.d("FacebookUIProxy asis : ", key + " : " + postParams.get(key));

        }
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                .putString("og:type", postParams.getString("og_type"))
                .putString("og:image",postParams.getString("picture"))
                .putString("og:url", postParams.getString("link"))
                .putString("og:title", postParams.getString("caption"))
                .putString("og:description", postParams.getString("description"))
                .build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(postParams.getString("og_action_type"))
                .putObject(postParams.getString("og_object_type"), object)
                .build();

        // No share callback is registered, so the result of this dialog is decided by the result
        // code in onActivityResult.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            mStoredBundle = postParams;

            final ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(postParams.getString("link")))
                    .setQuote(postParams.getString("description"))
                    .setShareHashtag(new ShareHashtag.Builder()
                                    .setHashtag("#" + postParams.getString("caption").replace(" ", ""))
                                    .build()
                    )
                    .setRef(postParams.getString("ref"))
                    .build();



            final ShareDialog shareDialog = new ShareDialog(this);

            shareDialog.show(linkContent);

        } else {
            MSDKStatus status = MSDKStatus.OPERATION_NOT_SUPPORTED;
            finishWithParams(status, postParams);
        }

    }

    /**
     * Shows a link share dialog from the bundle keys "name", "linkDescription", "linkUrl",
     * "picture" and "ref", or ends with OPERATION_NOT_SUPPORTED when no share dialog can be shown.
     * Like the Open Graph variant, its outcome is reported from onActivityResult.
     */
    private void publishActivityWithDialog(final Bundle postParams){
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            mStoredBundle = postParams;

            final ShareLinkContent linkContent = new ShareLinkContent.Builder()
            .setContentTitle(postParams.getString("name"))
            .setContentDescription(postParams.getString("linkDescription"))
            .setContentUrl(Uri.parse(postParams.getString("linkUrl")))
            .setImageUrl(postParams.getString("picture") == null ? null : Uri.parse(postParams.getString("picture")))
            .setRef(postParams.getString("ref"))
            .build();

            final ShareDialog shareDialog = new ShareDialog(this);

            shareDialog.show(linkContent);

        }
        else {
            MSDKStatus status = MSDKStatus.OPERATION_NOT_SUPPORTED;
            finishWithParams(status, postParams);
        }
    }

    /**
     * Receives the results of every Facebook screen this proxy opened. callbackManager goes first,
     * so login and game request callbacks can report their own status. The two share actions have
     * no callback, so for them RESULT_OK maps to SUCCESS and any other code to USER_CANCELED,
     * returned with the "extraParams" bundle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e("Request code: "+ requestCode);
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        Intent intent = getIntent();
        // NONE stays the action when no extra is present, so no share result is reported in that
        // case.
        Action actionCode = Action.NONE;
        if (intent.hasExtra(REQUEST_CODE_KEY)) {
            actionCode = (Action) intent.getSerializableExtra(REQUEST_CODE_KEY);
        }
        Bundle extraParams = null;
        if (actionCode == Action.PUBLISH_ACTIVITY_WITH_DIALOG
                || actionCode == Action.PUBLISH_ACTIVITY_WITH_OPENGRAPH_DIALOG) {
            MSDKStatus status = (resultCode == Activity.RESULT_OK) ? MSDKStatus.SUCCESS : MSDKStatus.USER_CANCELED; 
            extraParams = (intent == null) ? null : intent.getBundleExtra("extraParams");
            finishWithParams(status, extraParams);    
        }
    }
    
}
