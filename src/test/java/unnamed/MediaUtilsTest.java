/*
 * Exercises MediaUtils' static helpers inside a MainActivity launched by Robolectric. Covered are
 * voice recording with its fallback source and its permission answer, voice playback, opening
 * cached files through a content URI, per-thread notifications with a fetched avatar, EXIF
 * rotation of photos, and cutting or re-encoding video. MediaUtils keeps its recorder, player and
 * pending result in static fields, so launch() clears them, along with Mic's busy list and the
 * Dart hook, before each test. Results come back through Reply in call order: successes as their
 * values, errors as "code message" strings. Tests can therefore compare whole lists.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.*;
import android.view.Surface;
import androidx.core.app.NotificationCompat.MessagingStyle;
import com.sun.net.httpserver.HttpServer;
import com.teldetro.teldetro.MainActivity;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaUtilsTest.Mic.class)
public class MediaUtilsTest {
    /** A recorder whose start fails for the sources in {@code dead}, as a busy microphone's does. */
    @Implements(MediaRecorder.class)
    public static class Mic extends ShadowMediaRecorder {
        /**
         * Static, so it outlives a single test; launch() empties it.
         */
        static final List<Integer> dead = new ArrayList<>();

        @Implementation
        protected void start() {
            // The check comes before super.start(), so a busy source never reaches the recording
            // state.
            if (dead.contains(getAudioSource())) throw new IllegalStateException("busy");
            super.start();
        }
    }

    static class Reply extends ArrayList<Object> implements MethodResult {
        public void success(Object result) { add(result); }
        /**
         * Errors are kept as one string so they can be compared alongside successes in the same
         * list.
         */
        public void error(String code, String message, Object details) { add(code + " " + message); }
        /**
         * Records nothing, so an unanswered call leaves the list unchanged.
         */
        public void notImplemented() {}
    }

    private final List<String> dart = new ArrayList<>();
    private final Reply reply = new Reply();
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    private NotificationManager manager;

    @Before
    public void launch() {
        // Every call handed to PlatformChannel.dart is kept as "method arguments", the form the
        // notification tap test checks.
        PlatformChannel.dart = (call, result) -> dart.add(call.method + " " + call.arguments);
        MediaUtils.recorder = null;
        MediaUtils.player = null;
        MediaUtils.pendingResult = null;
        Mic.dead.clear();
        // setup() takes the activity through its whole start-up, so the app is running when each
        // test begins.
        app = Robolectric.buildActivity(MainActivity.class, null).setup();
        activity = app.get();
        manager = activity.getSystemService(NotificationManager.class);
    }

    private File cache(String name) {
        return new File(activity.getCacheDir(), name);
    }

    private String recording() {
        ShadowMediaRecorder rec = shadowOf(MediaUtils.recorder);
        // Reads "source path" or "source recording path", so one string checks the source, the
        // state and the file at once.
        return rec.getAudioSource() + (rec.getState() == ShadowMediaRecorder.STATE_RECORDING ? " recording " : " ")
                + rec.getOutputPath();
    }

    @Test
    public void recordVoiceRecordsAVoiceFileFallingBackToMic() {
        MediaUtils.recordVoice(activity, reply);
        // The success value is the new file's path. It must sit directly in the cache directory
        // with a tw-voice-*.m4a name.
        File file = new File((String) reply.get(0));
        assertEquals(activity.getCacheDir(), file.getParentFile());
        assertTrue(file.getName().matches("tw-voice-.*\\.m4a"));
        // VOICE_COMMUNICATION is the first source tried.
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION + " recording " + file, recording());
        MediaRecorder first = MediaUtils.recorder;

        // Voice communication busy: the microphone records into a new file; the earlier recorder is released.
        Mic.dead.add(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        MediaUtils.recordVoice(activity, reply);
        // The earlier recorder ends up released once a new recording is started.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        assertEquals(MediaRecorder.AudioSource.MIC + " recording " + reply.get(1), recording());
        // The fallback recording goes to a new file, not the one returned before.
        assertNotEquals(file.getPath(), reply.get(1));

        Mic.dead.add(MediaRecorder.AudioSource.MIC);
        MediaUtils.recordVoice(activity, reply);
        assertEquals("mic 麦克风没有打开", reply.get(2));
        // With both sources busy, the call ends with the mic error and leaves no recorder behind.
        assertNull(MediaUtils.recorder);
    }

    @Test
    public void microphoneAnswerRecordsForThePendingResultOnce() {
        String[] mic = {"android.permission.RECORD_AUDIO"};
        MediaUtils.pendingResult = reply;
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(41, mic, new int[] {0});
        // The second grant finds no pending result, so recording starts only once and reply gets
        // one entry.
        activity.onRequestPermissionsResult(41, mic, new int[] {0});
        assertEquals(MediaRecorder.AudioSource.VOICE_COMMUNICATION + " recording " + reply.get(0), recording());
        assertEquals(1, reply.size());

        Reply denied = new Reply();
        MediaUtils.pendingResult = denied;
        // -1 is PERMISSION_DENIED. Each answer clears pendingResult, so it is set again before the
        // next.
        activity.onRequestPermissionsResult(41, mic, new int[] {-1});
        MediaUtils.pendingResult = denied;
        // Empty arrays, as Android delivers when the request is interrupted, count as a denial
        // too.
        activity.onRequestPermissionsResult(41, new String[0], new int[0]);
        assertEquals(List.of("mic 请允许使用麦克风", "mic 请允许使用麦克风"), denied);
        assertNull(MediaUtils.pendingResult);
    }

    @Test
    public void playVoicePlaysOneAtATimeAndFailsWithVoice() {
        // Every source reports 1000 ms of media and no preparation delay, so advancing the clock
        // can play it to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setDataSource for this address throws, which gives the failure case.
        ShadowMediaPlayer.addException(toDataSource("http://x/bad.m4a"), new IOException("bad"));
        MediaUtils.playVoice(cache("a.m4a").getPath(), reply);
        MediaPlayer first = MediaUtils.player;
        MediaUtils.playVoice(cache("b.m4a").getPath(), reply);
        MediaPlayer second = MediaUtils.player;
        // Starting the second playback releases the first, so only one player is live.
        assertEquals("END STARTED", shadowOf(first).getState() + " " + shadowOf(second).getState());

        // Played to its end, it releases itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertNull(MediaUtils.player);
        MediaUtils.playVoice("http://x/bad.m4a", reply);
        // Each playback that started answers null; the unreadable address answers with the voice
        // error.
        assertEquals(Arrays.asList(null, null, "voice 这段语音打不开"), reply);
    }

    @Test
    public void openFileOffersAContentUriWithItsTypeOrFailsWithOpen() throws IOException {
        // doc is in the cache with an upper-case extension, notes has no extension, and outside
        // lies in the files directory.
        File doc = cache("Report.PDF"), notes = cache("notes"), outside = new File(activity.getFilesDir(), "x.pdf");
        assertTrue(doc.createNewFile() && notes.createNewFile() && outside.createNewFile());
        // The upper-case .PDF still yields application/pdf, and the file's place under the cache
        // directory shows up as /cache/ in the URI.
        assertEquals("content://com.teldetro.app.twfiles/cache/Report.PDF application/pdf", opened(doc));
        assertEquals("content://com.teldetro.app.twfiles/cache/notes */*", opened(notes));

        // A missing file and a file outside the cache each fail with their own open error. The two
        // nulls before them are the successes from the opened() calls.
        MediaUtils.openFile(activity, cache("gone.pdf").getPath(), reply);
        MediaUtils.openFile(activity, outside.getPath(), reply);
        assertEquals(Arrays.asList(null, null, "open 文件没有下载好", "open 打不开这个文件"), reply);
    }

    private String opened(File file) {
        MediaUtils.openFile(activity, file.getPath(), reply);
        // getNextStartedActivity removes the intent it returns, so each opened() call sees only
        // its own chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewing app needs read permission on the URI, or it could not open the content it is
        // given.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return view.getData() + " " + view.getType();
    }

    @Test
    public void showNotificationPostsOnePerThreadWhoseTapOpensIt() {
        // Ann writes twice on thread u:1, Bob asks for sound "none", and Sys has an empty thread.
        MediaUtils.showNotification(activity, "Ann", "hi", "", "u:1", "default");
        MediaUtils.showNotification(activity, "Bob", "yo", "", "g:2", "none");
        MediaUtils.showNotification(activity, "Ann", "again", "", "u:1", "default");
        MediaUtils.showNotification(activity, "Sys", "note", "", "", "default");
        Set<String> posted = new HashSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            MessagingStyle.Message message = MessagingStyle.extractMessagingStyleFromNotification(n).getMessages().get(0);
            posted.add(n.getChannelId() + " " + message.getPerson().getName() + ": " + message.getText() + " "
                    + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("thread")
                    + ((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0 ? " once" : ""));
        }
        // Ann's second message replaced her first, so three notifications remain. Only threaded
        // ones alert once, and "none" lands on the quiet channel.
        assertEquals(Set.of("teldetro-sys Ann: again u:1 once", "teldetro-quiet Bob: yo g:2 once",
                "teldetro-sys Sys: note "), posted);
        // The quiet channel has no sound, while the default one has.
        assertNull(manager.getNotificationChannel("teldetro-quiet").getSound());
        assertNotNull(manager.getNotificationChannel("teldetro-sys").getSound());

        // The id is the thread's hash with the sign bit cleared, so it is never negative. The same
        // thread always gets the same id, which is why Ann's two messages share one notification.
        Notification ann = shadowOf(manager).getNotification("u:1".hashCode() & Integer.MAX_VALUE);
        // publicVersion is what a secure lock screen shows: a fixed title and text in place of the
        // message.
        assertEquals("TeldeTro 你收到了一条新消息", text(ann.publicVersion));
        Intent tap = shadowOf(ann.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivering the tap intent to the running activity is what sends openThread with the
        // thread's id to Dart.
        app.newIntent(tap);
        assertEquals(List.of("openThread u:1"), dart);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void anHttpAvatarIsFetchedAndPostedAgainRound() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, read back later from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ann.png", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, with no length given in
            // advance.
            exchange.sendResponseHeaders(200, 0);
            png.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        int id = "u:1".hashCode() & Integer.MAX_VALUE;
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ann.png";
            MediaUtils.showNotification(activity, "Ann", "hi", url, "u:1", "default");
            Notification first = shadowOf(manager).getNotification(id), again;
            long end = System.currentTimeMillis() + 10000;
            // The first post comes without waiting for the download. The loop polls for up to 10 s
            // until a different Notification object, the re-post with the avatar, appears.
            while ((again = shadowOf(manager).getNotification(id)) == first && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            Bitmap avatar = again.getLargeIcon().getBitmap();
            // The 10x6 image comes back 6x6, cut to its shorter side for the round avatar.
            assertEquals("6x6", avatar.getWidth() + "x" + avatar.getHeight());
            // The re-post reuses the first post's PendingIntent, so a tap still opens the same
            // thread.
            assertSame(first.contentIntent, again.contentIntent);
            // Apart from the avatar, the re-post keeps the channel, title, text and public
            // version.
            assertEquals("teldetro-sys Ann hi " + text(first.publicVersion),
                    again.getChannelId() + " " + text(again) + " " + text(again.publicVersion));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void fixOrientationTurnsThePhotoAsItsExifSays() throws IOException {
        // 8x4, so that a quarter turn shows up as 4x8.
        Bitmap photo = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        File jpeg = cache("p.jpg");
        try (OutputStream out = new FileOutputStream(jpeg)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // EXIF orientation 6 is 90°, 3 180°, 8 270°, 1 normal.
        assertEquals("4x8 turned 0,1", turned(photo, jpeg, 6));
        assertEquals("8x4 turned -1,0", turned(photo, jpeg, 3));
        assertEquals("4x8 turned 0,-1", turned(photo, jpeg, 8));
        assertEquals("8x4", turned(photo, jpeg, 1));
        // With no path there is no EXIF to read, and the very same bitmap comes back.
        assertSame(photo, MediaUtils.fixOrientation(photo, null, null));
    }

    private static String turned(Bitmap photo, File jpeg, int orientation) throws IOException {
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // The orientation is written into the saved JPEG because fixOrientation reads it from the
        // file at the given path.
        exif.saveAttributes();
        return turned(photo, MediaUtils.fixOrientation(photo, jpeg.getPath(), null));
    }

    /** Size, and where the rotation took the x axis (legacy graphics keep the matrix, not pixels). */
    private static String turned(Bitmap photo, Bitmap out) {
        String size = out.getWidth() + "x" + out.getHeight();
        // The same instance means no rotation was applied, so only the size is reported.
        if (out == photo) return size;
        float[] x = {1, 0};
        // Mapping the unit x vector through the recorded matrix shows the turn: 90° takes (1,0) to
        // about (0,1). Rounding drops the float error.
        shadowOf(out).getCreatedFromMatrix().mapPoints(x);
        return size + " turned " + Math.round(x[0]) + "," + Math.round(x[1]);
    }

    private String video(String name, MediaFormat video) {
        String path = cache(name).getPath();
        // The file need not exist, because the shadow extractor serves the tracks registered for
        // the path. There is a 1000-byte video sample when a video format is given, and always a
        // 100-byte audio sample at 44100 Hz mono.
        if (video != null) ShadowMediaExtractor.addTrack(toDataSource(path), video, new byte[1000]);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        ShadowMediaExtractor.addTrack(toDataSource(path), audio, new byte[100]);
        return path;
    }

    private static String clip(Map clip) {
        File file = new File((String) clip.get("path"));
        String info = clip.get("mime") + " " + clip.get("name") + " " + clip.get("seconds") + " " + file.length();
        // Deleting fails the test unless the clip file was really written, and keeps it from
        // lingering into later tests.
        assertTrue(file.delete());
        return info;
    }

    @Test
    public void extractClipCopiesTheRangeOfItsTracks() throws IOException {
        String video = video("v.mp4", MediaFormat.createVideoFormat("video/avc", 640, 360));
        // Both tracks are kept, so 1000 + 100 = 1100 bytes; 1500 ms is reported as 2 seconds.
        assertEquals("video/mp4 clip.mp4 2 1100", clip(MediaUtils.extractClip(false, video, 0, 1500)));
        // true drops the 100-byte audio sample, leaving the 1000-byte video one.
        assertEquals("video/mp4 clip.mp4 2 1000", clip(MediaUtils.extractClip(true, video, 0, 1500)));
        // Robolectric's extractor puts every sample at 0 µs, before a range from 500 ms: nothing kept.
        assertEquals("video/mp4 clip.mp4 1 0", clip(MediaUtils.extractClip(false, video, 500, 800)));
    }

    @Test
    public void compressVideoRunsUpToTheEncoderSurfaceAndNeedsAVideoTrack() {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        // Notes the tw-* temp files present before the run, so the test can show that none are
        // added.
        Set<String> clips = new HashSet<>(Arrays.asList(tmp.list((dir, name) -> name.startsWith("tw-"))));
        List<MediaFormat> configured = new ArrayList<>();
        ShadowMediaCodec.CodecConfig.Codec codec = new ShadowMediaCodec.CodecConfig.Codec() {
            // Buffers pass through untouched; only the configuration matters here.
            public void process(ByteBuffer in, ByteBuffer out) {}

            // flags is 0 for a decoder and MediaCodec.CONFIGURE_FLAG_ENCODE for an encoder, which
            // is how this hook tells them apart.
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                configured.add(format);
                // The decoder is handed the encoder's input surface, which Robolectric does not make.
                if (flags == 0) throw new UnsupportedOperationException("decoder surface " + surface);
            }
        };
        // Input and output buffers of 512 bytes. The same hook serves both codecs, so configured
        // holds formats in the order they were configured.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, codec));
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, codec));
        // 1920x1080 at "medium": 720 px on the long side, 405 made even.
        MediaFormat portrait = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        // Rotation 90 makes the clip play portrait, though its stored frames stay 1920x1080.
        portrait.setInteger(MediaFormat.KEY_ROTATION, 90);
        String video = video("hd.mp4", portrait);
        assertEquals("decoder surface null", assertThrows(UnsupportedOperationException.class,
                () -> MediaUtils.compressVideo(video, 0, 1500, false, "medium")).getMessage());
        // The encoder is configured before the decoder, so its format comes first.
        MediaFormat encoder = configured.get(0);
        // 1080 × 720 / 1920 = 405, which is odd and becomes 404. 1400000 is the bit rate expected
        // for "medium".
        assertEquals("720x404 1400000", encoder.getInteger(MediaFormat.KEY_WIDTH) + "x"
                + encoder.getInteger(MediaFormat.KEY_HEIGHT) + " " + encoder.getInteger(MediaFormat.KEY_BIT_RATE));
        // Frames reach the unrotated encoder unrotated; only the muxer's hint turns them.
        assertEquals(0, configured.get(1).getInteger(MediaFormat.KEY_ROTATION));
        // The failed run leaves no temp clip behind.
        assertEquals(clips, new HashSet<>(Arrays.asList(tmp.list((dir, name) -> name.startsWith("tw-")))));

        // This file has only an audio track, so compression fails with IllegalStateException and a
        // fixed message.
        String sound = video("a.m4a", null);
        assertEquals("这段视频处理失败", assertThrows(IllegalStateException.class,
                () -> MediaUtils.compressVideo(sound, 0, 1500, false, "low")).getMessage());
    }
}
