// Stands in for the logic of the MSDK native core, libMSDKWrapper (the maker's, served nowhere). MSDKWrapper.c beside
// it is the library: thin JNI entry points that bind every native method of MSDKWrapper, FacebookManager and
// GooglePlusManager to the static methods of the same name here, except the managers' completion natives, which go to
// completed(); completed calls are delivered through MSDKWrapper's dispatch methods.
// The maker's game server is not rebuilt: players, handle, requests and ID mapping come from this core's memory,
// filled by the calls, and from the players file named by -Dmsdk.players (players.json beside this file).
package com.alretix.msdk.nativecore;

import android.app.Activity;
import android.os.Bundle;

import com.alretix.msdk.MSDKSessionState;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.internal.GooglePlayActivity;
import com.alretix.msdk.internal.GooglePlusManager;
import com.alretix.msdk.internal.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MSDKCore {
    private static final int SUCCESS = MSDKStatus.SUCCESS.getNative();
    private static final int INVALID_ARGUMENT = MSDKStatus.INVALID_ARGUMENT.getNative();

    /**
     * A social network as the core calls it. route() gives each network's: FACEBOOK goes to FacebookManager,
     * GOOGLE_PLAY to GooglePlusManager; a call a network doesn't have answers OPERATION_NOT_SUPPORTED.
     */
    public interface Network {
        /**
         * Starts function (openSession, closeSession, getCurrentUser, getFriends, getUsersByIDs, publishActivity,
         * publishActivityWithDialog, setLeaderboardScore, sendRequest, unlockAchievement or viewAchievements) with
         * params, all String values: the call's settings, activity or request JSON fields, or "filter", "offset" and
         * "limit" (getFriends), "ids" (comma-separated, getUsersByIDs), "score", "achievementId". A started call
         * reports later through its manager's completion natives (FacebookManager's *CompleteNative methods,
         * GooglePlusManager's googlePlayActivityResultNative), which MSDKWrapper.c binds to completed();
         * pointer is the network's native value.
         *
         * @return the native MSDKStatus of the start
         */
        default int start(String function, long context, long pointer, Bundle params) {
            return MSDKStatus.OPERATION_NOT_SUPPORTED.getNative();
        }

        default int getSessionState() {
            return MSDKSessionState.NOT_LOGGED_IN.getNative() | MSDKSessionState.APP_NOT_AUTHORIZED.getNative();
        }

        default String getSessionToken() {
            return null;
        }

        default void setCurrentActivity(Activity activity) {
        }
    }

    private static final Network NOT_SUPPORTED = new Network() { };

    /** Google Play: getCurrentUser answers the signed-in person; the other calls are actions of GooglePlayActivity. */
    private static final Network GOOGLE_PLAY = new Network() {
        private final Map<String, GooglePlayActivity.Action> mActions = Map.of(
                "openSession", GooglePlayActivity.Action.LOGIN,
                "closeSession", GooglePlayActivity.Action.LOGOUT,
                "getFriends", GooglePlayActivity.Action.GET_FRIENDS,
                "publishActivityWithDialog", GooglePlayActivity.Action.PUBLISH_ACTIVITY_WITH_DIALOG,
                "unlockAchievement", GooglePlayActivity.Action.UNLOCK_ACHIEVEMENT,
                "viewAchievements", GooglePlayActivity.Action.VIEW_ACHIEVEMENTS);

        @Override
        public int start(String function, long context, long pointer, Bundle params) {
            GooglePlusManager manager = GooglePlusManager.getInstance();
            if (function.equals("getCurrentUser")) {
                return manager.getCurrentUser(context, pointer);
            }
            GooglePlayActivity.Action action = mActions.get(function);
            return action == null ? Network.super.start(function, context, pointer, params)
                    : manager.startGooglePlayActivity(action, context, pointer, params);
        }

        @Override
        public int getSessionState() {
            return GooglePlusManager.getInstance().getSessionState();
        }

        @Override
        public void setCurrentActivity(Activity activity) {
            GooglePlusManager.getInstance().setCurrentActivity(activity);
        }
    };

    static Network route(MSDKSocialNetwork network) {
        switch (network) {
            case FACEBOOK:
                return FacebookNetwork.INSTANCE;
            case GOOGLE_PLAY:
                return GOOGLE_PLAY;
            default:
                return NOT_SUPPORTED;
        }
    }

    /** A started call; runFrame hands MSDKWrapper.c its fields for the dispatch method of its kind. */
    static final class Call {
        static final int RESULT = 0, STATUS = 1, PHOTO = 2, REQUESTS = 3, DICTIONARY = 4; // the order of DISPATCH in MSDKWrapper.c

        final int kind;
        final long context;
        final String function;
        int status = SUCCESS;
        String json;
        String json2;
        byte[] photo;
        int waiting;
        boolean started;
        final JSONObject result = new JSONObject();

        Call(int kind, long context, String function) {
            this.kind = kind;
            this.context = context;
            this.function = function;
        }
    }

    private static long sLastContext;
    private static volatile Activity sActivity;
    private static final Map<Long, Call> sPending = new HashMap<Long, Call>();
    private static final List<Call> sReady = new ArrayList<Call>();
    // the game server's memory
    private static String sPlayerHandle;
    private static int sIDMappingConflictResolution;
    private static int sLastRequest;
    private static final Map<String, JSONObject> sRequests = new LinkedHashMap<String, JSONObject>();

    private MSDKCore() {
    }

    static synchronized long getContextNative() {
        return ++sLastContext;
    }

    static int initializeNative(String configJsonString) {
        try {
            if (configJsonString != null) {
                new JSONObject(configJsonString);
            }
            return SUCCESS;
        } catch (JSONException e) {
            return INVALID_ARGUMENT;
        }
    }

    static synchronized void deinitializeNative() {
        sPending.clear();
        sReady.clear();
        sActivity = null;
    }

    static void setCurrentActivityNative(Activity activity) {
        sActivity = activity;
        for (MSDKSocialNetwork network : MSDKSocialNetwork.values()) {
            route(network).setCurrentActivity(activity);
        }
    }

    static Activity getCurrentActivityNative() {
        return sActivity;
    }

    static int getSessionStateNative(int snMask) {
        int state = 0;
        for (MSDKSocialNetwork network : networks(snMask)) {
            state |= route(network).getSessionState();
        }
        return state;
    }

    static boolean isLoggedInNative(int snMask) {
        return (getSessionStateNative(snMask) & MSDKSessionState.LOGGED_IN_LOCAL_CACHED.getNative()) != 0;
    }

    static boolean isAuthorizedNative(int snMask) {
        return (getSessionStateNative(snMask) & MSDKSessionState.APP_AUTHORIZED.getNative()) != 0;
    }

    static String getSessionTokenNative(int snMask) {
        List<MSDKSocialNetwork> networks = networks(snMask);
        return networks.isEmpty() ? null : route(networks.get(0)).getSessionToken();
    }

    // ---- calls routed to the networks: aggregate status as JSON, or one network's native status

    static String openSessionNative(long context, int snMask, String settingsJsonString) throws JSONException {
        return start("openSession", context, snMask, bundle(settingsJsonString)).toString();
    }

    static int openFacebookSessionNative(long context, String settingsJsonString) throws JSONException {
        return startOne("openSession", context, MSDKSocialNetwork.FACEBOOK, bundle(settingsJsonString));
    }

    static String closeSessionNative(long context, int snMask) throws JSONException {
        return start("closeSession", context, snMask, new Bundle()).toString();
    }

    static int closeFacebookSessionNative(long context) throws JSONException {
        return startOne("closeSession", context, MSDKSocialNetwork.FACEBOOK, new Bundle());
    }

    static String getCurrentUserNative(long context, int snMask) throws JSONException {
        return start("getCurrentUser", context, snMask, new Bundle()).toString();
    }

    static String getFriendsNative(long context, int snMask, int filterMask, String filterSettingsJsonString, int startFrom, int limitMax) throws JSONException {
        return start("getFriends", context, snMask, friendsBundle(filterMask, filterSettingsJsonString, startFrom, limitMax)).toString();
    }

    static int getFacebookFriendsNative(long context, int filterMask, String filterSettingsJsonString, int startFrom, int limitMax) throws JSONException {
        return startOne("getFriends", context, MSDKSocialNetwork.FACEBOOK, friendsBundle(filterMask, filterSettingsJsonString, startFrom, limitMax));
    }

    static int getUsersByIDsNative(long context, int sn, String userIDsJsonString) throws JSONException {
        JSONArray ids = new JSONArray(userIDsJsonString);
        Bundle params = new Bundle();
        params.putString("ids", ids.join(",").replace("\"", ""));
        return startOne("getUsersByIDs", context, networks(sn).get(0), params);
    }

    static String publishActivityNative(long context, int snMask, String activity) throws JSONException {
        return start("publishActivity", context, snMask, bundle(activity)).toString();
    }

    static String publishActivityWithDialogNative(long context, int snMask, String activity) throws JSONException {
        return start("publishActivityWithDialog", context, snMask, bundle(activity)).toString();
    }

    static String unlockAchievementNative(long context, int snMask, String achievementID) throws JSONException {
        Bundle params = new Bundle();
        params.putString("achievementId", achievementID);
        return start("unlockAchievement", context, snMask, params).toString();
    }

    static String viewAchievementsNative(long context, int snMask) throws JSONException {
        return start("viewAchievements", context, snMask, new Bundle()).toString();
    }

    static String setLeaderboardScoreNative(long context, int snMask, int score) throws JSONException {
        Bundle params = new Bundle();
        params.putString("score", String.valueOf(score));
        return start("setLeaderboardScore", context, snMask, params).toString();
    }

    static String sendRequestNative(long context, int snMask, String requestJsonString) throws JSONException {
        return start("sendRequest", context, snMask, bundle(requestJsonString)).toString();
    }

    /** A network reports a started call; pointer is that network's native value. */
    static synchronized void completed(long context, long pointer, int status, String data) throws JSONException {
        Call call = sPending.get(context);
        List<MSDKSocialNetwork> networks = networks((int) pointer);
        if (call == null || networks.isEmpty() || (call.waiting & pointer) == 0) {
            Logger.e("MSDKCore::completed: no call " + context + " waits for network " + pointer);
            return;
        }
        if (call.function.equals("sendRequest") && status == SUCCESS && data != null) {
            JSONObject request = new JSONObject(data);
            sRequests.put("r" + (++sLastRequest), request.put("network", networks.get(0).name()));
        }
        call.started = true; // it may complete before its start returns
        answer(call, networks.get(0), status, data);
    }

    static void completed(long context, long pointer, int status) throws JSONException {
        completed(context, pointer, status, null);
    }

    /** A network reports a call that answers data, or "" when it failed. */
    static void completed(long context, long pointer, String data) throws JSONException {
        completed(context, pointer, data == null || data.isEmpty() ? MSDKStatus.GENERIC_ERROR.getNative() : SUCCESS, data);
    }

    private static synchronized JSONObject start(String function, long context, int snMask, Bundle params) throws JSONException {
        Call call = new Call(Call.RESULT, context, function);
        JSONObject statuses = new JSONObject();
        List<MSDKSocialNetwork> networks = networks(snMask);
        for (MSDKSocialNetwork network : networks) {
            call.waiting |= network.getNative();
        }
        sPending.put(context, call);
        for (MSDKSocialNetwork network : networks) {
            int status = route(network).start(function, context, network.getNative(), params);
            statuses.put(network.name(), name(status));
            if (status == SUCCESS) {
                call.started = true;
            } else if ((call.waiting & network.getNative()) != 0) {
                answer(call, network, status, null);
            }
        }
        if (!call.started) {
            sPending.remove(context);
        }
        return statuses;
    }

    private static int startOne(String function, long context, MSDKSocialNetwork network, Bundle params) throws JSONException {
        return MSDKStatus.valueOf(start(function, context, network.getNative(), params).getString(network.name())).getNative();
    }

    private static void answer(Call call, MSDKSocialNetwork network, int status, String data) throws JSONException {
        JSONObject entry = new JSONObject().put("status", name(status));
        if (data != null && !data.isEmpty()) {
            entry.put("data", new JSONTokener(data).nextValue());
        }
        call.result.put(network.name(), entry);
        call.waiting &= ~network.getNative();
        if (call.waiting == 0 && call.started) {
            sPending.remove(call.context);
            call.json = call.result.toString();
            sReady.add(call);
        }
    }

    // ---- calls the game server answers

    static synchronized String getNeighborsNative(long context, int snMask, int filterMask, String filterSettingsJsonString) throws JSONException {
        Call call = new Call(Call.RESULT, context, "getNeighbors");
        JSONObject statuses = new JSONObject();
        JSONArray players = players();
        for (MSDKSocialNetwork network : networks(snMask)) {
            JSONArray neighbors = new JSONArray();
            for (int i = 0; i < players.length(); i++) {
                JSONObject player = players.getJSONObject(i);
                JSONObject ids = player.optJSONObject("networks");
                if (player.optBoolean("neighbor") && ids != null && ids.has(network.name())) {
                    neighbors.put(player);
                }
            }
            call.result.put(network.name(), new JSONObject().put("status", name(SUCCESS)).put("data", neighbors));
            statuses.put(network.name(), name(SUCCESS));
        }
        if (statuses.length() > 0) {
            call.json = call.result.toString();
            sReady.add(call);
        }
        return statuses.toString();
    }

    static synchronized int getStrangersNative(long context, int maxCount) throws JSONException {
        if (maxCount <= 0) {
            return INVALID_ARGUMENT;
        }
        JSONArray strangers = new JSONArray();
        JSONArray players = players();
        for (int i = 0; i < players.length() && strangers.length() < maxCount; i++) {
            if (!players.getJSONObject(i).optBoolean("neighbor")) {
                strangers.put(players.getJSONObject(i));
            }
        }
        Call call = new Call(Call.RESULT, context, "getStrangers");
        call.json = new JSONObject().put("users", strangers).toString();
        sReady.add(call);
        return SUCCESS;
    }

    static synchronized String getPlayerHandleNative() {
        return sPlayerHandle;
    }

    static synchronized int changePlayerHandleNative(long context, String newHandle) {
        if (newHandle.trim().isEmpty()) {
            return INVALID_ARGUMENT;
        }
        sPlayerHandle = newHandle;
        sReady.add(new Call(Call.STATUS, context, "changePlayerHandle"));
        return SUCCESS;
    }

    static synchronized int setIDMappingConflictResolutionNative(long context, int resolution) {
        sIDMappingConflictResolution = resolution;
        sReady.add(new Call(Call.STATUS, context, "setIDMappingConflictResolution"));
        return SUCCESS;
    }

    static int getRequestsNative(long context, int startFrom, int limitMax) throws JSONException {
        return getRequestsWithTypeNative(context, -1, startFrom, limitMax);
    }

    /** Lists the requests sent and not yet replied, of requestType (-1: any), from startFrom, at most limitMax. */
    static synchronized int getRequestsWithTypeNative(long context, int requestType, int startFrom, int limitMax) throws JSONException {
        if (startFrom < 0 || limitMax <= 0) {
            return INVALID_ARGUMENT;
        }
        JSONObject requests = new JSONObject();
        Set<Integer> types = new LinkedHashSet<Integer>();
        int index = 0;
        for (Map.Entry<String, JSONObject> entry : sRequests.entrySet()) {
            int type = entry.getValue().optInt("type", 0);
            if ((requestType == -1 || type == requestType) && index++ >= startFrom && requests.length() < limitMax) {
                requests.put(entry.getKey(), entry.getValue());
                types.add(type);
            }
        }
        Call call = new Call(Call.REQUESTS, context, "getRequests");
        call.json = new JSONArray(types).toString();
        call.json2 = requests.toString();
        sReady.add(call);
        return SUCCESS;
    }

    /** Replies to the requests whose ids are given: they are listed no more, and the callback gets each, keyed by id. */
    static synchronized int replyRequestsNative(long context, int replyType, String requestIDsString) throws JSONException {
        if (requestIDsString == null) {
            return INVALID_ARGUMENT;
        }
        JSONArray ids = new JSONArray(requestIDsString);
        JSONObject replied = new JSONObject();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject request = sRequests.remove(ids.getString(i));
            if (request != null) {
                replied.put(ids.getString(i), request.put("reply", replyType));
            }
        }
        Call call = new Call(Call.DICTIONARY, context, "replyRequests");
        call.json = replied.toString();
        sReady.add(call);
        return SUCCESS;
    }

    /** Reads the picture at the user's "picture" URL (file, or http) on the next runFrame. */
    static synchronized int getUserPhotoThumbnailNative(long context, int sn, int size, String userJsonString) throws JSONException {
        String picture = new JSONObject(userJsonString).optString("picture");
        if (picture.isEmpty()) {
            return INVALID_ARGUMENT;
        }
        Call call = new Call(Call.PHOTO, context, "getUserPhotoThumbnail");
        call.json = picture;
        sReady.add(call);
        return SUCCESS;
    }

    /** The calls completed since the last frame, each handed out once. */
    static Call[] runFrame() {
        Call[] calls;
        synchronized (MSDKCore.class) {
            calls = sReady.toArray(new Call[0]);
            sReady.clear();
        }
        for (Call call : calls) {
            if (call.kind == Call.PHOTO) {
                try (InputStream in = new URL(call.json).openStream()) {
                    call.photo = in.readAllBytes();
                } catch (Exception e) {
                    Logger.e("MSDKCore::getUserPhotoThumbnail: " + e);
                    call.status = MSDKStatus.NETWORK_ERROR.getNative();
                }
            }
        }
        return calls;
    }

    // ---- helpers

    private static List<MSDKSocialNetwork> networks(int snMask) {
        List<MSDKSocialNetwork> networks = new ArrayList<MSDKSocialNetwork>();
        for (MSDKSocialNetwork network : MSDKSocialNetwork.values()) {
            if ((snMask & network.getNative()) != 0) {
                networks.add(network);
            }
        }
        return networks;
    }

    private static String name(int status) {
        return MSDKStatus.getProxy(status).getSingle().name();
    }

    private static Bundle bundle(String json) throws JSONException {
        Bundle params = new Bundle();
        if (json != null) {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.putString(key, object.getString(key));
            }
        }
        return params;
    }

    private static Bundle friendsBundle(int filterMask, String filterSettingsJsonString, int startFrom, int limitMax) throws JSONException {
        Bundle params = bundle(filterSettingsJsonString);
        params.putString("filter", String.valueOf(filterMask));
        params.putString("offset", String.valueOf(startFrom));
        params.putString("limit", String.valueOf(limitMax));
        return params;
    }

    private static JSONArray players() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("msdk.players", "players.json"))), "UTF-8")).getJSONArray("players");
        } catch (Exception e) {
            Logger.e("MSDKCore: no players file (-Dmsdk.players): " + e);
            return new JSONArray();
        }
    }
}
