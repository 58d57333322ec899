/*
 * Exercises the singleton MSDKWrapper under Robolectric: each test initializes it with a fresh
 * Activity and deinitializes it afterwards, so its state does not leak between tests. Work
 * requested through the wrapper is not answered on the call; results reach the callbacks only when
 * the main looper is idled for one frame interval. The tests check argument rejection, that
 * callbacks arrive on a frame exactly once, and that deinitialize drops pending calls and stops
 * the frame loop.
 */
package com.alretix.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSDKWrapperTest {
    /**
     * Every test class shares this one instance, which is why each test must pair initialize with
     * deinitialize.
     */
    private final MSDKWrapper msdk = MSDKWrapper.getInstance();
    private final List<Object> calls = new ArrayList<Object>();

    @Before
    public void initialize() {
        assertEquals(MSDKStatus.SUCCESS, msdk.initialize(null, Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @After
    public void deinitialize() {
        msdk.deinitialize();
    }

    private void runFrame() {
        // The interval is in seconds and the looper is advanced in milliseconds; for example, 0.1f
        // becomes 100 ms and 0.5f becomes 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (msdk.getRunFrameInterval() * 1000)));
    }

    @Test
    public void runFrameIntervalAndDeinitialize() {
        assertEquals(MSDKStatus.INVALID_ARGUMENT, msdk.initialize(new MSDKDictionary(), null));
        // A zero interval is refused, while 0.5 is accepted and read back unchanged.
        assertEquals(MSDKStatus.INVALID_ARGUMENT, msdk.setRunFrameInterval(0f));
        assertEquals(MSDKStatus.SUCCESS, msdk.setRunFrameInterval(0.5f));
        assertEquals(0.5f, msdk.getRunFrameInterval(), 0f);
        msdk.setRunFrameInterval(0.1f);
        // a call still pending at deinitialize is dropped
        msdk.changePlayerHandle("Dropped", calls::add);
        // The handle change is still queued because no frame has run since the call.
        msdk.deinitialize();
        // the runFrame loop stops with it
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // This re-runs the @Before method by hand, so the @After deinitialize still has an
        // initialized wrapper to close.
        initialize();
        runFrame();
        // No callback fires even after a full frame, which shows the call queued before
        // deinitialize was discarded.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void userPhotoThumbnailGivesThePictureBytes() throws Exception {
        File picture = File.createTempFile("photo", ".png");
        // The bytes 0x89, 'P', 'N', 'G' print as -119, 80, 78 and 71, because Java bytes are
        // signed.
        Files.write(picture.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        GetPhoto photo = new GetPhoto();
        assertEquals(MSDKStatus.SUCCESS, photo.of("{\"picture\":\"" + picture.toURI() + "\"}"));
        // A picture URI that does not exist is still accepted at call time; its failure appears
        // only in the callback, as NETWORK_ERROR with null image data.
        assertEquals(MSDKStatus.SUCCESS, photo.of("{\"picture\":\"" + picture.toURI() + ".gone\"}"));
        // A user with no picture field is rejected at once, and no callback is queued for it.
        assertEquals(MSDKStatus.INVALID_ARGUMENT, photo.of("{\"name\":\"no picture\"}"));
        runFrame();
        // There are exactly two entries, one for each accepted request, and they come in request
        // order.
        assertEquals(Arrays.asList("SUCCESS [-119, 80, 78, 71]", "NETWORK_ERROR null"), calls);
    }

    private class GetPhoto {
        MSDKStatus of(String userJson) {
            MSDKUser user = new MSDKUser();
            user.fromJSONString(userJson);
            return msdk.getUserPhotoThumbnail(MSDKSocialNetwork.FACEBOOK, MSDKUserPhotoThumbnailSize.SMALL, user,
                    (status, photo) -> calls.add(status + " " + Arrays.toString(photo.imageData)));
        }
    }

    @Test
    public void changedPlayerHandleIsTheHandle() {
        assertEquals(MSDKStatus.INVALID_ARGUMENT, msdk.changePlayerHandle(null, calls::add));
        assertEquals(MSDKStatus.INVALID_ARGUMENT, msdk.changePlayerHandle(" ", calls::add));
        assertEquals(MSDKStatus.SUCCESS, msdk.changePlayerHandle("Rook", calls::add));
        runFrame();
        assertEquals(Arrays.asList(MSDKStatus.SUCCESS), calls);
        assertEquals("Rook", msdk.getPlayerHandle());
    }

    @Test
    public void idMappingConflictResolution() {
        assertEquals(MSDKStatus.INVALID_ARGUMENT, msdk.setIDMappingConflictResolution(MSDKIDMappingConflictResolution.KEEP_CURRENT_PLAYER, null));
        assertEquals(MSDKStatus.SUCCESS, msdk.setIDMappingConflictResolution(MSDKIDMappingConflictResolution.SWITCH_TO_MAPPED_PLAYER, calls::add));
        runFrame();
        assertEquals(Arrays.asList(MSDKStatus.SUCCESS), calls);
    }

    @Test
    public void callbackComesOnceOnARunFrame() {
        // The callback must not run inside the call; only a frame delivers it.
        assertEquals(MSDKStatus.SUCCESS, msdk.getStrangers(2, result -> calls.add(result.toJSONString())));
        assertTrue(calls.isEmpty());
        runFrame();
        // The second frame checks that the result is not delivered again.
        runFrame();
        assertEquals(1, calls.size());
        String strangers = (String) calls.get(0);
        // The test names only which people must and must not appear in the strangers result, not
        // their order.
        assertTrue(strangers, strangers.contains("Tamsin") && strangers.contains("Quill") && !strangers.contains("Bramble") && !strangers.contains("Okapi"));
    }
}
