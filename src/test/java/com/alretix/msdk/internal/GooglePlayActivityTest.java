/*
 * Tests the Google Play path of MSDKWrapper, where each call starts a GooglePlayActivity that
 * performs the action or opens an outside screen such as sign-in, share or achievements. screen()
 * opens the started activity, answer() replies to the screen that activity launched, and
 * runFrame() idles the looper and returns the last result with its network wrapper removed.
 * Sign-in state is read back from GoogleApiClient.account(host) preferences, and the
 * GooglePlusManager singleton's person is reset before each test.
 */
package com.alretix.msdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alretix.msdk.MSDKActivity;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.MSDKWrapper;
import com.google.android.gms.common.api.GoogleApiClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayActivityTest {
    private static final EnumSet<MSDKSocialNetwork> GOOGLE_PLAY = EnumSet.of(MSDKSocialNetwork.GOOGLE_PLAY);
    private static final String STARTED = "{\"GOOGLE_PLAY\":\"SUCCESS\"}";

    private final MSDKWrapper msdk = MSDKWrapper.getInstance();
    private final List<String> results = new ArrayList<String>();
    /**
     * Results accumulate in call order, so the latest result is always the last element.
     */
    private final MSDKWrapper.MSDKResultCallback callback = result -> results.add(result.toJSONString());
    private Activity host;

    @Before
    public void initialize() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The person is cleared so that a signed-in user from an earlier test cannot carry over
        // through the singleton.
        GooglePlusManager.getInstance().setUserPerson(null);
        msdk.initialize(null, host);
    }

    @After
    public void deinitialize() {
        msdk.deinitialize();
    }

    /** The GooglePlayActivity the last call started, opened: signed in already, it does its action at once. */
    private GooglePlayActivity screen() {
        return Robolectric.buildActivity(GooglePlayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The player answers the outside screen that screen started (sign-in, share, achievements) with resultCode. */
    private Intent answer(Activity screen, int resultCode) {
        // The outside screen is the one the GooglePlayActivity started for a result, and it is
        // answered on that activity.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(intent, resultCode, new Intent());
        return intent;
    }

    /** Runs a frame and gives the last callback's result, for Google Play. */
    private String runFrame() {
        // A fixed 500 ms frame is used here instead of the wrapper's own interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // For example, {"GOOGLE_PLAY":{"status":"SUCCESS"}} becomes {"status":"SUCCESS"}; with no
        // results yet, it returns null.
        return results.isEmpty() ? null : results.get(results.size() - 1).replaceAll("^\\{\"GOOGLE_PLAY\":|}$", "");
    }

    private void signIn() {
        msdk.openSession(GOOGLE_PLAY, null, callback);
        answer(screen(), Activity.RESULT_OK);
        runFrame();
    }

    @Test
    public void openSessionSignsInOnTheSignInScreenAndCloseSessionSignsOut() {
        assertEquals(STARTED, msdk.openSession(GOOGLE_PLAY, null, callback).toJSONString());
        GooglePlayActivity screen = screen();
        assertEquals("com.google.android.gms.SIGN_IN", answer(screen, Activity.RESULT_OK).getAction());
        assertEquals("{\"status\":\"SUCCESS\"}", runFrame());
        // Once sign-in succeeds, the activity finishes by itself.
        assertTrue(screen.isFinishing());
        assertTrue(msdk.isLoggedIn(MSDKSocialNetwork.GOOGLE_PLAY) && msdk.isAuthorized(MSDKSocialNetwork.GOOGLE_PLAY));

        assertEquals(STARTED, msdk.closeSession(GOOGLE_PLAY, callback).toJSONString());
        // The sign-out activity finishes at once, with no outside screen to answer.
        assertTrue(screen().isFinishing());
        assertEquals("{\"status\":\"SUCCESS\"}", runFrame());
        assertFalse(msdk.isLoggedIn(MSDKSocialNetwork.GOOGLE_PLAY));
        assertFalse(GoogleApiClient.account(host).getBoolean(GoogleApiClient.SIGNED_IN, false));
    }

    @Test
    public void signInFailuresFinishWithTheirStatus() {
        // The codes and statuses pair by index; for example, 10002 maps to NETWORK_ERROR and
        // RESULT_CANCELED maps to USER_CANCELED.
        int[] resultCodes = {10002, 10004, 10001, Activity.RESULT_CANCELED};
        String[] statuses = {"NETWORK_ERROR", "CONFIGURATION_ERROR", "GENERIC_ERROR", "USER_CANCELED"};
        for (int i = 0; i < resultCodes.length; i++) {
            msdk.openSession(GOOGLE_PLAY, null, callback);
            answer(screen(), resultCodes[i]);
            assertEquals("{\"status\":\"" + statuses[i] + "\"}", runFrame());
        }
        // Each of the four failed attempts delivers exactly one callback.
        assertEquals(4, results.size());
        assertFalse(msdk.isLoggedIn(MSDKSocialNetwork.GOOGLE_PLAY));
    }

    @Test
    public void getCurrentUserGivesTheSignedInPerson() {
        assertEquals("{\"GOOGLE_PLAY\":\"INVALID_STATE\"}", msdk.getCurrentUser(GOOGLE_PLAY, callback).toJSONString());
        signIn();
        assertEquals(STARTED, msdk.getCurrentUser(GOOGLE_PLAY, callback).toJSONString());
        assertEquals("{\"status\":\"SUCCESS\",\"data\":{\"id\":\"g-4100\",\"name\":\"Rowan Ashby\"}}", runFrame());
    }

    @Test
    public void getFriendsGivesThePeopleOrAnErrorWhenTheyCannotBeLoaded() {
        signIn();
        assertEquals(STARTED, msdk.getFriends(GOOGLE_PLAY, null, null, 0, 10, callback).toJSONString());
        screen();
        assertEquals("{\"status\":\"SUCCESS\",\"data\":{\"friends\":[{\"id\":\"g-8842\",\"name\":\"Bramble Ott\"},"
                + "{\"id\":\"g-5521\",\"name\":\"Juniper Hale\"},{\"id\":\"g-7310\",\"name\":\"Marlow Reyes\"}]}}", runFrame());

        // Pointing the people source at a missing file makes the load fail; the finally block
        // clears the property so other tests read the normal file.
        System.setProperty("gms.people", "no-such-people.json");
        try {
            msdk.getFriends(GOOGLE_PLAY, null, null, 0, 10, callback);
            screen();
            assertEquals("{\"status\":\"GENERIC_ERROR\"}", runFrame());
        } finally {
            System.clearProperty("gms.people");
        }
    }

    @Test
    public void publishActivityWithDialogSharesOnGooglePlus() {
        signIn();
        MSDKActivity post = new MSDKActivity();
        post.fromJSONString("{\"linkBody\":\"40 pumpkins\",\"linkUrl\":\"https://example.com/40\"}");
        assertEquals(STARTED, msdk.publishActivityWithDialog(GOOGLE_PLAY, post, callback).toJSONString());
        Intent share = answer(screen(), Activity.RESULT_OK);
        assertEquals("40 pumpkins", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.com/40", share.getStringExtra("com.google.android.apps.plus.CONTENT_URL"));
        assertEquals("{\"status\":\"SUCCESS\"}", runFrame());

        msdk.publishActivityWithDialog(GOOGLE_PLAY, post, callback);
        answer(screen(), Activity.RESULT_CANCELED);
        // A cancelled Google+ share reports GENERIC_ERROR, not USER_CANCELED.
        assertEquals("{\"status\":\"GENERIC_ERROR\"}", runFrame());
    }

    @Test
    public void unlockAchievementAnswersAfterItsDelayAndViewAchievementsShowsThem() throws Exception {
        signIn();
        assertEquals(STARTED, msdk.unlockAchievement("ach_pumpkin_king", GOOGLE_PLAY, callback).toJSONString());
        screen();
        runFrame();
        // The unlock is stored at once, but its callback has not arrived yet; the single result is
        // the one from sign-in.
        assertTrue(GoogleApiClient.account(host).getBoolean("ach_pumpkin_king.unlocked", false));
        assertEquals(1, results.size());
        // The delay is measured in real time, not looper time, so the test sleeps past it before
        // running another frame.
        Thread.sleep(3200);
        assertEquals("{\"status\":\"SUCCESS\",\"data\":\"ach_pumpkin_king\"}", runFrame());

        assertEquals(STARTED, msdk.viewAchievements(GOOGLE_PLAY, callback).toJSONString());
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", answer(screen(), Activity.RESULT_OK).getAction());
        assertEquals("{\"status\":\"SUCCESS\"}", runFrame());
    }
}
