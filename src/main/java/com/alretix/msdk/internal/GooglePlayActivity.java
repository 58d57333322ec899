package com.alretix.msdk.internal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.evratia.gpgsextension.basegameutils.BaseGameActivity;
import com.evratia.gpgsextension.basegameutils.GameHelper;
import com.alretix.msdk.MSDKActivityKey;
import com.alretix.msdk.MSDKStatus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity used to carry out Google Play Games and Google Plus actions.
 */

public final class GooglePlayActivity
    extends 
        BaseGameActivity 
{        
    /**
     * Use this object to pass an action request on to the GooglePlayActivity
     * via an Intent.
     */
    
    public static final String REQUEST_CODE_KEY = "REQUEST_CODE";
    
    /**
     * Use this object to pass the Action context on to the GooglePlayActivity
     * via an Intent.
     */

    public static final String CONTEXT_KEY = "CONTEXT";

    /**
     * Use this object to pass the Action native callback on to the
     * GooglePlayActivity via an Intent.
     */

    public static final String NATIVE_CALLBACK_KEY = "NATIVE_CALLBACK";

    /**
     * Use this object to pass the flag for enabling extra logging on to the
     * GooglePlayActivity via an Intent.
     */
    public static final String EXTRA_LOGGING_KEY = "EXTRA_LOGGING";

    /**
     * Actions that may be performed by this activity.
     */
    
    public enum Action {
        NONE,
        LOGIN,
        LOGOUT,
        PUBLISH_ACTIVITY_WITH_DIALOG,
        UNLOCK_ACHIEVEMENT,
        INCREMENT_ACHIEVEMENT,
        VIEW_ACHIEVEMENTS,
        GET_ACHIEVEMENTS,
        GET_FRIENDS,
    };
    
    /**
     * Request codes for the activities started by this activity.
     */

    private static final int REQUEST_CODE_SHARE = 1;
    private static final int VIEW_ACHIEVEMENTS_CODE = 2;

    /**
     * Delay in milliseconds before reporting a successful achievement unlock.
     */
    private static final long ACHIEVEMENT_DELAY = 3000;

    /**
     * Set to true when the activity is started.
     */
    
    private boolean mStarted = false;

    /**
     * Set to true when the action is finished.
     */
    
    private boolean mFinished = false;
    
    /**
     * Set to true if a sign-in error indicates that user intervention is
     * required to sign in again. Will attempt to sign the user in when the
     * activity moves to the foreground and this is set to true.
     */

    private boolean mUserSignOnRequired = false;
    
    /**
     * Set to true once a user-initiated sign-in has been started.
     */
    
    private boolean mTriedUserSignOn = false;
    
    /**
     * Pointer to the native callback.
     */

    private long mNativeCallbackPointer;

    /**
     * Local Action context.
     */

    private long mContext;

    /**
     * Current action.
     */

    private Action mAction;

    /**
     * GoogleApiClient for playing games.
     */

    private GoogleApiClient mGoogleApiClient;

    public GooglePlayActivity() {
        // Both the games and plus clients are requested because the actions below call into both
        // the Games and the Plus APIs.
        super(BaseGameActivity.CLIENT_GAMES | BaseGameActivity.CLIENT_PLUS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent data = this.getIntent();

        // This early exit still reports through actionFinished, but mContext and
        // mNativeCallbackPointer are still 0 at this point.
        if ( data == null || !data.hasExtra(REQUEST_CODE_KEY) ) {
            Logger.e("GooglePlayActivity::onCreate() - Data is null or does not contain REQUEST_CODE_KEY");
            this.actionFinished(MSDKStatus.INTERNAL_ERROR);
            return;
        }

        mAction = (Action) data.getSerializableExtra(REQUEST_CODE_KEY);

        if ( mAction == null ) {
            Logger.e("GooglePlayActivity::onCreate() - Unable to get REQUEST_CODE_KEY as Action");
            this.actionFinished(MSDKStatus.INTERNAL_ERROR);
            return;
        }

        // A missing context or callback pointer defaults to 0 and is passed on unchanged to
        // googlePlayActivityResult.
        mContext = data.getLongExtra(CONTEXT_KEY, 0);

        mNativeCallbackPointer = data.getLongExtra(NATIVE_CALLBACK_KEY, 0);

        enableDebugLog(data.getBooleanExtra(EXTRA_LOGGING_KEY, false));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("GooglePlayActivity::onResume()");

        // A user-initiated sign-in is started at most once per activity instance, because
        // mTriedUserSignOn is set before the call.
        if ( !mTriedUserSignOn && mUserSignOnRequired ) {
            mTriedUserSignOn = true;
            Logger.d("GooglePlayActivity::onResume() - beginUserInitiatedSignIn");
            this.beginUserInitiatedSignIn();
        }
        
        // This is set after the check so that a later onSignInFailed starts the sign-in at once
        // instead of waiting for another resume.
        mStarted = true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Ensures the native side gets a result even if the activity is destroyed before any
        // action path has reported.
        if ( !mFinished ) { 
            Logger.e("GooglePlayActivity::onDestroy() - Called before action was finished");
            actionFinished(MSDKStatus.INVALID_STATE);
        }
    }

    @Override
    public void onSignInFailed() {
        Logger.d("GooglePlayActivity::onSignInFailed()");
        // Only a failure after the user-initiated attempt ends the action; the first silent
        // failure falls through to the prompt below.
        if ( mTriedUserSignOn ) {
            if ( hasSignInError() ) {

                GameHelper.SignInFailureReason reason = getSignInError();

                // Result codes other than the two listed below are reported as GENERIC_ERROR.
                int errorCode = reason.getActivityResultCode();

                // TODO: Design what the UX should be here

                switch (errorCode) {
                    case 10002:
                        this.actionFinished(MSDKStatus.NETWORK_ERROR);
                        break;

                    case 10004:
                        this.actionFinished(MSDKStatus.CONFIGURATION_ERROR);
                        break;

                    default:
                        this.actionFinished(MSDKStatus.GENERIC_ERROR);
                        break;
                }
            }
            else {
                // No sign-in error after a user-initiated sign-in: the user canceled.

                this.actionFinished(MSDKStatus.USER_CANCELED);
            }
        }
        else {
            Logger.d("GooglePlayActivity::onSignInFailed() - User sign on required");
            // This will allow us to beginUserInitiatedSignIn as soon as the activity moves
            // to the foreground, instead of just finishing the action.
            mUserSignOnRequired = true;
            
            // If the activity is already running, start the user sign-in right away.

            if ( !mTriedUserSignOn && mStarted ) {
                mTriedUserSignOn = true;
                Logger.d("GooglePlayActivity::onSignInFailed() - beginUserInitiatedSignIn");
                this.beginUserInitiatedSignIn();
            }
        }
    }

    @Override
    public void onSignInSucceeded() {
        Logger.d("GooglePlayActivity::onSignInSucceeded()");

        // Get the GoogleApiClient for Google Play Games and Google Plus activities.
        mGoogleApiClient = this.getApiClient();

        // A missing client and an unhandled action (performAction returning false) are both
        // reported as INTERNAL_ERROR.
        if ( (mGoogleApiClient == null) || !this.performAction() ) {
            // TODO: Figure out better error status here.
            this.actionFinished(MSDKStatus.INTERNAL_ERROR);
        }
    }

    /**
     * Perform the action specified in the launching intent. Note: this method should
     * only be called once a user is signed in to Google Play Services.
     * 
     * @return True if the action was handled, otherwise false.
     */

    private boolean performAction() {
        Logger.d("GooglePlayActivity::performAction() - " + mAction.toString());

        // Returning false here makes onSignInSucceeded report INTERNAL_ERROR.
        if ( !this.isSignedIn() ) {
            Logger.e("GooglePlayActivity::performAction() - User is not signed in to GamesClient or PlusClient.");
            return false;
        }
        
        final Intent intent = this.getIntent();

        // This stays null when the intent carries no "extraParams" bundle.
        Bundle extraParams = null;
        if ( intent != null ) {
            extraParams = intent.getBundleExtra("extraParams");
        }

        boolean retVal = true;
        switch (mAction) {
        case LOGIN:
            GooglePlusManager.getInstance().setUserPerson(
                    Plus.PeopleApi.getCurrentPerson(mGoogleApiClient));
            actionFinished(MSDKStatus.SUCCESS);
            break;
            case LOGOUT:
                this.signOut();
                this.actionFinished(MSDKStatus.SUCCESS);
                break;
            case PUBLISH_ACTIVITY_WITH_DIALOG:

                // LINK_BODY takes precedence over BODY; if neither key is present, the post text
                // is empty.
                String text = extraParams.getString(MSDKActivityKey.LINK_BODY.toNativeString());
                if(text == null){
                    text = extraParams.getString(MSDKActivityKey.BODY.toNativeString(), "");
                }
                
                PlusShare.Builder builder
                    = new PlusShare.Builder(this)
                        .setType("text/plain")
                        .setText(text);
            
                String link = extraParams.getString(MSDKActivityKey.LINK_URL.toNativeString());
                // Without LINK_URL the post is shared as text only.
                if( link != null ){
                    builder.setContentUrl(Uri.parse(link));
                }

                Intent shareIntent = builder.getIntent();

                // The action is finished in onActivityResult under REQUEST_CODE_SHARE, not here.
                this.startActivityForResult(shareIntent, REQUEST_CODE_SHARE);

                break;

        case UNLOCK_ACHIEVEMENT:
            // Update the Google Play achievement.
            if ( extraParams != null && extraParams.containsKey("achievementId") ) {

                final String achId = extraParams.getString("achievementId");

                // The update is asynchronous; the activity stays open until the callback reports a
                // status.
                Games.Achievements.unlockImmediate(mGoogleApiClient, achId)
                    .setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {

                        @Override
                        public void onResult(Achievements.UpdateAchievementResult result) {
                            switch ( result.getStatus().getStatusCode() ) {
                                case 3:
                                case 4:
                                    actionFinished(MSDKStatus.NETWORK_ERROR);
                                    break;

                                case 3001:
                                case 3002:
                                    actionFinished(MSDKStatus.INVALID_ARGUMENT);
                                    break;

                                case 5:
                                    actionFinished(MSDKStatus.PARTIAL_SUCCESS);
                                    break;

                                // These two status codes count as success, but the result is
                                // delivered only after ACHIEVEMENT_DELAY (3000 ms).
                                case 0:
                                case 3003:
                                    final String achievementId = result.getAchievementId();
                                    // Set before the wait so that an onDestroy during the 3000 ms
                                    // does not also report INVALID_STATE.
                                    mFinished = true;
                                    Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // This runs on the Timer's own thread, not on the UI
                                            // thread.
                                            actionFinished(MSDKStatus.SUCCESS, achievementId);
                                        }
                                    }, ACHIEVEMENT_DELAY);
                                    break;

                                case 7:
                                    actionFinished(MSDKStatus.NOT_AUTHORIZED);
                                    break;

                                // Any status code not listed above is logged and reported as
                                // GENERIC_ERROR.
                                default:
                                    Logger.e("Achievement update failed from error "
                                            + result.getStatus().getStatusCode());
                                    actionFinished(MSDKStatus.GENERIC_ERROR);
                                    break;
                            }
                        }
                    });
            }
            else {
                // A missing "achievementId" fails the action without contacting the service.
                this.actionFinished(MSDKStatus.INTERNAL_ERROR);
            }

            break;

        case VIEW_ACHIEVEMENTS:
            // The result arrives in onActivityResult under VIEW_ACHIEVEMENTS_CODE.
            this.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    VIEW_ACHIEVEMENTS_CODE);
            
            break;

        case GET_FRIENDS:
            Plus.PeopleApi.loadVisible(mGoogleApiClient, People.OrderBy.ALPHABETICAL, null)
            .setResultCallback(new ResultCallback<People.LoadPeopleResult>() {
                @Override
                public void onResult(People.LoadPeopleResult loadPeopleResult) {
                    // Any non-zero status code is reported as GENERIC_ERROR with no data.
                    if (loadPeopleResult.getStatus().getStatusCode() == 0) {
                        PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
                        // Builds {"friends":[A,B,...]}; only the first entry has no leading comma,
                        // so two people give {"friends":[A,B]}.
                        StringBuilder friendsSB = new StringBuilder("{\"friends\":[");
                        boolean firstEntry = true;
                        
                        try {
                            StringBuilder tempStringBuilder = new StringBuilder(256);
                            for (Person person : personBuffer) {
                                // Entries that are not of type PERSON, or that have no id, are
                                // skipped.
                                if (person.hasObjectType() && person.getObjectType() == Person.ObjectType.PERSON) {
                                    if (person.hasId()) {
                                        // The builder is reused for each person, so it is cleared
                                        // before each append.
                                        tempStringBuilder.setLength(0);
                                        GooglePlusManager.getInstance().appendPersonToSB(person, tempStringBuilder);
                                        if(!firstEntry)
                                        {
                                            friendsSB.append(",".concat(tempStringBuilder.toString()));
                                            continue;                                            
                                        }
                                        firstEntry = false;
                                        friendsSB.append(tempStringBuilder.toString());
                                    }
                                }
                            }
                        } finally {
                            // The buffer is closed, and the JSON closed with "]}", even if an
                            // append throws.
                            personBuffer.close();
                            if(friendsSB != null)                            
                                friendsSB.append("]}");
                        }
                        actionFinished(MSDKStatus.SUCCESS, friendsSB.toString());
                    }
                    else {
                        actionFinished(MSDKStatus.GENERIC_ERROR);
                    }
                }
            });
            
            break;
        default:
            // NONE and GET_ACHIEVEMENTS end up here; returning false leads to INTERNAL_ERROR.
            Logger.e("Unhandled action: " + mAction.toString());
            retVal = false;
        }

        return retVal;
    }

    /**
     * Indicate that the Action specified in the launching intent is
     * finished. This will call the finish method on the activity.
     * 
     * @param status
     *            Completion status of the action.
     */

    private void actionFinished(MSDKStatus status) {
        this.actionFinished(status, null);
    }
    
    /**
     * Indicate that the Action specified in the launching intent is
     * finished. This will call the finish method on the activity.
     * 
     * @param status
     *            Completion status of the action.
     * @param data
     *            Extra result data passed along with the status.
     */

    private void actionFinished(MSDKStatus status, Object data) {
        Logger.d("GooglePlayActivity::actionFinished()");
        // The result is reported before finish() so it reaches the native callback even though the
        // activity is closing.
        GooglePlusManager.getInstance()
                .googlePlayActivityResult(status, mContext, mNativeCallbackPointer, data);

        mFinished = true;

        // Skips a second finish() when this is reached from onDestroy or after an earlier finish.
        if ( !this.isFinishing() ) {
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
        Logger.d("GooglePlayActivity::onActivityResult: request:" + requestCode
                + ", result:" + responseCode
                + ", data:" + intent);
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
                // Only RESULT_OK counts as success; a cancelled share is reported as
                // GENERIC_ERROR.
                if (responseCode == RESULT_OK) {
                    actionFinished(MSDKStatus.SUCCESS);
                } else {
                    actionFinished(MSDKStatus.GENERIC_ERROR);
                }
                break;
            case VIEW_ACHIEVEMENTS_CODE:
                // Both RESULT_OK (-1) and RESULT_CANCELED (0) fall below 1, so closing the
                // achievements screen counts as success.
                if (responseCode < 1) {
                    actionFinished(MSDKStatus.SUCCESS);
                } else {
                    actionFinished(MSDKStatus.GENERIC_ERROR);
                }
                break;
            default:
                // Other request codes go to the base class, which handles its own sign-in results.
                super.onActivityResult(requestCode, responseCode, intent);
        }
    }
}
