/*
 * Media helpers run through static methods: recording voice to a cached m4a file, playing audio,
 * opening a local file in another app, posting messaging-style notifications, turning bitmaps
 * upright from EXIF, and cutting or re-encoding a stretch of video into a temporary mp4. The
 * recorder and player sit in static fields, so only one of each is live, and each start tears down
 * the one before it. Callback methods report through MethodResult success or error with a short
 * code and message. Both video paths return the map from buildClipInfo. In compressVideo, samples
 * flow extractor → decoder → encoder input surface → drainEncoder → muxer, and the audio track is
 * copied afterwards.
 */
package unnamed;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;

import com.teldetro.app.R;
import com.teldetro.teldetro.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;

/**
 * Never instantiated in the shown code; every member is static, so the state below is process-wide
 * and shared by every caller.
 */
public abstract class MediaUtils {
    /**
     * The live recorder between startRecording and whoever stops it; null when none has started or
     * the last start failed.
     */
    public static MediaRecorder recorder = null;
    public static File recordFile = null;
    /**
     * Wall-clock time, in milliseconds, at which the current recorder's start() returned.
     */
    public static long recordStartMillis = 0;
    public static MethodResult pendingResult = null;
    /**
     * The voice clip now playing; cleared by its completion listener or replaced by the next
     * playVoice call.
     */
    public static MediaPlayer player = null;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Returns bm rotated by 90, 180 or 270 degrees as its EXIF orientation says. A non-empty path
     * is read first and the bytes only as a fallback. Any other orientation, including the
     * mirrored ones, and any EXIF failure return the same bitmap untouched.
     */
    public static Bitmap fixOrientation(Bitmap  bm, String  path, byte[]  bytes) {
        float degrees;
        try {
            ExifInterface exif;
            // A null path throws here inside the try, so it also yields bm unchanged rather than
            // an exception.
            if (path.length() > 0) {
                exif = new ExifInterface(path);
            } else if (bytes != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                exif = new ExifInterface(stream);
            } else {
                return bm;
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                {
                    degrees = 90F;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180:
                {
                    degrees = 180F;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270:
                {
                    degrees = 270F;
                    break;
                }
                // ORIENTATION_NORMAL, the default when the tag is absent, and all flip values land
                // here.
                default:
                {
                    return bm;
                }
            }
        } catch (Throwable th) {
            return bm;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Created outside the try, so a failure while allocating the rotated bitmap reaches the
        // caller. A 90 or 270 rotation swaps the sides, so a 4000x3000 bitmap comes back as
        // 3000x4000, filtered because the last argument is true.
        Bitmap out = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        return out;
    }



    /**
     * Starts a fresh AAC recording from the given audio source into a new file in the cache
     * directory. It replaces any earlier recorder, and throws if preparing or starting fails.
     */
    public static void startRecording(BaseActivity context, int source) throws IOException {
        // The old recorder is reset and released before anything new is made, so two recorders
        // never hold the microphone at once; recordFile keeps pointing at the old file until a new
        // start succeeds.
        if (recorder != null) {
            recorder.reset();
        }
        if (recorder != null) {
            recorder.release();
        }
        recorder = null;

        // A unique name such as tw-voice-<random>.m4a, so earlier recordings are never
        // overwritten.
        File out = File.createTempFile("tw-voice-", ".m4a", context.getCacheDir());
        MediaRecorder rec = new MediaRecorder();
        rec.setAudioSource(source);
        rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 16 kHz mono-rate speech at 24 kbit/s, about 3 KB per second of audio.
        rec.setAudioSamplingRate(16000);
        rec.setAudioEncodingBitRate(24000);
        rec.setOutputFile(out.getAbsolutePath());
        // On failure the new recorder is released, its file deleted and the error rethrown. The
        // static fields stay cleared, so recordVoice can retry with the MIC source.
        try {
            rec.prepare();
            rec.start();
        } catch (Throwable th) {
            rec.release();
            out.delete();
            throw th;
        }
        recorder = rec;
        recordFile = out;
        // Set only after start() succeeded, so the three fields always describe the same running
        // recording.
        recordStartMillis = System.currentTimeMillis();
    }


    /**
     * Tries the voice-communication source first, which the platform tunes for calls, and on any
     * failure retries once with MIC. The callback gets the file path on success, or the mic error
     * when both attempts fail.
     */
    public static void recordVoice(BaseActivity context, final MethodResult callback) {
        try {
            startRecording(context, MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            // recordFile is set by a successful start, so this is that recording's path.
            String path = recordFile != null ? recordFile.getAbsolutePath() : null;
            callback.success(path);
        } catch (Throwable unused) {
            // Fall back to the plain microphone source
            try {
                startRecording(context, MediaRecorder.AudioSource.MIC);
                String path = recordFile != null ? recordFile.getAbsolutePath() : null;
                callback.success(path);
            } catch (Throwable unused2) {
                callback.error("mic", "麦克风没有打开", null);
            }
        }
    }

    /** Starts the recording that waited for the microphone permission (request 41). */
    public static void onMicPermissionGranted(BaseActivity context, MethodResult callback) {
        recordVoice(context, callback);
    }

    /**
     * Hands an existing file to another app through a chooser, via a content URI with read
     * permission, and reports success as soon as the chooser is started.
     */
    public static void openFile(BaseActivity context, String path, MethodResult callback) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                callback.error("open", "文件没有下载好", null);
                return;
            }
            // The authority is the package name plus .twfiles and must match a FileProvider
            // declared for the app; any failure here, such as a file outside its configured paths,
            // ends in the generic open error below.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".twfiles", file);
            String type = "*/*";
            String ext = FilesKt.getExtension(file).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime != null) {
                type = mime;
            }
            Intent filechooserIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The chooser lets the user pick the viewer on every call instead of using a saved
            // default.
            context.startActivity(Intent.createChooser(filechooserIntent, "打开方式"));
            callback.success(null);
        } catch (ActivityNotFoundException unused) {
            callback.error("open", "没有可以打开这个文件的应用", null);
        } catch (Throwable unused) {
            callback.error("open", "打不开这个文件", null);
        }
    }

