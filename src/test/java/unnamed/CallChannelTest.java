/*
 * Robolectric tests that drive the call channel through the handler MainActivity installs, the
 * same way Dart would. They check the effects on notifications, players, audio mode, window flags,
 * the wake lock and permissions. Each test launches a fresh activity in launch, so CallManager's
 * statics point at it. Calls to Dart go into dart, replies into replies, and every MediaPlayer
 * created goes into created. call builds the argument map from pairs and returns the reply made
 * synchronously, or "none" when the handler keeps the reply for later.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.teldetro.teldetro.MainActivity;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

/** The call channel as Dart drives it, on the launched app. */
@RunWith(RobolectricTestRunner.class)
public class CallChannelTest {
    private final List<String> dart = new ArrayList<>();
    private final List<Object> replies = new ArrayList<>();
    /**
     * Every player made during a test, including one-shot cue players that CallManager.ringer
     * never holds.
     */
    private final List<MediaPlayer> created = new ArrayList<>();
    /**
     * Records each reply in arrival order: the result itself, "error" plus the code, or
     * notImplemented.
     */
    private final MethodResult reply = new MethodResult() {
        public void success(Object result) {
            replies.add(result);
        }

        public void error(String code, String message, Object details) {
            replies.add("error " + code);
        }

        public void notImplemented() {
            replies.add("notImplemented");
        }
    };
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NotificationManager notifications;

    @Before
    public void launch() {
        PlatformChannel.dart = (call, result) -> dart.add(call.method + " " + call.arguments);
        // Every media source lasts 1000 ms, which Robolectric needs before a player can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Captures each new player, so cue players that nothing else references can still be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        // Notifications allowed already, so no request is pending when requestMedia asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // With no launch intent, nothing reaches Dart at startup.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        notifications = activity.getSystemService(NotificationManager.class);
    }

    /** Calls the channel as Dart does, with key-value pairs as arguments; the reply, or "none". */
    private Object call(String method, Object... pairs) {
        Map<Object, Object> arguments = new HashMap<>();
        // pairs alternates key and value, so it must hold an even number of items.
        for (int i = 0; i < pairs.length; i += 2) {
            arguments.put(pairs[i], pairs[i + 1]);
        }
        int before = replies.size();
        activity.channel.handler.onMethodCall(new MethodCall(method, arguments), reply);
        // Only the first reply after this call counts. A handler that replies later leaves the
        // count unchanged, and the result is "none".
        return replies.size() > before ? replies.get(before) : "none";
    }

    private static DataSource raw(String name) {
        // Resolves the raw id the same way startRinging does, so the data sources compare equal.
        int id = activity().getResources().getIdentifier(name, "raw", activity().getPackageName());
        return DataSource.toDataSource("android.resource://com.teldetro.app/" + id);
    }

    private static MainActivity activity() {
        return (MainActivity) CallManager.activity;
    }

