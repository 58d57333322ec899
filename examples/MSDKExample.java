// The MSDK example: it initializes MSDKWrapper with an Activity on Robolectric's Android, then calls it for the
// networks and values given on the command line, printing what each call returns and what each callback gets,
// running the main looper (frames of the runFrame interval) so that runFrame delivers the callbacks, and letting
// Screens open the Facebook and Google Play screens that the calls start.
//   mvn -q test -Dtest=MSDKExample -Dnetworks=FACEBOOK,GOOGLE_PLAY -Dpermissions=email -Dscore=1200
//       -Dachievement=ach_1 -Dhandle=Rook -Drecipients=100001,100002 -Dusers=100001,100004
//       -Dpicture=file:///tmp/me.png -Dinterval=0.5 -Dresolution=SWITCH_TO_MAPPED_PLAYER
// (the pom gives the JVM -Djava.library.path for the native core stand-in, libMSDKWrapper, and -Dmsdk.players)
import android.app.Activity;
import android.os.Looper;

import com.alretix.msdk.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, which supplies the Activity, the main Looper and the Log that the calls
 * below need.
 */
@RunWith(RobolectricTestRunner.class)
public class MSDKExample
{
	private final MSDKWrapper msdk = MSDKWrapper.getInstance();
	/**
	 * Filled by listed when getRequests's callback runs during show's frames, then read when
	 * replyRequests's arguments are built; with no callback in those frames, the reply gets an
	 * empty array.
	 */
	private final List<String> requestIDs = new ArrayList<>();
	private Screens screens;

	@Test
	public void run() throws Exception
	{
		// Sends Android log output, the MSDK's included, to standard output alongside the printed
		// results.
		ShadowLog.stream = System.out;
		EnumSet<MSDKSocialNetwork> networks = EnumSet.noneOf(MSDKSocialNetwork.class);
		// Names are trimmed, so "FACEBOOK, GOOGLE_PLAY" works; an unknown or empty name makes
		// valueOf throw, so the set is never empty past this loop.
		for (String network : System.getProperty("networks", "FACEBOOK,GOOGLE_PLAY").split(","))
		{
			networks.add(MSDKSocialNetwork.valueOf(network.trim()));
		}
		// The EnumSet iterates in declaration order, so with both networks named in either order,
		// first is FACEBOOK; it is used for the single-network calls.
		MSDKSocialNetwork first = networks.iterator().next();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		screens = new Screens(activity);

		show("initialize(null activity)", msdk.initialize(null, null));
		show("initialize", msdk.initialize(null, activity));
		// The interval is in seconds: show multiplies it by 1000, so 0.5 gives frames of 500 ms.
		show("setRunFrameInterval " + System.getProperty("interval", "0.5"), msdk.setRunFrameInterval(Float.parseFloat(System.getProperty("interval", "0.5"))));
		// Tries a zero interval; the getRunFrameInterval call after it prints which interval
		// show's frames then use.
		show("setRunFrameInterval 0", msdk.setRunFrameInterval(0));
		show("getRunFrameInterval", msdk.getRunFrameInterval());
		show("getCurrentUser before openSession", msdk.getCurrentUser(networks, result("getCurrentUser before openSession")));
		// Without -Dpermissions the null value is left out and the settings are {}.
		MSDKDictionary settings = json(MSDKDictionary.class, "permissions", System.getProperty("permissions"));
		MSDKAggregateStatus opening = msdk.openSession(networks, settings, result("openSession"));
		// The second openSession runs before any frame, while the first is still pending; both
		// returns print on one line.
		show("openSession returned " + opening.toJSONString() + ", and at once openSession again", msdk.openSession(networks, settings, result("openSession again")));
		for (MSDKSocialNetwork network : networks)
		{
			show("session of " + network, msdk.getSessionState(network) + " loggedIn=" + msdk.isLoggedIn(network)
					+ " authorized=" + msdk.isAuthorized(network) + " token=" + msdk.getSessionToken(network));
		}
		show("getCurrentUser", msdk.getCurrentUser(networks, result("getCurrentUser")));
		show("getUsersByIDs " + first, msdk.getUsersByIDs(first, array(System.getProperty("users", "")), result("getUsersByIDs")));
		show("getFriends", msdk.getFriends(networks, EnumSet.allOf(MSDKFriendFilter.class), null, 0, 10, result("getFriends")));
		show("getNeighbors", msdk.getNeighbors(networks, EnumSet.allOf(MSDKFriendFilter.class), null, result("getNeighbors")));
		show("getStrangers 3", msdk.getStrangers(3, result("getStrangers")));
		MSDKActivity post = new MSDKActivity();
		// A -Dactivity value that is not a JSON object leaves post empty, since fromJSONString
		// keeps the old value and its status is not checked.
		post.fromJSONString(System.getProperty("activity", "{}"));
		show("publishActivity", msdk.publishActivity(networks, post, result("publishActivity")));
		show("publishActivityWithDialog", msdk.publishActivityWithDialog(networks, post, result("publishActivityWithDialog")));
		// Only a non-empty post gets post_type opengraph, copied through a JSONObject; an empty
		// post goes to the second dialog call unchanged.
		if (post.size() > 0)
		{
			post.fromJSONString(new JSONObject(post.toJSONString()).put("post_type", "opengraph").toString());
		}
		show("publishActivityWithDialog opengraph", msdk.publishActivityWithDialog(networks, post, result("publishActivityWithDialog opengraph")));
		show("setLeaderboardScore", msdk.setLeaderboardScore(networks, Integer.parseInt(System.getProperty("score", "0")), result("setLeaderboardScore")));
		show("unlockAchievement", msdk.unlockAchievement(System.getProperty("achievement"), networks, result("unlockAchievement")));
		show("viewAchievements", msdk.viewAchievements(networks, result("viewAchievements")));
		show("changePlayerHandle", msdk.changePlayerHandle(System.getProperty("handle"), status("changePlayerHandle")));
		show("getPlayerHandle", msdk.getPlayerHandle());
		show("changePlayerHandle with a null callback", msdk.changePlayerHandle(System.getProperty("handle"), null));
		// Null recipients are dropped by json; with -Drecipients=100001,100002 the request holds
		// to "100001,100002", the message and type "1", all strings.
		show("sendRequest", msdk.sendRequest(networks, json(MSDKRequest.class, "to", System.getProperty("recipients"), "message", "Come and play", "type", "1"), result("sendRequest")));
		show("getRequests", msdk.getRequests(0, 10, this::listed));
		// The kept ids become a JSON array of strings; none kept gives [].
		show("replyRequests ACCEPT " + requestIDs, msdk.replyRequests(MSDKReplyType.ACCEPT, array(String.join(",", requestIDs)),
				(status, replied) -> System.out.println("  callback replyRequests: " + status + " " + replied.toJSONString())));
		// The callback prints at most the first 8 bytes, and copyOf pads with zeros when there are
		// fewer.
		show("getUserPhotoThumbnail " + first, msdk.getUserPhotoThumbnail(first, MSDKUserPhotoThumbnailSize.SMALL, json(MSDKUser.class, "picture", System.getProperty("picture")),
				(status, photo) -> System.out.println("  callback getUserPhotoThumbnail: " + status + " "
						+ (photo.imageData == null ? "no bytes" : photo.imageData.length + " bytes, first " + Arrays.toString(Arrays.copyOf(photo.imageData, 8))))));
		show("setIDMappingConflictResolution", msdk.setIDMappingConflictResolution(
				MSDKIDMappingConflictResolution.valueOf(System.getProperty("resolution", "KEEP_CURRENT_PLAYER")), status("setIDMappingConflictResolution")));
		show("closeSession", msdk.closeSession(networks, result("closeSession")));
		msdk.deinitialize();
		System.out.println("deinitialize");
	}

