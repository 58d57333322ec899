package com.alretix.msdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.alretix.msdk.internal.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * This class serves as the entry point for all MSDK calls.  Use MSDKWrapper.getInstance()
 * to obtain a reference to this object.  Make sure to call initialize() before using
 * any MSDK interfaces.
 */
public final class MSDKWrapper {
    static {
        // The library is loaded in the static initializer, so it is in place before any native
        // method can run. If it is missing, the class fails to initialize and getInstance() can
        // never be reached.
        System.loadLibrary("MSDKWrapper"); // load jni shared library
    }

    /**
     * This runs during class initialization, while INSTANCE is still null, so the constructor's
     * guard lets this one construction through.
     */
    private static final MSDKWrapper INSTANCE = new MSDKWrapper(); //singleton

    // tracks state of this class for singleton purposes
    private static volatile boolean INITIALZIED = false;

    // the current activity we're running in
    private Activity mActivity;

    // this map is used to keep track of callbacks that need to be called back to the user
    // mContextMap   long              object
    // type          |               /
    //                \             /
    //                 context      associated callback object
    private HashMap<Long, Object> mContextMap = new HashMap<Long, Object>();

    /**
     * Set the number of seconds between runFrame calls.  The new interval is used
     * from the next scheduled runFrame call on.
     *
     * See <i>initialize</i>
     *
     * @param interval   The interval between runFrame calls, in seconds.
     *	                 Must be a positive number.
     *
     * @return MSDKStatus::SUCCESS on success
     *         MSDKStatus::INVALID_ARGUMENT if interval is <= 0.0f
     */
    public MSDKStatus setRunFrameInterval(float interval) {
        // Zero and negative values are rejected and leave the current interval unchanged.
        if (interval <= 0.0f) {
            return MSDKStatus.INVALID_ARGUMENT;
        } else {
            // Converts seconds to whole milliseconds and truncates toward zero. For example, 0.25f
            // becomes 250 and 1.5f becomes 1500, while anything below 0.001f becomes 0.
            runFrameInterval = (long)(interval * 1000.0f);
            return MSDKStatus.SUCCESS;
        }
    }

    /**
     * Get the number of seconds between runFrame calls.  This number is in seconds.
     *
     * See <i>initialize</i>
     */
    public float getRunFrameInterval() {
        // Converts the stored milliseconds back to seconds, so the default of 100 reads as 0.1f. A
        // value set as 0.2505f reads back as 0.25f because the setter truncated it.
        return runFrameInterval / 1000.0f;
    }

    // use a handler associated with the main thread to execute the runFrame timer run-loop
    private Handler runFrameHandler = null;

    // internal variable
    // this defines how long to wait between calls to runFrame, in milliseconds.
    // default is 100 milliseconds
    private long runFrameInterval = 100;

    /**
     * The runnable reschedules itself after every native frame, so the loop runs until
     * deinitialize() removes it from the handler. The interval is read on each pass, so a new
     * interval applies from the next post.
     */
    Runnable mRunFrameFunction = new Runnable() {
        public void run() {
            runFrameNative();
            // This requires runFrameHandler to be set before the first run(), which is why
            // initialize() creates the handler before starting the loop.
            runFrameHandler.postDelayed(mRunFrameFunction, runFrameInterval);
        }
    };

    private MSDKWrapper() {
        // Any later construction, for example through reflection, sees a non-null INSTANCE and
        // throws, which keeps a single object owning the native state and the callback map.
        if (INSTANCE != null) {
            throw new IllegalStateException("MSDKWrapper is already instantiated");
        }
    }

    /**
     * Get the singleton instance of MSDKWrapper
     */
    public static MSDKWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Initialize the MSDK.  This function will be call runFrame automatically at the set
     * interval.  Runframe is required for callbacks and lower level networking.
     *
     * @param config    The MSDKDictionary containing various config items for the MSDK
     * @param currentActivity   The activity the MSDK runs in
     *
     * @return MSDKStatus::SUCCESS on success or if already initialized
     *         MSDKStatus::INVALID_ARGUMENT if currentActivity is null
     *         otherwise the status returned by the native initialization
     */
    public MSDKStatus initialize(MSDKDictionary config, Activity currentActivity) {
        // argument check
        if (currentActivity == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }

        // Starts as SUCCESS, so a call made after initialization has already succeeded returns
        // SUCCESS without touching the native layer.
        EnumProxy<MSDKStatus> status = MSDKStatus.getProxy(MSDKStatus.SUCCESS);

        // Once initialized, later calls ignore both the new config and the new activity. Use
        // setCurrentActivity() to change the activity.
        if (!INITIALZIED) {
            if (config != null) {
	            // A null config reaches the native layer as a null JSON string.
	            status = MSDKStatus.getProxy(initializeNative(config.toJSONString()));
            }
            else {
	            status = MSDKStatus.getProxy(initializeNative(null));
            }

            if (status.isEqual(MSDKStatus.SUCCESS)) {
                // The activity is handed to the native layer before the first frame runs. This
                // happens only on success, so a failed initialization leaves mActivity unchanged.
                setCurrentActivity(currentActivity);
                // create the run frame timer
                runFrameHandler = new Handler(currentActivity.getMainLooper());
                // The first frame runs synchronously on the calling thread. Every later frame runs
                // on the activity's main looper through runFrameHandler.
                mRunFrameFunction.run();
                // The flag is set only after native success, so a failed initialization can be
                // retried with the same or different arguments.
                INITIALZIED = true;
            }
        }
        // Returns the native status when initialization was attempted, or SUCCESS when it was
        // skipped.
        return status.getSingle();
    }