    @Test
    public void incomingCallRingsAndShowsItsNotification() throws Exception {
        // incoming replies null at once. An empty name shows the fallback title, and video true
        // picks the video text.
        assertNull(call("incoming", "callID", "c1", "name", "", "video", true));
        assertTrue(shadowOf(CallManager.ringer).isReallyPlaying());
        assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE,
                shadowOf(CallManager.ringer).getAudioAttributes().getUsage());
        // The call channel has high importance and no sound of its own; the ringer player makes
        // the sound instead.
        NotificationChannel channel = notifications.getNotificationChannel("teldetro-call");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertNull(channel.getSound());
        Notification shown = shadowOf(notifications).getNotification(41);
        assertEquals("teldetro-call", shown.getChannelId());
        assertEquals("Phonebox", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("视频通话", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Reject is the first action and accept the second; callNotificationActionsReachDart
        // relies on this order.
        assertEquals("拒绝", shown.actions[0].title.toString());
        assertEquals("接听", shown.actions[1].title.toString());
        // While unlocked there is no full-screen intent, and no large icon yet.
        assertNull(shown.fullScreenIntent);
        assertNull(shown.getLargeIcon());

        // Locked: full screen. An http face is fetched and the notification posted again with it.
        shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        // The launcher icon serves as a valid PNG for the fetch.
        byte[] face = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"));
        // Port 0 lets the system pick a free port, which getAddress then reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/face.png", exchange -> {
            exchange.sendResponseHeaders(200, face.length);
            exchange.getResponseBody().write(face);
            exchange.close();
        });
        server.start();
        try {
            // With no video key, the voice text is shown.
            call("incoming", "callID", "c2", "name", "Ann", "face",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/face.png");
            shown = shadowOf(notifications).getNotification(41);
            assertEquals("Ann", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("语音通话", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull(shown.fullScreenIntent);
            // The face is fetched off the test thread. Polling up to 100 times at 50 ms each waits
            // at most five seconds for the repost with the large icon.
            for (int i = 0; i < 100 && shadowOf(notifications).getNotification(41).getLargeIcon() == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(shadowOf(notifications).getNotification(41).getLargeIcon());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void callNotificationActionsReachDart() {
        call("incoming", "callID", "c1", "name", "Ann");
        Notification shown = shadowOf(notifications).getNotification(41);
        // The content intent carries the action open: it reaches Dart, but the ringing and
        // notification 41 stay.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent());
        assertNotNull(CallManager.ringer);
        assertNotNull(shadowOf(notifications).getNotification(41));
        // actions[1] is accept, so the ringing stops and notification 41 is cancelled.
        controller.newIntent(shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        assertNull(CallManager.ringer);
        assertNull(shadowOf(notifications).getNotification(41));

        call("incoming", "callID", "c3", "name", "Bo");
        shown = shadowOf(notifications).getNotification(41);
        // actions[0] is reject, which gets the same clean-up.
        controller.newIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        assertNull(CallManager.ringer);
        assertNull(shadowOf(notifications).getNotification(41));
        // Dart sees each action with its own call id, in order.
        assertEquals(List.of(callAction("open", "c1"), callAction("accept", "c1"), callAction("reject", "c3")), dart);
    }

    private static String callAction(String action, String callId) {
        // Built with Map.of just as handleIntent builds its arguments, so the printed form matches
        // whatever order Map.of iterates in.
        return "callAction " + Map.of("action", action, "callID", callId);
    }

    @Test
    public void callStateKeepsAndResetsTheCall() {
        // outgoing stores the call id.
        call("outgoing", "callID", "c7");
        assertEquals("c7", CallManager.callId);
        call("incoming", "callID", "c8", "name", "Ann");
        // connected stops the ringing, clears the call notification and replies null.
        assertNull(call("connected"));
        assertNull(CallManager.ringer);
        assertNull(shadowOf(notifications).getNotification(41));

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // setInCall is called directly to enter communication mode, so that ended can be seen
        // resetting it.
        CallManager.INSTANCE.setInCall(true);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        call("ringStart", "outgoing", true);
        // ended restores normal audio mode, stops the ringing and empties callId.
        assertNull(call("ended"));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertNull(CallManager.ringer);
        assertEquals("", CallManager.callId);
        // outgoing with no callID leaves callId empty.
        call("outgoing");
        assertEquals("", CallManager.callId);
    }

    @Test
    public void ringtonesFollowTheRingRule() {
        // With no outgoing key, the tone plays as a ring-back.
        assertNull(call("ringStart", "sound", "ring_atria"));
        assertEquals(raw("ring_atria"), shadowOf(CallManager.ringer).getDataSource());
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING,
                shadowOf(CallManager.ringer).getAudioAttributes().getUsage());
        MediaPlayer first = CallManager.ringer;
        // A sound that does not start with ring_ is not stored, so ringtone stays ring_atria. The
        // first player reaches END, meaning it was released.
        call("ringStart", "sound", "chime", "outgoing", false);
        assertEquals("ring_atria", CallManager.ringtone);
        assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE,
                shadowOf(CallManager.ringer).getAudioAttributes().getUsage());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Other ring_ names are kept; one that is no raw resource rings with ring_atria.
        call("setRingtone", "sound", "ring_bell");
        assertEquals("ring_bell", CallManager.ringtone);
        // An empty sound keeps ring_bell stored.
        call("ringStart", "sound", "");
        assertEquals("ring_bell", CallManager.ringtone);
        assertEquals(raw("ring_atria"), shadowOf(CallManager.ringer).getDataSource());
        call("ringStart");
        assertEquals("ring_bell", CallManager.ringtone);
        // setRingtone with no sound resets the ringtone to ring_atria.
        call("setRingtone");
        assertEquals("ring_atria", CallManager.ringtone);

        assertNull(call("ringStop"));
        assertNull(CallManager.ringer);
    }

    @Test
    public void cuesPlayAndReleaseThemselves() {
        // hangup plays tw_hangup and a missing name plays tw_connect; neither player becomes
        // ringer.
        assertNull(call("playCue", "name", "hangup"));
        assertNull(call("playCue"));
        assertEquals(2, created.size());
        assertEquals(raw("tw_hangup"), shadowOf(created.get(0)).getDataSource());
        assertEquals(raw("tw_connect"), shadowOf(created.get(1)).getDataSource());
        assertTrue(shadowOf(created.get(1)).isReallyPlaying());
        // Completion runs PlayerReleaser, which releases the player and leaves it in END.
        shadowOf(created.get(1)).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(1)).getState());
    }

    @Test
    public void togglesSwitchOnTheMainThread() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Each toggle replies null at once but only queues its work on the main looper.
        call("keepAwake", "on", true);
        call("setSpeaker", "on", true);
        call("setProximity", "on", true);
        assertEquals(Collections.nCopies(3, null), replies);
        // Still off, because the looper has not run yet.
        assertFalse(audio.isSpeakerphoneOn());
        // idle runs the queued CallToggle runnables.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(audio.isSpeakerphoneOn());
        // The proximity lock is the most recent wake lock created.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        // keepAwake with no on key turns the flag off.
        call("keepAwake");
        call("setSpeaker", "on", false);
        call("setProximity", "on", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(lock.isHeld());
    }

    @Test
    public void mediaStatusTellsEachPermissionState() {
        // The microphone is granted and the camera was never asked, so the camera reads prompt;
        // active is true while an activity is set.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        assertEquals(Map.of("mic", "granted", "cam", "prompt", "active", true), call("mediaStatus"));
        // Marking the camera as asked with no rationale reads blocked; once the rationale flag is
        // set, it reads denied.
        activity.getSharedPreferences("tw_perm", 0).edit().putBoolean("android.permission.CAMERA", true).apply();
        assertEquals("blocked", ((Map) call("mediaStatus")).get("cam"));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        assertEquals("denied", ((Map) call("mediaStatus")).get("cam"));

        // Without an activity, every state is unknown, and requestMedia answers false at once.
        CallManager.activity = null;
        assertEquals(Map.of("mic", "unknown", "cam", "unknown", "active", false), call("mediaStatus"));
        assertEquals(false, call("requestMedia"));
    }

    @Test
    public void requestMediaAsksWhatIsMissingAndIsAnsweredOnce() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // Nothing is missing, so the reply is true at once.
        assertEquals(true, call("requestMedia", "video", false));

        // The camera is missing, so the dialog opens with request 43 for the camera only, the
        // reply waits, and tw_perm records the ask.
        assertEquals("none", call("requestMedia", "video", true));
        assertEquals(43, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(List.of("android.permission.CAMERA"),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(activity.getSharedPreferences("tw_perm", 0).getBoolean("android.permission.CAMERA", false));
        activity.onRequestPermissionsResult(43, new String[]{"android.permission.CAMERA"}, new int[]{0});
        // The second result adds no reply, because the pending reply is answered only once;
        // replies holds the earlier true and this true.
        activity.onRequestPermissionsResult(43, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals(List.of(true, true), replies);

        call("requestMedia", "video", true);
        // A result of -1 is a denial and gives false. An empty result, as Android sends when the
        // dialog is cancelled, also gives false.
        activity.onRequestPermissionsResult(43, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        call("requestMedia", "video", true);
        activity.onRequestPermissionsResult(43, new String[0], new int[0]);
        assertEquals(List.of(true, true, false, false), replies);
    }

    @Test
    public void settingsAndUnknownMethods() {
        // openSettings opens the app details screen for this package and replies null.
        assertNull(call("openSettings"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.teldetro.app", settings.getDataString());
        // Unknown method names, and a null method, both reply notImplemented.
        assertEquals("notImplemented", call("hangUpEverything"));
        activity.channel.handler.onMethodCall(new MethodCall(null, null), reply);
        assertEquals("notImplemented", replies.get(replies.size() - 1));
    }
}