	/** Prints what a call returned, then runs a few frames for its callbacks. */
	private void show(String call, Object returned) throws Exception
	{
		// MSDKSerializable results print as their JSON, anything else by string conversion, such
		// as a status name or a float.
		System.out.println(call + " returned " + (returned instanceof MSDKSerializable ? ((MSDKSerializable) returned).toJSONString() : returned));
		// Three frames per call, each idling the main looper one interval and then settling
		// Screens; an interval of 0.5 gives 1.5 s of looper time.
		for (int frame = 0; frame < 3; frame++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (msdk.getRunFrameInterval() * 1000)));
			screens.settle();
		}
	}

	/** The getRequests callback: prints the requests and keeps their ids to reply to. */
	private void listed(MSDKStatus status, MSDKWrapper.RequestTypesWrapper types, MSDKDictionary requests)
	{
		System.out.println("  callback getRequests: " + status + " types=" + Arrays.toString(types.requestTypes) + " " + requests.toJSONString());
		try
		{
			// The requests object's keys are taken as the request ids, in JSONObject's key order.
			for (Iterator<String> ids = new JSONObject(requests.toJSONString()).keys(); ids.hasNext(); )
			{
				requestIDs.add(ids.next());
			}
		}
		catch (JSONException e)
		{
			// The callback cannot throw a checked exception, so a JSON error is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each call gets its own callback labelled with the call's name, so callbacks arriving in
	 * later frames can be told apart.
	 */
	private static MSDKWrapper.MSDKResultCallback result(String call)
	{
		return result -> System.out.println("  callback " + call + ": " + result.toJSONString());
	}

	private static MSDKWrapper.MSDKStatusCallback status(String call)
	{
		return status -> System.out.println("  callback " + call + ": " + status);
	}

	/** An MSDK value of the given keys and values (null values left out). */
	private static <T extends MSDKSerializable> T json(Class<T> type, String... keysAndValues) throws Exception
	{
		// Arguments alternate key and value; an odd count reads past the end and throws. putOpt
		// skips null values, so unset properties leave their keys out.
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			json.putOpt(keysAndValues[i], keysAndValues[i + 1]);
		}
		T value = type.getDeclaredConstructor().newInstance();
		value.fromJSONString(json.toString());
		return value;
	}

	private static MSDKArray array(String commaSeparated)
	{
		MSDKArray array = new MSDKArray();
		// Items are not trimmed and stay strings: 100001,100004 gives ["100001","100004"], and an
		// empty string gives [].
		array.fromJSONString(new JSONArray(commaSeparated.isEmpty() ? List.of() : Arrays.asList(commaSeparated.split(","))).toString());
		return array;
	}
}