    /**
     * Get the MSDKSessionStates for a given social network.
     *
     * @param network  The social network to get session state for.
     *
     * @return Returns EnumSet of MSDKSessionState, or null if network is null.
     */
    public EnumSet<MSDKSessionState> getSessionState(MSDKSocialNetwork network) {
        // A null network yields null, not an empty set, so callers must handle both.
        return (network == null ? null : MSDKSessionState.getProxy(getSessionStateNative(network.getNative())).getAll());
    }

    /**
     * Returns whether there is a valid session for this social network.  Not all
     * social networks must necessarily be logged in before using other APIs.
     *
     * @param network   The MSDKSocialNetwork to check log-in state for
     *
     * @return returns true if logged in, false if not logged in or network is null.
     */
    public boolean isLoggedIn(MSDKSocialNetwork network) {
        return (network == null ? false : isLoggedInNative(network.getNative()));
    }

    /**
     * Returns whether the player has authorized the app for this network.  Not all
     * social networks must necessarily be authorized before using other APIs.
     *
     * @param network  The MSDKSocialNetwork to check authorization state for
     *
     * @return returns true if authorized, false if not authorized or network is null
     */
    public boolean isAuthorized(MSDKSocialNetwork network) {
        return (network == null ? false : isAuthorizedNative(network.getNative()));
    }

    /**
     * Get the session token for the given social network if available.  This function
     * will return null if there is no session token associated with the social network.
     *
     * @param network  The MSDKSocialNetwork to get the session token for
     *
     * @return Returns the session token in string format if available.  Returns null if there is
     *        no session token or if network is null.
     */
    public String getSessionToken(final MSDKSocialNetwork network) {
        return network == null ? null : getSessionTokenNative(network.getNative());
    }

    /**
     * Deinitialize the MSDK.  Call this function to cleanup memory.
     */
    public void deinitialize() {
        // The handler is null if initialize() never succeeded. The native deinitialize is called
        // in every case.
        if (runFrameHandler != null) {
            runFrameHandler.removeCallbacks(mRunFrameFunction);
        }
        deinitializeNative();
        // Clearing the flag lets a later initialize() run the native initialization again and
        // create a fresh handler.
        INITIALZIED = false;
    }

    /**
     * Sets the current activity for the application and passes it to the native layer.
     *
     * @param currentActivity   The activity running in the app that contains the
     *                          current activity.
     */
    public void setCurrentActivity(Activity currentActivity) {
        // The activity is kept on the Java side and also forwarded to the native layer on every
        // call, including calls made after initialization.
        mActivity = currentActivity;
        setCurrentActivityNative(mActivity);
    }

	/***********************
	  * AUTHENTICATION APIS *
	  ***********************/
    /**
     * Opens the session for the given social networks with the following settings.
     * There must be an associated session for any social network you wish to use
     * other social network APIs.
     * 
     * @param snMask    The social networks to aggregate login status
     * @param settings  The const MSDKDictionary containing extra settings for the
     *                  session.
     * @param callback  An interface with the open session callback implemented
     *
     * @return Returns MSDKAggregateStatus whether open session was successful or failed to initiate.
     *          In the case of success, open session will continue asynchronously on all
     *          the social networks, with the callback being called at the end.  Failure is indicated
     *          when the initial open session call fails with one of the following errors:
     *          		    INVALID_ARGUMENT -> Missing arguments or settings dictionary was corrupted
     *				    INTERNAL_ERROR -> Internal MSDK error
     */
    public MSDKAggregateStatus openSession(final EnumSet<MSDKSocialNetwork> snMask, final MSDKDictionary settings, final MSDKResultCallback callback) {
        // A null mask is passed straight into the returned MSDKAggregateStatus.
        if (callback == null || snMask == null || snMask.isEmpty()) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        // first, build the json string from the dictionary
        // (ok if this isn't here, native layer will use null)
        String json = null;
        // An empty dictionary is treated the same as a null one, so json stays null and no
        // settings are sent.
        if (settings != null && !settings.isEmpty()) {
            json = settings.toJSONString();
            if (json == null) {
                // add missing social networks in error status
                Logger.e("OpenSession:: Unable to convert MSDKDictionary to Json.");
                return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
            }
        }
        // Every asynchronous call follows this pattern. It gets a context id from the native
        // layer, registers the callback under it, and then passes the same id to the native call.
        // An id that is already pending is refused with INTERNAL_ERROR instead of replacing the
        // waiting callback.
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            // Registration must happen before the native call, because the dispatch functions look
            // callbacks up by this key and ignore unknown contexts.
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
        	// add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        // now call native
        return nativeStringToMSDKAggregateStatus(ctx, "openSession",
												 snMask,
												 openSessionNative(ctx, MSDKSocialNetwork.maskToInt(snMask), json));
    }

