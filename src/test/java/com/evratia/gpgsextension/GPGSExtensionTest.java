/*
 * Tests the GPGS native extension through its FREContext: functions are looked up by name and
 * invoked, and every status event the context reports to the host listener is collected in events.
 * InitializeConnect starts GPGSSignInActivity, and SignInGPGS has that activity open a sign-in
 * screen whose answer decides between SIGN_IN_SUCCESS and SIGN_IN_FAIL. Achievement calls write
 * per-achievement keys into GoogleApiClient.account(host), and signed out, each of them reports
 * SIGN_IN_FAIL instead. The static GPGSExtension.autoSignIn and GPGSSignInActivity.mHelper are
 * read directly.
 */
package com.evratia.gpgsextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.evratia.gpgsextension.utils.FREUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPGSExtensionTest
{
	private final List<String> events = new ArrayList<>();
	private FREContext context;
	private Activity host;

	@Before
	public void setUp()
	{
		context = new GPGSExtension().createContext("");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Only the event code is kept; the level is ignored.
		context.setHost(host, (code, level) -> events.add(code));
	}

	private FREObject call(String key, FREObject... args)
	{
		// The varargs arguments are passed straight through to the named function.
		return context.getFunctions().get(key).call(context, args);
	}

	/** InitializeConnect(autoSignIn), then the screen it starts. */
	private Activity initialize(boolean autoSignIn)
	{
		call("InitializeConnect", FREObject.newObject(autoSignIn));
		Intent screen = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(GPGSSignInActivity.class, screen).setup().get();
	}

	/** SignInGPGS; the player answers the sign-in screen with resultCode. */
	private void signIn(Activity screen, int resultCode)
	{
		call("SignInGPGS");
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(signIn, resultCode, new Intent());
	}

	private boolean isSignedIn() throws Exception
	{
		return call("IsSignedIn").getAsBool();
	}

	@Test
	public void initializeConnectSetsUpTheHelperAndSignsInByItselfOnceSignedIn() throws Exception
	{
		initialize(true);
		// Auto sign-in with no earlier sign-in fails at once with SIGN_IN_FAIL.
		assertEquals(List.of("SIGN_IN_FAIL"), events);
		// This manual sign-in succeeds, and that success lets the auto sign-in below work.
		signIn(initialize(false), Activity.RESULT_OK);
		events.clear();

		// A fresh context and host are created, but the earlier sign-in is still in effect for
		// them.
		setUp();
		initialize(true);
		assertTrue(GPGSExtension.autoSignIn);
		assertEquals(List.of("SIGN_IN_SUCCESS"), events);
		assertTrue(isSignedIn());
		assertTrue(GPGSSignInActivity.mHelper.getApiClient().hasConnectedApi(Games.API));
	}

	@Test
	public void signInGPGSSucceedsThroughTheSignInScreenOrFailsWhenItIsCanceled() throws Exception
	{
		Activity screen = initialize(false);
		// Initializing without auto sign-in sends no event.
		assertTrue(events.isEmpty());
		signIn(screen, Activity.RESULT_CANCELED);
		assertEquals(List.of("SIGN_IN_FAIL"), events);
		assertFalse(isSignedIn());

		signIn(screen, Activity.RESULT_OK);
		assertEquals(List.of("SIGN_IN_FAIL", "SIGN_IN_SUCCESS"), events);
		assertTrue(isSignedIn());
		call("SignInGPGS");
		// Calling SignInGPGS while already signed in reports SIGN_IN_SUCCESS again as the third
		// event.
		assertEquals("SIGN_IN_SUCCESS", events.get(2));
	}

	@Test
	public void signOutGPGSEndsTheSignIn() throws Exception
	{
		signIn(initialize(false), Activity.RESULT_OK);
		call("SignOutGPGS");
		assertFalse(isSignedIn());
		events.clear();
		initialize(true);
		// After sign-out, auto sign-in fails as it does on first use.
		assertEquals(List.of("SIGN_IN_FAIL"), events);
	}

	@Test
	public void achievementFunctionsChangeThePlayersAchievementsAndShowTheirScreen() throws Exception
	{
		signIn(initialize(false), Activity.RESULT_OK);
		call("RevealAchievement", FREObject.newObject("a3"));
		call("UnlockAchievement", FREObject.newObject("a1"));
		call("IncrementAchievement", FREObject.newObject("a2"), FREObject.newObject(3));
		call("ShowAchievements");

		SharedPreferences account = GoogleApiClient.account(host);
		assertTrue(account.getBoolean("a3.revealed", false));
		// Revealing an achievement does not unlock it.
		assertFalse(account.getBoolean("a3.unlocked", false));
		assertTrue(account.getBoolean("a1.unlocked", false));
		// Incrementing by 3 from nothing leaves 3 steps stored.
		assertEquals(3, account.getInt("a2.steps", 0));
		Intent achievements = shadowOf(host).getNextStartedActivity();
		// The achievements screen is started with a component-less intent, unlike the sign-in
		// activity.
		assertNull(achievements.getComponent());
		// The achievement calls add no events beyond the one from sign-in.
		assertEquals(List.of("SIGN_IN_SUCCESS"), events);
	}

	@Test
	public void achievementFunctionsSignedOutReportTheDisconnection() throws Exception
	{
		initialize(false);
		call("RevealAchievement", FREObject.newObject("a3"));
		call("UnlockAchievement", FREObject.newObject("a1"));
		call("IncrementAchievement", FREObject.newObject("a2"), FREObject.newObject(3));
		call("ShowAchievements");

		// Each of the four calls reports one SIGN_IN_FAIL; initializing without auto sign-in added
		// none.
		assertEquals(List.of("SIGN_IN_FAIL", "SIGN_IN_FAIL", "SIGN_IN_FAIL", "SIGN_IN_FAIL"), events);
		assertTrue(GoogleApiClient.account(host).getAll().isEmpty());
		// ShowAchievements starts nothing when signed out.
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void setDebugTurnsOnDebugLoggingAndTheAnalyticsVerboseLevel()
	{
		call("setDebug", FREObject.newObject(true));
		assertTrue(FREUtils.isDebug);
		// The first GAv4 log line records the level change made by setDebug(true).
		assertEquals("log level: VERBOSE", ShadowLog.getLogsForTag("GAv4").get(0).msg);
		call("setDebug", FREObject.newObject(false));
		assertFalse(FREUtils.isDebug);
	}
}
