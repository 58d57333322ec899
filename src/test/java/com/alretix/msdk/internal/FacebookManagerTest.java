/*
 * Drives the Facebook half of MSDKWrapper against the Facebook SDK as it runs under Robolectric.
 * Calls return an immediate status per network, and their results arrive later through callbacks
 * that each test stores by name in results. settle advances frames, opens the FacebookUIProxy
 * activity the wrapper starts, and answers every Facebook screen with a chosen result code, so the
 * tests can assert which screens appeared. The tests cover login and logout, session state, users
 * and friends, publishing with and without the publish permission, share dialogs, and sending,
 * listing and deleting game requests. Published graph calls are checked through the FacebookGraph
 * log tag.
 */
package com.alretix.msdk.internal;

import static com.alretix.msdk.MSDKSessionState.*;
import static com.alretix.msdk.MSDKSocialNetwork.FACEBOOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alretix.msdk.*;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    /**
     * This is the immediate status a call returns when it is accepted, not the later result.
     */
    private static final String SUCCESS = "{\"FACEBOOK\":\"SUCCESS\"}";
    /**
     * This is the result a callback receives when the operation completes.
     */
    private static final String DONE = "{\"FACEBOOK\":{\"status\":\"SUCCESS\"}}";
    /**
     * The "name", "link", "linkUrl", "picture" and "caption" values are read back by the
     * share-dialog test.
     */
    private static final String POST = "{\"name\":\"Harvest\",\"link\":\"https://game.example/h\",\"linkUrl\":\"https://game.example/l\","
            + "\"picture\":\"https://game.example/p.png\",\"caption\":\"Harvest festival\",\"description\":\"40 pumpkins\"}";

    private final MSDKWrapper msdk = MSDKWrapper.getInstance();
    private final EnumSet<MSDKSocialNetwork> facebook = EnumSet.of(FACEBOOK);
    /**
     * Results are keyed by the name given to result(); a second result under the same name
     * overwrites the first.
     */
    private final Map<String, String> results = new HashMap<String, String>();
    private Activity activity;
    /**
     * The proxy is kept across settle calls, so later screens are answered on the proxy opened
     * earlier.
     */
    private Activity proxy;

    @Before
    public void initialize() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(MSDKStatus.SUCCESS, msdk.initialize(null, activity));
    }

    @After
    public void deinitialize() {
        LoginManager.getInstance().logOut();
        msdk.deinitialize();
    }

    /** Runs the main looper and frames, opening the FacebookUIProxy started and answering Facebook's screens. */
    private List<Intent> settle(int answer) {
        List<Intent> screens = new ArrayList<Intent>();
        // Four frames give time for chains of steps in which one frame starts the proxy, the next
        // shows a screen, and a later one delivers the callback.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (msdk.getRunFrameInterval() * 1000)));
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // An explicit intent is the wrapper starting FacebookUIProxy, which has to exist
                // before any screen it launches can be answered.
                if (intent.getComponent() != null) {
                    proxy = Robolectric.buildActivity(FacebookUIProxy.class, intent).setup().get();
                } else {
                    // A component-less intent is a Facebook screen; it is recorded and answered on
                    // the proxy with the given code.
                    screens.add(intent);
                    shadowOf(proxy).receiveResult(intent, answer, new Intent());
                }
            }
        }
        return screens;
    }

    private MSDKWrapper.MSDKResultCallback result(final String call) {
        return result -> results.put(call, result.toJSONString());
    }

    private static <T extends MSDKSerializable> T of(T value, String json) {
        value.fromJSONString(json);
        return value;
    }

    private static String actions(List<Intent> screens) {
        StringBuilder actions = new StringBuilder();
        for (Intent screen : screens) {
            actions.append(screen.getAction()).append(' ');
        }
        // The result is the space-joined actions, and no screens give an empty string.
        return actions.toString().trim();
    }

    private void logIn(String permissions) {
        // This requires exactly one LOGIN screen, and it removes the result so later whole-map
        // checks do not see it.
        assertEquals(SUCCESS, msdk.openSession(facebook, of(new MSDKDictionary(), "{\"permissions\":\"" + permissions + "\"}"), result("logIn")).toJSONString());
        assertEquals("com.facebook.LOGIN", actions(settle(Activity.RESULT_OK)));
        assertEquals(DONE, results.remove("logIn"));
    }

    @Test
    public void openSessionLogsInOnFacebookUIProxyAndCloseSessionLogsOut() {
        assertEquals(MSDKStatus.SUCCESS, msdk.openFacebookSession(of(new MSDKDictionary(), "{\"permissions\":\"email\"}"), result("refused")));
        // A second open while the first is still waiting is refused; its "again" callback never
        // runs, as the map check at the end shows.
        assertEquals("{\"FACEBOOK\":\"OPERATION_IN_PROGRESS\"}", msdk.openSession(facebook, of(new MSDKDictionary(), "{\"permissions\":\"email\"}"), result("again")).toJSONString());
        settle(Activity.RESULT_CANCELED);
        assertEquals("{\"FACEBOOK\":{\"status\":\"USER_CANCELED\"}}", results.remove("refused"));
        logIn("email,user_friends");
        // The comma-separated permission string ends up as separate granted permissions.
        assertEquals(new HashSet<String>(Arrays.asList("email", "user_friends")), AccessToken.getCurrentAccessToken().getPermissions());
        // the session at hand has the permissions asked for: no screen
        assertEquals(MSDKStatus.SUCCESS, msdk.openFacebookSession(of(new MSDKDictionary(), "{\"permissions\":\"email\"}"), result("cached")));
        assertEquals("", actions(settle(Activity.RESULT_OK)));
        assertEquals(MSDKStatus.SUCCESS, msdk.closeFacebookSession(result("closed")));
        settle(Activity.RESULT_OK);
        assertNull(AccessToken.getCurrentAccessToken());
        // Only these two keys remain, because "refused" and "logIn" were removed and "again" never
        // called back.
        assertEquals("{cached=" + DONE + ", closed=" + DONE + "}", new TreeMap<String, String>(results).toString());
    }

    @Test
    public void sessionStateFollowsTheToken() {
        assertEquals(EnumSet.of(NOT_LOGGED_IN, APP_NOT_AUTHORIZED), msdk.getSessionState(FACEBOOK));
        assertFalse(msdk.isLoggedIn(FACEBOOK) || msdk.isAuthorized(FACEBOOK));
        assertNull(msdk.getSessionToken(FACEBOOK));
        logIn("email");
        assertEquals(EnumSet.of(APP_AUTHORIZED, LOGGED_IN_LOCAL_CACHED), msdk.getSessionState(FACEBOOK));
        assertTrue(msdk.isLoggedIn(FACEBOOK) && msdk.isAuthorized(FACEBOOK));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), msdk.getSessionToken(FACEBOOK));
        // an expired token is no session
        AccessToken.setCurrentAccessToken(new AccessToken("old", Arrays.asList("email"), new Date(0)));
        assertFalse(msdk.isLoggedIn(FACEBOOK));
        assertNull(msdk.getSessionToken(FACEBOOK));
    }

    @Test
    public void currentUserAndUsersByIDs() {
        // Before login the call is refused outright, and "none" never gets a callback.
        assertEquals("{\"FACEBOOK\":\"INVALID_STATE\"}", msdk.getCurrentUser(facebook, result("none")).toJSONString());
        logIn("email");
        assertEquals(SUCCESS, msdk.getCurrentUser(facebook, result("me")).toJSONString());
        assertEquals(MSDKStatus.SUCCESS, msdk.getUsersByIDs(FACEBOOK, of(new MSDKArray(), "[\"100001\",\"100004\"]"), result("users")));
        // One unknown id among known ones turns the whole request into GENERIC_ERROR.
        assertEquals(MSDKStatus.SUCCESS, msdk.getUsersByIDs(FACEBOOK, of(new MSDKArray(), "[\"100001\",\"999\"]"), result("unknown")));
        settle(Activity.RESULT_OK);
        assertTrue(results.get("me"), results.get("me").contains("\"id\":\"100000\"") && results.get("me").contains("rowan.hale@example.com"));
        assertEquals("{\"FACEBOOK\":{\"status\":\"SUCCESS\",\"data\":{\"100001\":{\"id\":\"100001\",\"name\":\"June Ames\"},"
                + "\"100004\":{\"id\":\"100004\",\"name\":\"Tamsin Reyes\"}}}}", results.get("users"));
        assertEquals("{\"FACEBOOK\":{\"status\":\"GENERIC_ERROR\"}}", results.get("unknown"));
        assertFalse(results.containsKey("none"));
    }

    @Test
    public void friendsWithTheAppAndInvitableOnes() {
        logIn("user_friends");
        msdk.getFriends(facebook, EnumSet.allOf(MSDKFriendFilter.class), null, 0, 10, result("friends"));
        // With 1 and 1 in place of 0 and 10, the expected data is the second and fourth entries of
        // the full list.
        assertEquals(MSDKStatus.SUCCESS, msdk.getFacebookFriends(EnumSet.allOf(MSDKFriendFilter.class), null, 1, 1, result("page")));
        settle(Activity.RESULT_OK);
        assertEquals("{\"FACEBOOK\":{\"status\":\"SUCCESS\",\"data\":{\"data\":[{\"id\":\"100003\",\"name\":\"Priya Nair\"},{\"id\":\"100005\",\"name\":\"Felix Moreau\"},"
                + "{\"id\":\"100001\",\"name\":\"June Ames\"},{\"id\":\"100002\",\"name\":\"Otto Kaplan\"}]}}}", results.get("friends"));
        assertEquals("{\"FACEBOOK\":{\"status\":\"SUCCESS\",\"data\":{\"data\":[{\"id\":\"100005\",\"name\":\"Felix Moreau\"},"
                + "{\"id\":\"100002\",\"name\":\"Otto Kaplan\"}]}}}", results.get("page"));
        // a token the graph no longer takes: the friends request fails, and the callback hears it
        AccessToken.setCurrentAccessToken(new AccessToken("revoked", Arrays.asList("user_friends"), new Date(Long.MAX_VALUE)));
        msdk.getFriends(facebook, EnumSet.allOf(MSDKFriendFilter.class), null, 0, 10, result("revoked"));
        settle(Activity.RESULT_OK);
        assertEquals("{\"FACEBOOK\":{\"status\":\"GENERIC_ERROR\"}}", results.get("revoked"));
    }

    @Test
    public void publishActivityAsksForThePublishPermissionFirst() {
        logIn("email");
        assertEquals(SUCCESS, msdk.publishActivity(facebook, of(new MSDKActivity(), POST), result("first")).toJSONString());
        // Having only "email", the first publish brings up a LOGIN screen to ask for
        // publish_actions before posting.
        assertEquals("com.facebook.LOGIN", actions(settle(Activity.RESULT_OK)));
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList("email", "publish_actions")));
        assertEquals(SUCCESS, msdk.publishActivity(facebook, of(new MSDKActivity(), POST), result("second")).toJSONString());
        // The permission has now been granted, so no screen appears.
        assertEquals("", actions(settle(Activity.RESULT_OK)));
        assertEquals(DONE, results.get("first"));
        assertEquals(DONE, results.get("second"));
    }

    @Test
    public void publishActivityWithDialogSharesTheLinkOrOpenGraph() {
        logIn("email");
        assertEquals(SUCCESS, msdk.publishActivityWithDialog(facebook, of(new MSDKActivity(), POST), result("link")).toJSONString());
        assertEquals("{\"FACEBOOK\":\"OPERATION_IN_PROGRESS\"}", msdk.publishActivityWithDialog(facebook, of(new MSDKActivity(), POST), result("again")).toJSONString());
        Intent link = settle(Activity.RESULT_OK).get(0);
        // The share screen takes contentUrl from linkUrl and imageUrl from picture, not from link.
        assertEquals("https://game.example/l https://game.example/p.png", link.getStringExtra("contentUrl") + " " + link.getStringExtra("imageUrl"));
        // Putting post_type first switches the dialog to the opengraph form.
        String opengraph = POST.replace("{", "{\"post_type\":\"opengraph\",");
        assertEquals(SUCCESS, msdk.publishActivityWithDialog(facebook, of(new MSDKActivity(), opengraph), result("opengraph")).toJSONString());
        Intent shared = settle(Activity.RESULT_CANCELED).get(0);
        // In this form contentUrl comes from link, and the hashtag is the caption with its space
        // removed.
        assertEquals("https://game.example/h #Harvestfestival", shared.getStringExtra("contentUrl") + " " + shared.getStringExtra("hashtag"));
        assertEquals(DONE, results.get("link"));
        assertEquals("{\"FACEBOOK\":{\"status\":\"USER_CANCELED\"}}", results.get("opengraph"));
        // a link with no picture is shared without one
        msdk.publishActivityWithDialog(facebook, of(new MSDKActivity(), POST.replace("\"picture\"", "\"image\"")), result("no picture"));
        assertNull(settle(Activity.RESULT_OK).get(0).getStringExtra("imageUrl"));
        assertEquals(DONE, results.get("no picture"));
    }

    @Test
    public void leaderboardScoreWithThePublishPermissionOfOpenSession() {
        logIn("email");
        // Passing publish_permissions in openSession gets publish_actions in advance, so the score
        // below needs no screen.
        assertEquals(SUCCESS, msdk.openSession(facebook, of(new MSDKDictionary(), "{\"permissions\":\"email\",\"publish_permissions\":\"publish_actions\"}"), result("publish")).toJSONString());
        assertEquals("com.facebook.LOGIN", actions(settle(Activity.RESULT_OK)));
        assertEquals(SUCCESS, msdk.setLeaderboardScore(facebook, 880, result("score")).toJSONString());
        assertEquals("", actions(settle(Activity.RESULT_OK)));
        assertEquals(DONE, results.get("publish"));
        assertEquals(DONE, results.get("score"));
    }

    @Test
    public void refusedPublishPermissionCancelsThePendingRequests() {
        logIn("email");
        // Clearing the log leaves only this test's graph calls to count at the end.
        ShadowLog.clear();
        assertEquals(SUCCESS, msdk.setLeaderboardScore(facebook, 10, result("score")).toJSONString());
        // queued too, behind the permission screen already up
        assertEquals("{\"FACEBOOK\":\"OPERATION_IN_PROGRESS\"}", msdk.publishActivity(facebook, of(new MSDKActivity(), POST), result("post")).toJSONString());
        assertEquals("com.facebook.LOGIN", actions(settle(Activity.RESULT_CANCELED)));
        // Cancelling the permission screen ends the pending score with USER_CANCELED.
        assertEquals("{\"FACEBOOK\":{\"status\":\"USER_CANCELED\"}}", results.get("score"));
        // the queue was emptied: granted later, only the later request is sent
        msdk.setLeaderboardScore(facebook, 20, result("later"));
        assertEquals("com.facebook.LOGIN", actions(settle(Activity.RESULT_OK)));
        assertEquals(DONE, results.get("later"));
        List<String> sent = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookGraph")) {
            // Everything from ": " onward is removed, leaving only method, path and parameters to
            // compare.
            sent.add(item.msg.replaceAll(": .*", ""));
        }
        // Only the later score was posted, so the score of 10 was dropped rather than sent after
        // the grant.
        assertEquals(Arrays.asList("POST /me/scores Bundle[{score=20}]"), sent);
    }

    @Test
    public void sendRequestOnTheGameRequestScreenThenGetRequests() {
        logIn("user_friends");
        String request = "{\"to\":\"100002,100003\",\"message\":\"Come and play\",\"type\":\"1\"}";
        assertEquals(SUCCESS, msdk.sendRequest(facebook, of(new MSDKRequest(), request), result("sent")).toJSONString());
        assertEquals("100002,100003", settle(Activity.RESULT_OK).get(0).getStringExtra("to"));
        // Removing "100002," leaves 100003 as the only recipient.
        assertEquals(SUCCESS, msdk.sendRequest(facebook, of(new MSDKRequest(), request.replace("100002,", "")), result("canceled")).toJSONString());
        settle(Activity.RESULT_CANCELED);
        assertTrue(results.get("sent"), results.get("sent").matches("\\{\"FACEBOOK\":\\{\"status\":\"SUCCESS\",\"data\":.*\"to\":\"100002,100003\".*"));
        assertEquals("{\"FACEBOOK\":{\"status\":\"USER_CANCELED\"}}", results.get("canceled"));
        msdk.getRequests(0, 10, (status, types, requests) -> results.put("requests", status + " " + requests.toJSONString()));
        settle(Activity.RESULT_OK);
        String requests = results.get("requests");
        // The stored requests hold the sent one as r1, tagged with the FACEBOOK network; there is
        // no r2, so the cancelled send was not stored.
        assertTrue(requests, requests.matches("SUCCESS \\{\"r1\":\\{.*\"to\":\"100002,100003\".*") && requests.contains("\"network\":\"FACEBOOK\"") && !requests.contains("r2"));
        // logged out before the request screen could show: the call ends
        msdk.sendRequest(facebook, of(new MSDKRequest(), request), result("logged out"));
        // Logging out before any frame runs means the request screen can no longer be shown.
        LoginManager.getInstance().logOut();
        settle(Activity.RESULT_OK);
        assertEquals("{\"FACEBOOK\":{\"status\":\"OPERATION_NOT_SUPPORTED\"}}", results.get("logged out"));
    }

    @Test
    public void requestLinkDeletesTheRequestAndFinishes() {
        logIn("user_friends");
        msdk.sendRequest(facebook, of(new MSDKRequest(), "{\"to\":\"100002\",\"message\":\"Come\"}"), result("sent"));
        settle(Activity.RESULT_OK);
        // This takes the last apprequests POST in the log and extracts the numeric "request" id
        // from its response text.
        String id = ShadowLog.getLogsForTag("FacebookGraph").stream().map(item -> item.msg).filter(msg -> msg.startsWith("POST /me/apprequests"))
                .reduce((first, last) -> last).get().replaceAll(".*\"request\":\"(\\d+)\".*", "$1");
        // The proxy is opened directly with a VIEW intent carrying request_ids, the way a request
        // link would arrive.
        Activity link = Robolectric.buildActivity(FacebookUIProxy.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.facebook.com/game/?request_ids=" + id))).setup().get();
        settle(Activity.RESULT_OK);
        assertTrue(link.isFinishing());
        // Handling the link deletes that request through the graph, and the response reports
        // success.
        assertTrue(ShadowLog.getLogsForTag("FacebookGraph").stream().anyMatch(item -> item.msg.matches("DELETE /" + id + " .*\"success\":true.*")));
    }
}