    /**
     * This is the single-network counterpart of openSession. It takes no mask and returns a plain
     * MSDKStatus, read from the native int.
     */
    public MSDKStatus openFacebookSession(final MSDKDictionary settings, final MSDKResultCallback callback) {
        if (callback == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        // first, build the json string from the dictionary
        // (ok if this isn't here, native layer will use null)
        String json = null;
        if (settings != null && !settings.isEmpty()) {
            json = settings.toJSONString();
            if (json == null) {
                Logger.e("openFacebookSession:: Unable to convert MSDKDictionary to Json.");
                return MSDKStatus.INVALID_ARGUMENT;
            }
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        // now call native
        return nativeStatusToMSDKStatus(ctx, "openFacebookSession",
                                        openFacebookSessionNative(ctx, json));
    }

    /**
     * Closes the session for the given social networks.  If done, then any subsequent
     * APIs must wait until session opens again.
     *
     * @param snMask    The social networks to aggregate close session status
     * @param callback  An interface with the close session callback implemented
     *
     * @return Returns MSDKAggregateStatus whether close session was successful or failed to initiate.
     *          In the case of success, close session will continue asynchronously on all
     *          the social networks, with the callback being called at the end.  Failure is indicated
     *          when the initial close session call fails with one of the following errors:
     *                      INVALID_ARGUMENT -> Missing arguments
     *              INTERNAL_ERROR -> Internal MSDK error
     */
    public MSDKAggregateStatus closeSession(EnumSet<MSDKSocialNetwork> snMask, MSDKResultCallback callback) {
        // This has the same argument rules as openSession: callback required, mask non-null and
        // non-empty.
        if (callback == null || snMask == null || snMask.isEmpty()) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
        	// add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        // If every network fails at once, the helper drops the registered callback because no
        // result will be dispatched for it.
        return nativeStringToMSDKAggregateStatus(ctx, "closeSession",
                                                 snMask,
                                                 closeSessionNative(ctx, MSDKSocialNetwork.maskToInt(snMask)));
    }

    /**
     * This is the single-network counterpart of closeSession and uses the int status path.
     */
    public MSDKStatus closeFacebookSession(final MSDKResultCallback callback) {
        if (callback == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        // now call native
        return nativeStatusToMSDKStatus(ctx, "closeFacebookSession",
                                        closeFacebookSessionNative(ctx));
    }


	/*******************
	  * PROFILE APIS    *
	  *******************/
    /**
     * Returns the currently logged in user's profile.  The profile data is returned in the callback.
     *
     * @param snMask      The social networks to aggregate the profile data
     * @param callback    An interface with the callback implemented
     *
     * @return It starts the asynchronous request to fetch the profiles.  Returns INVALID_ARGUMENT
     * if callback is null.
     */
    public MSDKAggregateStatus getCurrentUser(EnumSet<MSDKSocialNetwork> snMask, MSDKResultCallback callback) {
        // Only the callback is checked here. The mask goes to maskToInt exactly as given.
        if (callback == null) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
        	// add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        // A partial failure keeps the callback registered, so the networks that started can still
        // report through it.
        return nativeStringToMSDKAggregateStatus(ctx, "getCurrentUser",
        		                                 snMask,
        		                                 getCurrentUserNative(ctx, MSDKSocialNetwork.maskToInt(snMask)));
    }

    /**
     * Gets a list of strangers up to maxCount number of users.  The users are returned in the callback.
     *
     * @param maxCount   The maximum number of strangers returned in the list
     * @param callback   An interface with the callback implemented
     *
     * @return Returns INVALID_ARGUMENT if callback is null
     */
    public MSDKStatus getStrangers(int maxCount, MSDKResultCallback callback) {
        // maxCount is passed through unchecked.
        if (callback == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        return nativeStatusToMSDKStatus(ctx, "getStrangers",
        		                        getStrangersNative(ctx, maxCount));
    }

    /**
     * Only the callback is checked before the context is registered.
     */
    public MSDKStatus getUsersByIDs(final MSDKSocialNetwork sn, final MSDKArray userIDs, final MSDKResultCallback callback) {
        if (callback == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        // userIDs is serialized once for this log line and again for the native call.
        Logger.i("MSDKWrapper::getUsersByIDs -> userIDs: " + userIDs.toJSONString());
        return nativeStatusToMSDKStatus(ctx, "getUsersByIDs",
        		                        getUsersByIDsNative(ctx, sn.getNative(), userIDs.toJSONString()));
    }

	/***********************
	  * NETWORKING APIS     *
	  ***********************/
    /**
     * Gets the list of friends from the social networks.  The friends are returned in the callback.
     * 
     * @param snMask      The social networks to aggregate friends data
     * @param filter      The filter to apply to friends.  See each social network implementation
     *			          for supported values.
     * @param filterSettings  The additional filter data to support additional filters.  See each 
     *                    social network implementation for details.
     * @param startFrom   The start index of the list of friends
     * @param limitMax    The maximum number of friends to fetch
     * @param callback    An interface with the callback implemented
     *
     * @return It starts the asynchronous request to fetch the friends.  Returns INVALID_ARGUMENT
     * if callback is null or snMask is null or empty.
     */
    public MSDKAggregateStatus getFriends(EnumSet<MSDKSocialNetwork> snMask, EnumSet<MSDKFriendFilter> filter, MSDKDictionary filterSettings, int startFrom, int limitMax, MSDKResultCallback callback) {
        Logger.e("MSDKAggregateStatus :: getFriends");
        Logger.e("MSDKAggregateStatus :: getFriends" + callback);
        if (callback == null || snMask == null || snMask.isEmpty()) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        // first, build the json string from the dictionary
        // (ok if this isn't here, native layer will use null)
        String json = null;

        // Only a non-empty filterSettings is serialized. Otherwise json stays null.
        if (filterSettings != null && !filterSettings.isEmpty()) {
            Logger.e("MSDKAggregateStatus :: getFriends :: filterSettings");
            json = filterSettings.toJSONString();
            if (json == null) {
                // add missing social networks in error status
                Logger.e("getFriends:: Unable to convert MSDKDictionary to Json.");
                return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
            }
            
        }

        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
        	// add missing social networks in error status
            Logger.e("inside iff  MSDKAggregateStatus :: getFriends :: ");
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        // The filter mask is sent as an int alongside the network mask. startFrom and limitMax are
        // passed through unchecked.
        String nativeStr = getFriendsNative(ctx, MSDKSocialNetwork.maskToInt(snMask), MSDKFriendFilter.maskToInt(filter), json, startFrom, limitMax);
        Logger.e("MSDKAggregateStatus :: getFriends :: " + nativeStr);
        return nativeStringToMSDKAggregateStatus(ctx, "getFriends",
        		                                 snMask,
        		                                 nativeStr);
    }

    /**
     * This is the single-network variant of getFriends and returns the native int status.
     */
    public MSDKStatus getFacebookFriends(EnumSet<MSDKFriendFilter> filter, MSDKDictionary filterSettings, int startFrom, int limitMax, MSDKResultCallback callback) {
        if (callback == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        // first, build the json string from the dictionary
        // (ok if this isn't here, native layer will use null)
        String json = null;
        if (filterSettings != null && !filterSettings.isEmpty()) {
            json = filterSettings.toJSONString();
            if (json == null) {
                Logger.e("getFacebookFriends:: Unable to convert MSDKDictionary to Json.");
                return MSDKStatus.INVALID_ARGUMENT;
            }
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        return nativeStatusToMSDKStatus(ctx, "getFacebookFriends",
    		                            getFacebookFriendsNative(ctx, MSDKFriendFilter.maskToInt(filter), json, startFrom, limitMax));

    }

    /**
     * Gets the list of neighbors from the social networks.  The neighbors are returned in the callback.
     *
     * @param snMask      The social networks to aggregate friends data
     * @param filter      The filter to apply to neighbors.
     * @param filterSettings  The additional filter data to support additional filters.  See each 
     *                    social network implementation for details.
     * @param callback    An interface with the callback implemented
     *
     * @return Returns MSDKAggregateStatus whether the request was started for each social network.
     */
    public MSDKAggregateStatus getNeighbors(EnumSet<MSDKSocialNetwork> snMask, EnumSet<MSDKFriendFilter> filter, MSDKDictionary filterSettings, MSDKResultCallback callback) {
        // This has the same argument rules as getFriends, but without paging parameters.
        if (callback == null || snMask == null || snMask.isEmpty()) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        // first, build the json string from the dictionary
        // (ok if this isn't here, native layer will use null)
        String json = null;
        if (filterSettings != null && !filterSettings.isEmpty()) {
            json = filterSettings.toJSONString();
            if (json == null) {
                // add missing social networks in error status
                Logger.e("getFriends:: Unable to convert MSDKDictionary to Json.");
                return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
            }
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        return nativeStringToMSDKAggregateStatus(ctx, "getNeighbors",
                                                 snMask,
                                                 getNeighborsNative(ctx, MSDKSocialNetwork.maskToInt(snMask), MSDKFriendFilter.maskToInt(filter), json));
    }

	/**************************
	  * GRAPH *
	  **************************/
    /**
     * Publishes this activity to the given social networks
     * 
     * @param snMask      The social networks to aggregate publish activity status
     * @param activity    The MSDKActivity to publish
     * @param callback   An interface with the callback implemented
     *
     * @return Returns MSDKAggregateStatus whether publishing was started for each social network.
     */
    public MSDKAggregateStatus publishActivity(EnumSet<MSDKSocialNetwork> snMask, final MSDKActivity activity, final MSDKResultCallback callback) {
        // An activity with no entries is rejected just like a null one. The mask itself is not
        // checked here.
        if (activity == null || activity.size() == 0 || callback == null) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        return nativeStringToMSDKAggregateStatus(ctx, "publishActivity",
                                                 snMask,
                                                 publishActivityNative(ctx, MSDKSocialNetwork.maskToInt(snMask), activity.toJSONString()));
    }

    public MSDKAggregateStatus publishActivityWithDialog(EnumSet<MSDKSocialNetwork> snMask, final MSDKActivity activity, final MSDKResultCallback callback) {
        // This follows the same rules as publishActivity and uses the dialog variant of the native
        // call.
        if (activity == null || activity.size() == 0 || callback == null) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        return nativeStringToMSDKAggregateStatus(ctx, "publishActivity",
                                                 snMask,
                                                 publishActivityWithDialogNative(ctx, MSDKSocialNetwork.maskToInt(snMask), activity.toJSONString()));
    }

	/**************************
	  * LEADERBOARD *
	  **************************/
    /**
     * Sets the leaderboard score for the social networks.
     * 
     * @param snMask      The social networks to aggregate set leaderboard score status
     * @param score       The score to submit to the leaderboard
     * @param callback   An interface with the callback implemented
     *
     * @return Returns MSDKAggregateStatus whether the score submission was started for each social network.
     */
    public MSDKAggregateStatus setLeaderboardScore(EnumSet<MSDKSocialNetwork> snMask, int score, final MSDKResultCallback callback) {
        // Only the callback is checked. The score is passed through as given.
        if (callback == null) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        return nativeStringToMSDKAggregateStatus(ctx, "setLeaderboardScore",
                                                 snMask,
                                                 setLeaderboardScoreNative(ctx, MSDKSocialNetwork.maskToInt(snMask), score));
    }

	/*****************************
	  * MISC *
	  *****************************/
    /**
     * Returns the user's photo if available.
     *
     * @param sn	      The social network to get the user photo for
     * @param size        The requested MSDKUserPhotoThumbnailSize
     * @param user        The user to get the photo for
     * @param callback    An interface with the callback implemented
     *
     * @return It starts the asynchronous request to get the photo.
     */
    public MSDKStatus getUserPhotoThumbnail(final MSDKSocialNetwork sn, final MSDKUserPhotoThumbnailSize size, final MSDKUser user, final GetUserPhotoThumbnailCallback callback) {
        // All four arguments are required. The callback type here is
        // GetUserPhotoThumbnailCallback, which dispatchGetUserPhotoThumbnailComplete casts back to
        // when the result arrives.
        if (callback == null || sn == null || size == null || user == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        return nativeStatusToMSDKStatus(ctx, "getUserPhotoThumbnail",
                                        getUserPhotoThumbnailNative(ctx, sn.getNative(), size.getNative(), user.toJSONString()));
    }

    /**
     * Returns the player's name (aka player handle).
     *
     * @return Returns the player handle
     */
    public String getPlayerHandle() {
        // This is synchronous: no context or callback is involved.
        return getPlayerHandleNative();
    }

    /**
     * Changes the player's handle.
     *
     * @param newHandle   The new player handle
     * @param callback    An interface with the callback implemented
     *
     * @return INVALID_ARGUMENT if callback or newHandle is null, INTERNAL_ERROR if a
     *         request with the same context is already pending, otherwise the status
     *         returned by the native call.
     */
    public MSDKStatus changePlayerHandle(final String newHandle, final MSDKStatusCallback callback) {
        // An empty handle is not rejected here; only null is.
        if (callback == null || newHandle == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        return nativeStatusToMSDKStatus(ctx, "changePlayerHandle",
                                        changePlayerHandleNative(ctx, newHandle));
    }

	/**************************
	  * REQUESTS AND GIFTING *
	  **************************/
    public MSDKStatus replyRequests(final MSDKReplyType type, final MSDKArray requestIDs, final MSDKDictionaryCallback callback) {
        // A null requestIDs is allowed. The callback is still registered, and the native call
        // receives a null string.
        if (callback == null || type == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }
        // Serialization happens after registration. If the native call fails, the helper removes
        // the entry again.
        String requestIDsString = null;
        if (requestIDs != null) {
            requestIDsString = requestIDs.toJSONString();
        }

        return nativeStatusToMSDKStatus(ctx, "replyRequests",
                                        replyRequestsNative(ctx, type.getNative(), requestIDsString));
    }

    /**
     * The mask is not checked here, only the callback and the request.
     */
    public MSDKAggregateStatus sendRequest(EnumSet<MSDKSocialNetwork> snMask, final MSDKRequest request, final MSDKResultCallback callback) {
        if (callback == null || request == null) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        // The request is serialized once for this log line and again for the native call.
        Log.i("MSDKWrapper::sendRequest", "request is: " + request.toJSONString());
        return nativeStringToMSDKAggregateStatus(ctx, "sendRequest",
                                                 snMask,
                                                 sendRequestNative(ctx, MSDKSocialNetwork.maskToInt(snMask), request.toJSONString()));
    }

    /**
     * startFrom and limitMax are passed through unchecked.
     */
    public MSDKStatus getRequests(int startFrom, int limitMax, GetRequestsCallback callback) {
        if (callback == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        return nativeStatusToMSDKStatus(ctx, "getRequests",
                                        getRequestsNative(ctx, startFrom, limitMax));
    }

    /**
     * This follows the same rules as getRequests, plus a required request type sent as its native
     * int.
     */
    public MSDKStatus getRequestsByType(final MSDKRequestType type, int startFrom, int limitMax, GetRequestsCallback callback) {
        if (callback == null || type == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        return nativeStatusToMSDKStatus(ctx, "getRequestsByType",
        		                        getRequestsWithTypeNative(ctx, type.getNative(), startFrom, limitMax));
    }

	/**************************
	  * ACHIEVEMENTS *
	  **************************/
    public MSDKAggregateStatus unlockAchievement(final String achievementId, EnumSet<MSDKSocialNetwork> snMask, MSDKResultCallback callback) {
        // An empty achievement id is rejected just like a null one.
        if (callback == null || achievementId == null || achievementId.length() == 0) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        return nativeStringToMSDKAggregateStatus(ctx, "unlockAchievement",
        		                                 snMask,
        		                                 unlockAchievementNative(ctx, MSDKSocialNetwork.maskToInt(snMask), achievementId));
    }

    /**
     * Only the callback is checked. The mask goes to maskToInt as given.
     */
    public MSDKAggregateStatus viewAchievements(EnumSet<MSDKSocialNetwork> snMask, MSDKResultCallback callback) {
        if (callback == null) {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INVALID_ARGUMENT);
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            // add missing social networks in error status
            return new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        return nativeStringToMSDKAggregateStatus(ctx, "viewAchievements",
                                                 snMask,
        		                                 viewAchievementsNative(ctx, MSDKSocialNetwork.maskToInt(snMask)));

    }

	/**************************
	  * ID MANAGEMENT *
	  **************************/
    public MSDKStatus setIDMappingConflictResolution(MSDKIDMappingConflictResolution description, MSDKStatusCallback callback) {
        // The resolution is sent to the native layer as its int value.
        if (callback == null || description == null) {
            return MSDKStatus.INVALID_ARGUMENT;
        }
        long ctx = getContextNative();
        if (!mContextMap.containsKey(ctx)) {
            mContextMap.put(Long.valueOf(ctx), callback);
        }
        else {
            return MSDKStatus.INTERNAL_ERROR;
        }

        return nativeStatusToMSDKStatus(ctx, "setIDMappingConflictResolution",
                                        setIDMappingConflictResolutionNative(ctx, description.getNative()));
    }

	/*****************************
	  * INTERNAL CALLBACK APIS *
	  ****************************/
    private MSDKAggregateStatus nativeStringToMSDKAggregateStatus(Long ctx, String functionName, EnumSet<MSDKSocialNetwork> snMask, String statusString) {
        // Native calls that fan out to several networks return their per-network statuses as a
        // JSON string, which is parsed here.
        MSDKAggregateStatus aggregateStatus = new MSDKAggregateStatus();

        // The parse result only decides whether the native JSON could be read. The per-network
        // outcomes stay inside aggregateStatus.
        MSDKStatus jsonConvertStatus = aggregateStatus.fromJSONString(statusString);

        if (jsonConvertStatus == MSDKStatus.SUCCESS) {
            // The callback entry is removed only when the parsed status shows every network
            // failed. Any network that started keeps the callback registered.
            if (aggregateStatus.allFail()) {
                Logger.d(functionName + ":: found errors in all social networks, removing callback");
                mContextMap.remove(ctx);
            }
        }
        else {
            Logger.e(functionName + ":: Unable to convert json string to MSDKAggregateStatus. Json: " + statusString);
            // If the JSON cannot be read, every network in the caller's mask is reported as
            // INTERNAL_ERROR.
            aggregateStatus = new MSDKAggregateStatus(snMask, MSDKStatus.INTERNAL_ERROR);
        }

        return aggregateStatus;
    }

    /**
     * This handles native calls that return a single int status.
     */
    private MSDKStatus nativeStatusToMSDKStatus(Long ctx, String functionName, int nativeInt) {
        final MSDKStatus s = MSDKStatus.getProxy(nativeInt).getSingle();

        // Any status other than SUCCESS frees the context, because no dispatch will follow for a
        // request that never started.
        if (s != MSDKStatus.SUCCESS) {
            Logger.d(functionName + ":: found errors from core API call, removing callback. status is: " + s);
            mContextMap.remove(ctx);
        }

        return s;
    }

    //////////////////////////////////////////////////////////////////////////
    // DISPATCH FUNCTIONS
    // These are functions that are called from native to dispatch
    // callbacks to the user.  The user will get access to MSDK
    // object types here.
    //////////////////////////////////////////////////////////////////////////

    private void dispatchMSDKResult(long context, String resultJsonString) {
        // Called from the native layer with the context id given at request time.
        final Object obj = mContextMap.get(Long.valueOf(context));
        if (obj != null) {
            // each callback is used once, so remove it immediately
            mContextMap.remove(Long.valueOf(context));

            // The cast assumes the callback registered under this context is an
            // MSDKResultCallback. The map stores plain Objects, so a different type throws
            // ClassCastException here, after the entry has already been removed.
            MSDKResultCallback callback = (MSDKResultCallback)(obj);
            MSDKResult result = new MSDKResult();
            // A parse failure is only logged. The callback still receives the result object as
            // fromJSONString left it.
            MSDKStatus jsonStatus = result.fromJSONString(resultJsonString);
            if (jsonStatus != MSDKStatus.SUCCESS) {
                Logger.e("MSDKWrapper::dispatchMSDKResult: Unable to convert json to MSDKResult. Json: " + resultJsonString);
            }
            callback.onComplete(result);
        }
        else {
            Logger.e("MSDKWrapper::dispatchMSDKResult: received callback with unknown context:" + context + ", ignoring");
        }
    }

    private void dispatchGetUserPhotoThumbnailComplete(long context, int status, byte[] photoData) {
        final Object obj = mContextMap.get(Long.valueOf(context));
        if (obj != null) {
            // each callback is used once, so remove it immediately
            mContextMap.remove(Long.valueOf(context));

            // The entry was registered by getUserPhotoThumbnail, the only caller that stores this
            // callback type.
            GetUserPhotoThumbnailCallback callback = (GetUserPhotoThumbnailCallback)(obj);
            PhotoDataWrapper pdw = new PhotoDataWrapper();
            // The native byte array is handed to the callback in the wrapper without any check on
            // its contents.
            pdw.imageData = photoData;
            // The native int is mapped to a single MSDKStatus and passed along with the photo
            // data.
            callback.onComplete(MSDKStatus.getProxy(status).getSingle(), pdw);
        }
        else {
            Logger.e("MSDKWrapper::dispatchGetUserPhotoThumbnailComplete: received callback with unknown context:" + context + ", ignoring");
        }
    }

    private void dispatchMSDKStatus(long context, int status) {
        final Object obj = mContextMap.get(Long.valueOf(context));
        if (obj != null) {
            // each callback is used once, so remove it immediately
            mContextMap.remove(Long.valueOf(context));

            // The entry was registered by changePlayerHandle or setIDMappingConflictResolution,
            // the callers that store this callback type.
            MSDKStatusCallback callback = (MSDKStatusCallback)(obj);
            callback.onComplete(MSDKStatus.getProxy(status).getSingle());
        }
        else {
            Logger.e("MSDKWrapper::dispatchMSDKStatus: received callback with unknown context:" + context + ", ignoring");
        }
    }

    private void dispatchGetRequestsComplete(long context, int status, String requestTypesJsonString, String requestsJsonString) {
        final Object obj = mContextMap.get(Long.valueOf(context));
        if (obj != null) {
            // each callback is used once, so remove it immediately
            mContextMap.remove(Long.valueOf(context));

            // The entry was registered by getRequests or getRequestsByType.
            GetRequestsCallback callback = (GetRequestsCallback)(obj);
            // If this native status is not SUCCESS, the callback receives that status with a null
            // dictionary and an empty type array.
            MSDKStatus s = MSDKStatus.getProxy(status).getSingle();
            // d stays null when the requests string is null or cannot be parsed.
            MSDKDictionary d = null;
            ArrayList<MSDKRequestType> requestTypes = new ArrayList<MSDKRequestType>();
            if (s == MSDKStatus.SUCCESS) {
                if (requestsJsonString != null) {
                    d = new MSDKDictionary();
                    // a parse failure is reported through the dispatched status
                    s = d.fromJSONString(requestsJsonString);
                    if (s != MSDKStatus.SUCCESS) {
                        d = null;
                    }
                }

                // Request types are parsed only when the requests step succeeded or was skipped
                // because its string was null.
                if (requestTypesJsonString != null && s == MSDKStatus.SUCCESS) {
                    MSDKArray arr = new MSDKArray();
                    // If this parse fails, the callback receives that error status while d keeps
                    // the already parsed requests.
                    s = arr.fromJSONString(requestTypesJsonString);
                    if (s == MSDKStatus.SUCCESS) {
                        for (int i = 0; i < arr.size(); i++) {
                            // Entries for which getIntegerAt yields the default -1 are skipped. A
                            // stored value of -1 is therefore dropped as well. For example, [1,
                            // -1, 3] yields two types.
                            int requestTypeInt = arr.getIntegerAt(i, -1);
                            if (requestTypeInt != -1) {
                                MSDKRequestType requestType = MSDKRequestType.getProxy(requestTypeInt).getSingle();
                                requestTypes.add(requestType);
                            }
                        }
                    }
                }
            }

            RequestTypesWrapper rtw = new RequestTypesWrapper();
            // The wrapper always holds an array, never null. The array is empty when no types were
            // parsed.
            rtw.requestTypes = requestTypes.toArray(new MSDKRequestType[requestTypes.size()]);
            callback.onComplete(s, rtw, d);
        }
        else {
            Logger.e("MSDKWrapper::dispatchGetRequestsComplete: received callback with unknown context:" + context + ", ignoring");
        }
    }

    private void dispatchMSDKDictionaryComplete(long context, int status, String dictionaryJsonString) {
        final Object obj = mContextMap.get(Long.valueOf(context));
        if (obj != null) {
            // each callback is used once, so remove it immediately
            mContextMap.remove(Long.valueOf(context));

            // The entry was registered by replyRequests, the only caller that stores this callback
            // type.
            MSDKDictionaryCallback callback = (MSDKDictionaryCallback)(obj);
            MSDKStatus s = MSDKStatus.getProxy(status).getSingle();
            MSDKDictionary d = null;
            if (dictionaryJsonString != null) {
                d = new MSDKDictionary();
                // d is passed on even when its parse fails. The parse error replaces the status
                // only when the native status was SUCCESS, so a native error always wins.
                MSDKStatus tmp = d.fromJSONString(dictionaryJsonString);

                // only change status if it returns SUCCESS already
                if (s == MSDKStatus.SUCCESS && tmp != MSDKStatus.SUCCESS) {
                    s = tmp;
                }
            }
            callback.onComplete(s, d);
        }
        else {
            Logger.e("MSDKWrapper::dispatchMSDKDictionaryComplete: received callback with unknown context:" + context + ", ignoring");
        }

    }

    ////////////////////////////////////////////
    // CALLBACK WRAPPER CLASSES
    ////////////////////////////////////////////

    public class RequestTypesWrapper {
        /**
         * This is filled only by dispatchGetRequestsComplete. It is an inner class, so each
         * instance is bound to the wrapper.
         */
        public MSDKRequestType[] requestTypes;
    }

    /**
     * imageData is the native byte array exactly as received by the dispatch function.
     */
    public class PhotoDataWrapper {
        public byte[] imageData;
    }

    ////////////////////////////////////////////
    // CALLBACK INTERFACES
    ////////////////////////////////////////////

    public interface MSDKResultCallback {
        void onComplete(MSDKResult result);
    }

    public interface GetUserPhotoThumbnailCallback {
        void onComplete(MSDKStatus status, PhotoDataWrapper photoData);
    }
    public interface MSDKStatusCallback {
        void onComplete(MSDKStatus status);
    }
    public interface MSDKDictionaryCallback {
        void onComplete(MSDKStatus status, MSDKDictionary dictionary);
    }
    public interface GetRequestsCallback {
        void onComplete(MSDKStatus status, RequestTypesWrapper requestTypes, MSDKDictionary requests);
    }

	//////////////////////////////////////////////
	// NATIVE FUNCTIONS 
	//////////////////////////////////////////////

    private native long getContextNative();
    
    /**
     * Returns a native status int, which initialize() maps through MSDKStatus.getProxy.
     */
    private native int initializeNative(String configJsonString);
    private native void deinitializeNative();
    private native void setCurrentActivityNative(Activity activity);

    /**
     * Natives that return a String produce the JSON read by nativeStringToMSDKAggregateStatus.
     * Those that return an int produce a status read by nativeStatusToMSDKStatus.
     */
    private native String openSessionNative(long context, int snMask, String settingsJsonString);
    private native int openFacebookSessionNative(long context, String settingsJsonString);

    private native String closeSessionNative(long context, int snMask);
    private native int closeFacebookSessionNative(long context);

    private native String getCurrentUserNative(long context, int snMask);

    /**
     * Returns a mask of session states, which getSessionState expands with getProxy(...).getAll().
     */
    private native int getSessionStateNative(int snMask);
    private native boolean isLoggedInNative(int snMask);
    private native boolean isAuthorizedNative(int snMask);
    private native String getSessionTokenNative(int snMask);

    private native String getFriendsNative(long context, int snMask, int filterMask, String filterSettingsJsonString, int startFrom, int limitMax);
    private native int getFacebookFriendsNative(long context, int filterMask, String filterSettingsJsonString, int startFrom, int limitMax);

    private native String getNeighborsNative(long context, int snMask, int filterMask, String filterSettingsJsonString);

    private native int getStrangersNative(long context, int maxCount);
    private native int getUsersByIDsNative(long context, int snMask, String userIDsJsonString);

    private native String publishActivityNative(long context, int snMask, String activity);
    private native String publishActivityWithDialogNative(long context, int snMask, String activity);
    
    private native String unlockAchievementNative(long context, int snMask, String achievementID);
    private native String viewAchievementsNative(long context, int snMask);
    
    private native String setLeaderboardScoreNative(long context, int snMask, int score);

    private native int getUserPhotoThumbnailNative(long context, int snMask, int size, String userJsonString);

    /**
     * This returns the handle directly and does not use a context.
     */
    private native String getPlayerHandleNative();
    private native int changePlayerHandleNative(long context, String newHandle);
    
    private native int replyRequestsNative(long context, int replyType, String requestIDsString);
    private native String sendRequestNative(long context, int snMask, String requestJsonString);
    private native int getRequestsNative(long context, int startFrom, int limitMax);
    private native int getRequestsWithTypeNative(long context, int requestType, int startFrom, int limitMax);
    
    /**
     * Called once for each pass of mRunFrameFunction: first on the thread that calls initialize(),
     * then on the main looper.
     */
    private native void runFrameNative();
    
    private native int setIDMappingConflictResolutionNative(long context, int resolution);

};