    /**
     * Plays a clip from a URL or local path, stopping and releasing any clip already playing
     * first. It reports success once playback has started.
     */
    public static void playVoice(String url, MethodResult callback) {
        // The old player must be stopped and released before the field is dropped, otherwise its
        // native resources would stay held.
        if (player != null) {
            player.stop();
        }
        if (player != null) {
            player.release();
        }
        player = null;
        MediaPlayer p = null;
        try {
            p = new MediaPlayer();
            if (url.startsWith("http")) {
                p.setDataSource(url);
            } else {
                p.setDataSource(url);
            }
            // The player releases itself when playback ends and clears the shared field, so a
            // later playVoice finds nothing to stop.
            p.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    m.release();
                    player = null;
                }
            });
            // prepare() is synchronous, so for an http URL this returns only after enough data has
            // been fetched; a failure here releases the half-built player in the catch.
            p.prepare();
            p.start();
            player = p;
            callback.success(null);
        } catch (Throwable unused) {
            if (p != null) p.release();
            callback.error("voice", "这段语音打不开", null);
        }
    }

    /**
     * Posts one message notification at once, then, when avatar is an http URL, starts a
     * background task to repost it. The channel depends on notificationSound, and threadId picks
     * both the notification id and the thread the tap opens.
     */
    public static void showNotification(BaseActivity context, String body, String title, String avatar, String threadId, String notificationSound) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Android keeps the sound of a channel once created, so silent and sounding messages use
        // two separate channel ids; the value none selects the quiet one.
        String channelId = notificationSound.equals("none") ? "teldetro-quiet" : "teldetro-sys";
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(
                channelId,
                context.getString(R.string.message_channel),
                NotificationManager.IMPORTANCE_DEFAULT
            );
            // Creating a channel that already exists does not reset it, so calling this on every
            // notification is harmless.
            if (notificationSound.equals("none")) channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Request code 42 is used only for this request; the method does not wait for the
                // answer and goes on to post the notification.
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 42);
            }
        }
        // Same thread, same id, so a new message replaces the thread's previous notification. An
        // empty threadId gets a time-based id instead, so each such message stays separate. The
        // mask clears the sign bit, so a hash of -5 becomes 2147483643.
        int notifId = threadId.length() == 0 ? (int)(System.currentTimeMillis() % Integer.MAX_VALUE) : threadId.hashCode() & 2147483647;
        Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap circleIcon = NotificationIcons.fromBitmap(appIcon);

        String meLabel = context.getString(R.string.notification_me);
        Person me = new Person.Builder().setName(meLabel).build();
        // Public version shown on the lock screen instead of the message content
        NotificationCompat.Builder publicBuilder = new NotificationCompat.Builder(context, channelId);
        publicBuilder.setSmallIcon(R.mipmap.ic_launcher);
        publicBuilder.setContentTitle("TeldeTro");
        publicBuilder.setContentText(context.getString(R.string.hidden_message));
        Notification placeholder = publicBuilder.build();

        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and hands it the new intent
        // rather than stacking another copy.
        Intent intent = (new Intent(context, MainActivity.class))
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("thread", threadId);
        // Using notifId as the request code keeps one PendingIntent per thread;
        // FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_IMMUTABLE is required for targets on
        // API 31 and above.
        PendingIntent tap = PendingIntent.getActivity(
            context, notifId, intent, 
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // onlyAlertOnce is true only for messages with a thread id, so replacing a notification
        // already shown under the same id does not sound again.
        Notification notification = messageNotification(context, channelId, me, circleIcon, body, title, placeholder,
                tap, threadId.length() > 0);
        manager.notify(notifId, notification);

        // Only http(s) avatars are fetched; any other value leaves the launcher-based icon in
        // place.
        if (avatar.startsWith("http")) {
            new Thread(new AvatarNotificationTask(context, avatar, body, me, title, channelId, placeholder, tap, manager, notifId)).start();
        }
    }

    /**
     * A message notification: the message in the messaging style, with icon (when there is one) as
     * the large icon and the author's picture, and placeholder as the version the lock screen shows.
     * showNotification posts it, and AvatarNotificationTask posts it again with the fetched avatar.
     */
    public static Notification messageNotification(Context context, String channelId, Person me, Bitmap icon,
            String body, String title, Notification placeholder, PendingIntent tap, boolean onlyAlertOnce) {
        IconCompat ic = icon != null ? IconCompat.createWithBitmap(icon) : null;
        // body serves as the author's name and the content title, and title as the message text
        // and content text.
        Person author = new Person.Builder().setName(body).setIcon(ic).build();
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(me);
        style.addMessage(title, System.currentTimeMillis(), author);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(icon);
        builder.setContentTitle(body);
        builder.setContentText(title);
        builder.setStyle(style);
        // high priority, private visibility
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setPublicVersion(placeholder);
        builder.setContentIntent(tap);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(onlyAlertOnce);
        return builder.build();
    }

    /**
     * Cuts the stretch between fromSeconds and toSeconds out of input and re-encodes its first
     * video track to H.264, scaled down to fit the quality's longest side. The first audio track
     * is copied as is unless videoOnly is set. Returns buildClipInfo for a temp mp4, or throws
     * after deleting it.
     */
    public static Map compressVideo(
        String input,
        int fromSeconds,
        int toSeconds,
        boolean videoOnly,
        String quality
    ) throws IOException {
        // low → 480 px at 600 kbit/s, high → 1080 px at 3.5 Mbit/s, original → 1920 px at 8
        // Mbit/s; any other string keeps 720 px at 1.4 Mbit/s.
        int maxSide = 720;
        switch (quality) {
            case "low":
            {
                maxSide = 480;
                break;
            }
            case "high":
            {
                maxSide = 1080;
                break;
            }
            case "original":
            {
                maxSide = 1920;
                break;
            }
        }
        int bitrate = 1400000;
        switch (quality) {
            case "low":
            {
                bitrate = 600000;
                break;
            }
            case "high":
            {
                bitrate = 3500000;
                break;
            }
            case "original":
            {
                bitrate = 8000000;
                break;
            }
        }
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(input);

        MediaFormat videoFormat = null;
        Ref.ObjectRef<MediaFormat> audioFormat = new Ref.ObjectRef<>();
        int videoIndex = -1;
        int audioIndex = -1;
        int trackCount = extractor.getTrackCount();
        // Keeps the first video track and the first audio track found; later tracks of either kind
        // are ignored.
        for(int index = 0; index < trackCount; index++) {
            MediaFormat format = extractor.getTrackFormat(index);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null) {
                if (videoIndex < 0 && mime.startsWith("video/")) {
                    videoIndex = index;
                    videoFormat = format;
                } else if (audioIndex < 0 && mime.startsWith("audio/")) {
                    audioIndex = index;
                    audioFormat.element = format;
                }
            }
        }
        if (videoFormat == null) {
            extractor.release();
            throw new IllegalStateException("这段视频处理失败");
        } else {
            String mime = videoFormat.getString(MediaFormat.KEY_MIME);
            if (mime == null) {
                mime = "video/avc";
            }
            int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // When crop keys are present the visible size is used, since the coded size may
            // include padding rows; crop 0..1919 by 0..1079 gives 1920x1080.
            if (videoFormat.containsKey(MediaFormat.KEY_CROP_RIGHT)
                && videoFormat.containsKey(MediaFormat.KEY_CROP_LEFT)
                && videoFormat.containsKey(MediaFormat.KEY_CROP_BOTTOM)
                && videoFormat.containsKey(MediaFormat.KEY_CROP_TOP)) {
                width = videoFormat.getInteger(MediaFormat.KEY_CROP_RIGHT) - videoFormat.getInteger(MediaFormat.KEY_CROP_LEFT) + 1;
                height = videoFormat.getInteger(MediaFormat.KEY_CROP_BOTTOM) - videoFormat.getInteger(MediaFormat.KEY_CROP_TOP) + 1;
            }
            int rotation = videoFormat.containsKey(MediaFormat.KEY_ROTATION) ? videoFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
            // Never above 1, so video is only shrunk. For 1920x1080 at 720: scale 0.375 gives
            // 720x405, and the height is rounded down to the even 404. A 640x360 source stays
            // 640x360.
            float scale = Math.min(1.0F, (float) maxSide / Math.max(width, height));
            // Output dimensions must be even
            int outWidth = Math.max(2, MathKt.roundToInt(width * scale) / 2 * 2);
            int outHeight = Math.max(2, MathKt.roundToInt(height * scale) / 2 * 2);

            // Placed in the default temporary directory; deleted on every failure path.
            File output = File.createTempFile("tw-", ".mp4");
            MediaMuxer muxer = null;
            MediaCodec encoder = null;
            Surface surface = null;
            MediaCodec decoder = null;
            Ref.BooleanRef writing = new Ref.BooleanRef();
            try {
                // Format 0 is MPEG-4 output. The rotation from the source goes into the container
                // as a hint instead of being applied to pixels.
                muxer = new MediaMuxer(output.getAbsolutePath(), 0);
                muxer.setOrientationHint(rotation);

                MediaFormat encodeFormat = MediaFormat.createVideoFormat("video/avc", outWidth, outHeight);
                encodeFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
                encodeFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                encodeFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                encodeFormat.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
                );
                encoder = MediaCodec.createEncoderByType("video/avc");
                // Flag 1 configures the codec as an encoder; COLOR_FormatSurface means input comes
                // from a surface, not byte buffers.
                encoder.configure(encodeFormat, null, null, 1);
                // The input surface must be created after configure and before start.
                surface = encoder.createInputSurface();
                encoder.start();

                // The decoder renders straight into the encoder's input surface
                decoder = MediaCodec.createDecoderByType(mime);
                // The decoder must not rotate frames itself: they keep the unrotated output size
                // and the muxer's orientation hint does the rotation.
                videoFormat.setInteger(MediaFormat.KEY_ROTATION, 0);
                decoder.configure(videoFormat, surface, null, 0);
                decoder.start();
                extractor.selectTrack(videoIndex);
                // Multiplying by 1000 to get microseconds means the code treats fromSeconds and
                // toSeconds as milliseconds: 2500 becomes 2,500,000 µs, which is 2.5 s.
                long fromUs = fromSeconds * 1000L;
                long toUs = toSeconds * 1000L;
                // Mode 0 seeks to the sync sample at or before fromUs, so decoding starts at a key
                // frame and the frames before fromUs are decoded but dropped below.
                extractor.seekTo(fromUs, 0);

                Ref.IntRef muxerVideoIndex = new Ref.IntRef();
                muxerVideoIndex.element = -1;
                Ref.IntRef muxerAudioIndex = new Ref.IntRef();
                muxerAudioIndex.element = -1;
                Ref.BooleanRef eos = new Ref.BooleanRef();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean inputDone = false;
                boolean decoderDone = false;
                while (!eos.element) {
                    if (!inputDone) {
                        int inputIndex = decoder.dequeueInputBuffer(10000L);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = decoder.getInputBuffer(inputIndex);
                            int sampleSize = inputBuffer == null ? -1 : extractor.readSampleData(inputBuffer, 0);
                            long sampleTimeUs = extractor.getSampleTime();
                            // A missing sample or one past toUs ends the input: an empty buffer
                            // with flag 4, end of stream, is queued once and nothing more is read.
                            if (sampleSize >= 0 && sampleTimeUs <= toUs) {
                                decoder.queueInputBuffer(inputIndex, 0, sampleSize, sampleTimeUs, extractor.getSampleFlags());
                                extractor.advance();
                            } else {
                                decoder.queueInputBuffer(inputIndex, 0, 0, 0L, 4);
                                inputDone = true;
                            }
                        }
                    }
                    if (!decoderDone) {
                        int outputIndex = decoder.dequeueOutputBuffer(info, 10000L);
                        if (outputIndex >= 0) {
                            // Releasing with render true pushes the frame onto the encoder's
                            // surface; only real frames at or after fromUs are rendered, so
                            // lead-in frames from the key-frame seek never reach the output.
                            boolean renderOutput = info.size > 0 && info.presentationTimeUs >= fromUs && (info.flags & 4) == 0;
                            decoder.releaseOutputBuffer(outputIndex, renderOutput);
                            if ((info.flags & 4) != 0) {
                                // When the decoder's end of stream comes out, the encoder is told
                                // its input has ended and drained.
                                drainEncoder(encoder, info, writing, fromUs, muxer, muxerVideoIndex, eos, videoOnly, audioFormat, muxerAudioIndex, true);
                                decoderDone = true;
                            }
                        }
                    }
                    // Runs on every pass to move finished encoder output into the muxer; the loop
                    // ends only when drainEncoder sees the encoder's own end of stream and sets
                    // eos.
                    drainEncoder(encoder, info, writing, fromUs, muxer,  muxerVideoIndex, eos, videoOnly,  audioFormat, muxerAudioIndex, false);
                }
                // Copy the audio track unchanged
                if (!videoOnly && muxerAudioIndex.element >= 0 && audioIndex >= 0) {
                    extractor.unselectTrack(videoIndex);
                    extractor.selectTrack(audioIndex);
                    extractor.seekTo(fromUs, 0);
                    // Each audio sample is read whole into this 256 KiB buffer and written with
                    // its time shifted by fromUs, just as the video timestamps are.
                    ByteBuffer buffer = ByteBuffer.allocate(262144);
                    MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
                    while (true) {
                        audioInfo.offset = 0;
                        audioInfo.size = extractor.readSampleData(buffer, 0);
                        if (audioInfo.size < 0) {
                            break;
                        }
                        long sampleTimeUs = extractor.getSampleTime();
                        if (sampleTimeUs > toUs) {
                            break;
                        }
                        if (sampleTimeUs >= fromUs) {
                            audioInfo.presentationTimeUs = sampleTimeUs - fromUs;
                            audioInfo.flags = extractor.getSampleFlags();
                            muxer.writeSampleData(muxerAudioIndex.element, buffer, audioInfo);
                        }
                        extractor.advance();
                    }
                }
                decoder.stop();
                decoder.release();
                encoder.stop();
                encoder.release();
                surface.release();
                // The muxer is started only in drainEncoder when the encoder reports its format,
                // and stopping one never started throws, so the flag guards it.
                if (writing.element) {
                    muxer.stop();
                }
                muxer.release();
                extractor.release();
            } catch (Throwable th) {
                // A failed codec or muxer call releases everything it holds and drops the temp file.
                if (decoder != null) decoder.release();
                if (encoder != null) encoder.release();
                if (surface != null) surface.release();
                if (muxer != null) muxer.release();
                extractor.release();
                output.delete();
                throw th;
            }
            // writing is true once the muxer started, meaning the encoder produced an output
            // format.
            if (writing.element) {
                return buildClipInfo(output, fromSeconds, toSeconds);
            } else {
                // If no encoded frame was written, the temp file is deleted and the run fails.
                output.delete();
                throw new IllegalStateException("这段视频处理失败");
            }
        }
    }

  /**
   * Pulls every encoded buffer that is ready and writes it to the muxer, with timestamps moved
   * back by fromUs. The first format change adds the video track and, unless videoOnly, the audio
   * track, then starts the muxer. Sets eos when the encoder's end-of-stream buffer arrives.
   */
  public static final void drainEncoder(
    MediaCodec encoder,
    MediaCodec.BufferInfo info,
    Ref.BooleanRef writing,
    long fromUs,
    MediaMuxer muxer,
    Ref.IntRef videoIndex,
    Ref.BooleanRef eos,
    boolean videoOnly,
    Ref.ObjectRef<MediaFormat> audioFormat,
    Ref.IntRef audioIndex,
    boolean endOfStream
) {
    int outputIndex;
    if (endOfStream) {
        // With endOfStream, the surface-fed encoder is told no more frames will come, so it can
        // flush and emit its end-of-stream buffer.
        encoder.signalEndOfInputStream();
    }
    // -1: no output yet, -2: output format changed
    while((outputIndex = encoder.dequeueOutputBuffer(info, 10000L)) != -1) {
            // Only the first format change adds tracks and starts the muxer; writing keeps a
            // second one from adding tracks again. Other negative codes, such as output buffers
            // changed, just loop again.
            if (outputIndex == -2) {
                MediaFormat format = encoder.getOutputFormat();
                if (!writing.element) {
                    int trackIndex = muxer.addTrack(format);
                    videoIndex.element = trackIndex;
                    if (!videoOnly && audioFormat.element != null) {
                        int audioTrackIndex = muxer.addTrack(audioFormat.element);
                        audioIndex.element = audioTrackIndex;
                    }
                    muxer.start();
                    writing.element = true;
                }
            } else if (outputIndex >= 0) {
                ByteBuffer outputBuffer = encoder.getOutputBuffer(outputIndex);
                // Flag 2 marks codec config data, which the muxer already took from the track
                // format, so it is skipped; nothing is written before the muxer starts.
                if (outputBuffer != null && info.size > 0 && writing.element && (info.flags & 2) == 0) {
                    // Shifts the clip to start near zero: a frame at 2,533,333 µs with fromUs
                    // 2,500,000 is written at 33,333.
                    if (info.presentationTimeUs >= fromUs) {
                        info.presentationTimeUs -= fromUs;
                    }
                    muxer.writeSampleData(videoIndex.element, outputBuffer, info);
                }
                encoder.releaseOutputBuffer(outputIndex, false);
                // Flag 4 is the encoder's end of stream. If a timeout ends the loop before it
                // arrives, the caller's loop calls again until eos is set.
                if ((info.flags & 4) != 0) {
                    eos.element = true;
                    break;
                }
            }
        }
    }

    /**
     * Describes a finished clip for the caller: its absolute path, the type video/mp4, the name
     * clip.mp4 and its length in whole seconds, at least 1.
     */
    public static Map buildClipInfo(File file, int fromSeconds, int toSeconds) {
        // The difference is in milliseconds: 2500 to 7500 gives 5000 / 1000 = 5 seconds, and a 300
        // ms clip rounds to 0 and is lifted to 1.
        int duration = Math.max(1, MathKt.roundToInt((double) (toSeconds - fromSeconds) / 1000d));
        return MapsKt.mapOf(
            new Pair[] {
                new Pair("path", file.getAbsolutePath()),
                new Pair("mime", "video/mp4"),
                new Pair("name", "clip.mp4"),
                new Pair("seconds", duration)
            }
        );
    }
    

    
    /**
     * Copies the stretch between fromSeconds and toSeconds into a temp mp4 without re-encoding. It
     * takes every video track and, unless videoOnly, every audio track. Returns buildClipInfo, or
     * deletes the file and rethrows on failure.
     */
    public static Map extractClip(boolean videoOnly, String input, int fromSeconds, int toSeconds) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(input);
        File output = File.createTempFile("tw-", ".mp4");
        MediaMuxer muxer = new MediaMuxer(output.getAbsolutePath(), 0);
        try {
            ArrayList indices = new ArrayList();
            int trackCount = extractor.getTrackCount();
            for(int index = 0; index < trackCount; index++) {
                MediaFormat format = extractor.getTrackFormat(index);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Every track of a matching kind is kept, not just the first, and each source
                // index is paired with its muxer index.
                if (mime != null && (mime.startsWith("video/") || !videoOnly && mime.startsWith("audio/"))) {
                    extractor.selectTrack(index);
                    int muxerIndex = muxer.addTrack(format);
                    indices.add(new Pair(index, muxerIndex));
                    extractor.unselectTrack(index);
                }
            }
            // All tracks are added before start, as MediaMuxer requires; the copy loop below then
            // writes the tracks one after another.
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1048576);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            Iterator entries = indices.iterator();
            while(entries.hasNext()) {
                Pair pair = (Pair)entries.next();
                int sourceIndex = ((Number) pair.getFirst()).intValue();
                int destIndex = ((Number) pair.getSecond()).intValue();
                extractor.selectTrack(sourceIndex);
                // As in compressVideo, the bounds times 1000 are microseconds, so they are taken
                // as milliseconds.
                long fromUs = fromSeconds * 1000L;
                long toUs = toSeconds * 1000L;
                // Each track is seeked again from its own sync sample at or before fromUs, since
                // only one track is selected at a time.
                extractor.seekTo(fromUs, 0);
                while(true) {
                    info.offset = 0;
                    info.size = extractor.readSampleData(buffer, 0);
                    if (info.size < 0) {
                        break;
                    }
                    long sampleTimeUs = extractor.getSampleTime();
                    if (sampleTimeUs > toUs) {
                        break;
                    }
                    // Samples between the sync point and fromUs are read but not written; their
                    // number depends on where the key frames fall.
                    if (sampleTimeUs >= fromUs) {
                        info.presentationTimeUs = sampleTimeUs - fromUs;
                        info.flags = extractor.getSampleFlags();
                        muxer.writeSampleData(destIndex, buffer, info);
                    }
                    extractor.advance();
                }
                extractor.unselectTrack(sourceIndex);
            }
            muxer.stop();
            muxer.release();
            extractor.release();
            return buildClipInfo(output, fromSeconds, toSeconds);
        } catch (Throwable th) {
            // The muxer and extractor are released and the partial file deleted before the error
            // reaches the caller.
            muxer.release();
            extractor.release();
            output.delete();
            throw th;
        }
    }
    
 }
