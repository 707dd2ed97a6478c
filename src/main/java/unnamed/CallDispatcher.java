/*
 * Routes callbacks from several unrelated interfaces through one class, choosing behaviour by the
 * int mode fixed at construction. apply converts values: it turns a Bundle into an eu and an eu
 * into a Bundle, reads single fields, and names an extractor class. b builds extractor arrays, and
 * invoke handles ky and jy events against an oy sink. onMethodCall serves call-related
 * method-channel requests and reads and writes CallManager's static state (callId, ringtone,
 * context, activity, pendingResult). The static helpers build exception messages, and
 * rethrowUnchecked rethrows any Throwable without wrapping it.
 */
package unnamed;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Surface;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.components.ComponentRegistrar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.components.ComponentRegistrarProcessor;
import com.teldetro.app.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class CallDispatcher implements sa0, m1, ry0, yj0, MethodCallHandler, lh1, ur0, ComponentRegistrarProcessor {
    /**
     * Shared instances for modes 0 to 3. No switch below lists these modes, so they always take
     * the default branch: ns0.n in apply, e4 in b, and a null check in invoke.
     */
    public static final CallDispatcher MODE_ZERO = new CallDispatcher(0);
    public static final CallDispatcher MODE_ONE = new CallDispatcher(1);
    public static final CallDispatcher MODE_TWO = new CallDispatcher(2);
    public static final CallDispatcher MODE_THREE = new CallDispatcher(3);

    // Selects which behaviour each callback performs.
    public final int mode;

    /**
     * The argument is ignored and the mode is fixed at 17, which no switch lists, so this instance
     * also takes every default branch.
     */
    public CallDispatcher(a6 unused) {
        this.mode = 17;
    }

    public CallDispatcher(int mode) {
        this.mode = mode;
    }

    /**
     * The message is the prefix followed by both values with no separator, so ("bad ", 3, "x")
     * yields "bad 3x". The method never returns normally.
     */
    public static void throwIllegalArgument(Object first, Object second, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    /**
     * Appends the value and a final period to the prefix, so ("no id ", 7) gives "no id 7.", then
     * throws.
     */
    public static void throwRuntimeException(Object value, String prefix) {
        String message = new StringBuilder(prefix).append(value).append((Object) ".").toString();
        throw new RuntimeException(message);
    }

    /**
     * Concatenates the prefix and all seven parts in order with no separators before throwing.
     * Null parts appear as "null" because StringBuilder.append(Object) writes that text.
     */
    public static void throwIllegalArgumentDetailed(String prefix, Object part1, Object part2, Object part3,
            Object part4, Object part5, Object part6, Object part7) {
        String message = new StringBuilder(prefix).append(part1).append(part2).append(part3).append(part4)
                .append(part5).append(part6).append(part7).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * Passes all three flags straight to h31.e and returns its list unchanged. Any f31 it raises
     * propagates to the caller.
     */
    public List a(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws f31 {
        return h31.e(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
    }

    @Override
    public Object apply(Object o) {
        // Each case casts the argument to the type its mode expects, so a value of any other type
        // fails with ClassCastException.
        switch (this.mode) {
            case 14:
                {
                    pa0 extractor = (pa0) o;
                    // Returns only the runtime class's simple name, which is enough to tell
                    // extractor implementations apart.
                    return extractor.getClass().getSimpleName();
                }
            case 20:
                {
                    // Rebuilds an eu from a Bundle laid out by case 21. Each optional key that is
                    // absent falls back to an unset value: Integer.MIN_VALUE for ints, and the
                    // negative of Float.MAX_VALUE for most floats.
                    Bundle bundle = (Bundle) o;
                    CharSequence text = bundle.getCharSequence(eu.s);
                    // Spans are restored only when both the text and the span list exist.
                    // SpannableString.valueOf gives a mutable copy that setSpan can change.
                    if (text != null) {
                        ArrayList customSpans = bundle.getParcelableArrayList(eu.t);
                        if (customSpans != null) {
                            SpannableString spannable = SpannableString.valueOf(text);
                            text = spannable;
                            int size = customSpans.size();
                            int index = 0;
                            while (index < size) {
                                Bundle spanBundle = (Bundle) customSpans.get(index);
                                index++;
                                int start = spanBundle.getInt(pu.a);
                                int end = spanBundle.getInt(pu.b);
                                int flags = spanBundle.getInt(pu.c);
                                // A missing type reads as -1. That matches none of the four
                                // branches, so such span bundles are skipped rather than rejected.
                                int type = spanBundle.getInt(pu.d, -1);
                                Bundle params = spanBundle.getBundle(pu.e);
                                if (type == 1) {
                                    // Types 1, 2 and 4 read their parameters from the nested
                                    // bundle, so the bundle must be present for them. Type 3
                                    // carries no parameters.
                                    spannable.setSpan(new uo1(Objects.requireNonNull(params.getString(uo1.c)),
                                            params.getInt(uo1.d)), start, end, flags);
                                } else if (type == 2) {
                                    spannable.setSpan(new j42(params.getInt(j42.d), params.getInt(j42.e),
                                            params.getInt(j42.f)), start, end, flags);
                                } else if (type == 3) {
                                    spannable.setSpan(new uo0(), start, end, flags);
                                } else if (type == 4) {
                                    spannable.setSpan(new ge2(Objects.requireNonNull(params.getString(ge2.b))),
                                            start, end, flags);
                                }
                            }
                        }
                    }
                    Layout.Alignment textAlignment = (Layout.Alignment) bundle.getSerializable(eu.u);
                    Layout.Alignment multiRowAlignment = (Layout.Alignment) bundle.getSerializable(eu.v);
                    // A bitmap may arrive as a Parcelable or as encoded bytes (case 21 writes
                    // bytes). Whichever source supplies it, the text is dropped, so the result
                    // holds a bitmap or text but never both.
                    Bitmap bitmap = (Bitmap) bundle.getParcelable(eu.w);
                    if (bitmap == null) {
                        byte[] bitmapBytes = bundle.getByteArray(eu.x);
                        if (bitmapBytes != null) {
                            bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                            text = null;
                        }
                    } else {
                        text = null;
                    }
                    String lineKey = eu.y;
                    String lineTypeKey = eu.z;
                    float line;
                    int lineType;
                    // Line and line type are kept only as a pair. If either key is missing, both
                    // become unset, so a line value never appears with an unset type.
                    if (bundle.containsKey(lineKey) && bundle.containsKey(lineTypeKey)) {
                        line = bundle.getFloat(lineKey);
                        lineType = bundle.getInt(lineTypeKey);
                    } else {
                        line = -3.4028235E38F;
                        lineType = Integer.MIN_VALUE;
                    }
                    String lineAnchorKey = eu.A;
                    int lineAnchor = bundle.containsKey(lineAnchorKey) ? bundle.getInt(lineAnchorKey) : Integer.MIN_VALUE;
                    String positionKey = eu.B;
                    float position = bundle.containsKey(positionKey) ? bundle.getFloat(positionKey) : -3.4028235E38F;
                    String positionAnchorKey = eu.C;
                    int positionAnchor = bundle.containsKey(positionAnchorKey)
                            ? bundle.getInt(positionAnchorKey) : Integer.MIN_VALUE;
                    String textSizeKey = eu.E;
                    String textSizeTypeKey = eu.D;
                    float textSize;
                    int textSizeType;
                    // Text size and its type follow the same pairing rule as line and line type.
                    if (bundle.containsKey(textSizeKey) && bundle.containsKey(textSizeTypeKey)) {
                        textSize = bundle.getFloat(textSizeKey);
                        textSizeType = bundle.getInt(textSizeTypeKey);
                    } else {
                        textSize = -3.4028235E38F;
                        textSizeType = Integer.MIN_VALUE;
                    }
                    String sizeKey = eu.F;
                    float size = bundle.containsKey(sizeKey) ? bundle.getFloat(sizeKey) : -3.4028235E38F;
                    String bitmapHeightKey = eu.G;
                    float bitmapHeight = bundle.containsKey(bitmapHeightKey)
                            ? bundle.getFloat(bitmapHeightKey) : -3.4028235E38F;
                    String windowColorKey = eu.H;
                    int windowColor;
                    boolean hasWindowColor;
                    // The colour is read only when its key exists. windowColorSet below is true
                    // only if the flag is true and the colour was actually present.
                    if (bundle.containsKey(windowColorKey)) {
                        windowColor = bundle.getInt(windowColorKey);
                        hasWindowColor = true;
                    } else {
                        windowColor = -16777216;
                        hasWindowColor = false;
                    }
                    boolean windowColorSet = bundle.getBoolean(eu.I, false) && hasWindowColor;
                    String verticalTypeKey = eu.J;
                    int verticalType = bundle.containsKey(verticalTypeKey)
                            ? bundle.getInt(verticalTypeKey) : Integer.MIN_VALUE;
                    String shearKey = eu.K;
                    // Shear and z-index default to 0 instead of an unset sentinel, so a missing
                    // key looks the same as an explicit zero.
                    float shearDegrees = bundle.containsKey(shearKey) ? bundle.getFloat(shearKey) : 0.0F;
                    String zIndexKey = eu.L;
                    int zIndex = bundle.containsKey(zIndexKey) ? bundle.getInt(zIndexKey) : 0;
                    return new eu(text, textAlignment, multiRowAlignment, bitmap, line, lineType, lineAnchor, position,
                            positionAnchor, textSizeType, textSize, size, bitmapHeight, windowColorSet, windowColor,
                            verticalType, shearDegrees, zIndex);
                }
            case 21:
                {
                    // Writes an eu into a Bundle that case 20 can read back. Every scalar field is
                    // stored unconditionally, so on a round trip case 20 always finds the line and
                    // size pairs and the colour key.
                    eu cue = (eu) o;
                    Bitmap bitmap = cue.d;
                    Bundle bundle = new Bundle();
                    CharSequence text = cue.a;
                    if (text != null) {
                        bundle.putCharSequence(eu.s, text);
                        if (text instanceof Spanned) {
                            Spanned spanned = (Spanned) text;
                            // read for its class-initialisation side effect
                            String startKey = pu.a;
                            // Spans are gathered by class in the fixed order 1, 2, 3, 4, each
                            // tagged with the type number that case 20 switches on. Spans of other
                            // classes are not stored.
                            ArrayList list = new ArrayList<>();
                            for (uo1 span : spanned.getSpans(0, spanned.length(), uo1.class)) {
                                Bundle params = new Bundle();
                                params.putString(uo1.c, span.a);
                                params.putInt(uo1.d, span.b);
                                list.add(pu.a(spanned, span, 1, params));
                            }
                            for (j42 span : spanned.getSpans(0, spanned.length(), j42.class)) {
                                Bundle params = new Bundle();
                                params.putInt(j42.d, span.a);
                                params.putInt(j42.e, span.b);
                                params.putInt(j42.f, span.c);
                                list.add(pu.a(spanned, span, 2, params));
                            }
                            for (uo0 span : spanned.getSpans(0, spanned.length(), uo0.class)) {
                                list.add(pu.a(spanned, span, 3, null));
                            }
                            for (ge2 span : spanned.getSpans(0, spanned.length(), ge2.class)) {
                                Bundle params = new Bundle();
                                params.putString(ge2.b, span.a);
                                list.add(pu.a(spanned, span, 4, params));
                            }
                            // The span list is stored only when it is non-empty. Case 20 then
                            // treats the text as plain.
                            if (!list.isEmpty()) {
                                bundle.putParcelableArrayList(eu.t, list);
                            }
                        }
                    }
                    bundle.putSerializable(eu.u, cue.b);
                    bundle.putSerializable(eu.v, cue.c);
                    bundle.putFloat(eu.y, cue.e);
                    bundle.putInt(eu.z, cue.f);
                    bundle.putInt(eu.A, cue.g);
                    bundle.putFloat(eu.B, cue.h);
                    bundle.putInt(eu.C, cue.i);
                    bundle.putInt(eu.D, cue.n);
                    bundle.putFloat(eu.E, cue.o);
                    bundle.putFloat(eu.F, cue.j);
                    bundle.putFloat(eu.G, cue.k);
                    bundle.putBoolean(eu.I, cue.l);
                    bundle.putInt(eu.H, cue.m);
                    bundle.putInt(eu.J, cue.p);
                    bundle.putFloat(eu.K, cue.q);
                    bundle.putInt(eu.L, cue.r);
                    // The bitmap is written as PNG bytes under eu.x, which case 20 decodes. When
                    // that happens case 20 also discards the stored text.
                    if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        yc.x(bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream));
                        bundle.putByteArray(eu.x, stream.toByteArray());
                    }
                    return bundle;
                }
            case 22:
                // Returns field r, the same value case 21 stores under eu.L and case 20 restores
                // as the z-index.
                return ((eu) o).r;
            case 23:
                {
                    // The sentinel is Long.MIN_VALUE + 1.
                    long time = ((hu) o).b;
                    // an unset time is reported as zero
                    return time == -9223372036854775807L ? 0L : time;
                }
            // All other modes, including 0 to 3 and 17, read field a of a zo and pass it through
            // ns0.n.
            default:
                return ns0.n(((zo) o).a);
        }
    }

    @Override
    public pa0[] b() {
        // Builds a new one-element array on each call, so callers never share extractor instances.
        // Modes other than 4, 5 and 7 get an e4.
        switch (mode) {
            case 4:
                return new pa0[]{new w0()};
            case 5:
                return new pa0[]{new z0()};
            case 7:
                return new pa0[]{new v3(0)};
            default:
                return new pa0[]{new e4()};
        }
    }

    @Override
    public void d(g32 request) {
        // The texture is detached from any GL context right after creation, so the Surface built
        // on it can be used without a GL context on this thread. Its buffer matches the size given
        // in request.b.
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.setDefaultBufferSize(request.b.getWidth(), request.b.getHeight());
        surfaceTexture.detachFromGLContext();
        Surface surface = new Surface(surfaceTexture);
        // Hands the surface to the request together with a gm that holds both the surface and its
        // texture, so the two can be handled together later.
        request.a(surface, s81.k(), new gm(0, surface, surfaceTexture));
    }

    @Override
    public void f(vr0 imageReader) {
        try {
            try {
                // Any image obtained here is closed at once so it does not keep a reader slot. The
                // warning log records that it was discarded.
                AutoCloseable image = imageReader.acquireLatestImage();
                if (image != null) {
                    s81.f();
                    cm0.J("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: " + image);
                    image.close();
                }
            } catch (IllegalStateException e) {
                // ignored
            }
        } catch (Throwable thrown) {
            // Any other Throwable is rethrown as is through rethrowUnchecked, so checked
            // exceptions also escape without being wrapped.
            throw CallDispatcher.<RuntimeException>rethrowUnchecked(thrown);
        }
    }

    /**
     * Deliberately does nothing.
     */
    public void i() {}

    @Override
    public void invoke(Object o) {
        switch (this.mode) {
            case 9:
                {
                    // Lowers the shared counter oy.c0 on every event, even when no listener is
                    // attached.
                    ky event = (ky) o;
                    oy.c0.getAndDecrement();
                    eq0 listener = event.b.n;
                    if (listener != null) {
                        int ignored = event.a.a;
                        ri2 error = new ri2(10);
                        f9 dispatcher = ((w21) listener.b).E1;
                        Handler handler = dispatcher.a;
                        if (handler != null) {
                            // The error is posted to the dispatcher's handler, not delivered on
                            // this thread. When the handler is null the event is dropped.
                            handler.post(new d9(dispatcher, error, 0));
                        }
                    }
                    return;
                }
            case 10:
                {
                    ky event = (ky) o;
                    oy sink = event.b;
                    // The identity check drops events that do not belong to the sink's current j,
                    // as well as events arriving when no listener is attached.
                    if (event == sink.j && sink.n != null) {
                        my config = sink.p;
                        int frameSize = config.b;
                        long durationUs;
                        // Duration is derived from the buffer size in frames. For example, a
                        // buffer of 8192 with frame size 4 gives 2048 frames, which ib2.S scales
                        // by the track's sample rate. A frame size of -1 leaves the duration
                        // unset.
                        if (frameSize != -1) {
                            long frames = ((v8) config.e).f / frameSize;
                            w9 track = sink.t;
                            durationUs = ib2.S(track.a.getSampleRate(), frames);
                        } else {
                            durationUs = -9223372036854775807L;
                        }
                        // Elapsed time is measured against sink.W with the monotonic clock, so
                        // changes to the wall clock do not affect it.
                        long elapsedMs = SystemClock.elapsedRealtime() - sink.W;
                        eq0 listener = sink.n;
                        int bufferSize = ((v8) sink.p.e).f;
                        long durationMs = ib2.Z(durationUs);
                        f9 dispatcher = ((w21) listener.b).E1;
                        Handler handler = dispatcher.a;
                        if (handler != null) {
                            handler.post(new d9(dispatcher, bufferSize, durationMs, elapsedMs));
                        }
                    }
                    return;
                }
            case 11:
                {
                    ky event = (ky) o;
                    oy sink = event.b;
                    // The wakeup runs only for the current j, with a listener attached and sink.O
                    // set. Otherwise nothing happens.
                    if (event == sink.j) {
                        eq0 listener = sink.n;
                        if (listener != null && sink.O) {
                            r90 wakeup = ((w21) listener.b).I;
                            if (wakeup != null) {
                                wakeup.a();
                            }
                        }
                    }
                    return;
                }
            case 12:
                {
                    ky event = (ky) o;
                    oy sink = event.b;
                    // Events that are not the sink's current j leave N unchanged.
                    if (event == sink.j) {
                        sink.N = true;
                    }
                    return;
                }
            case 13:
                {
                    eq0 listener = ((jy) o).a.n;
                    if (listener != null) {
                        // The renderer's r field is read under the renderer's own lock, and that
                        // lock is released before the listener's lock is taken, so the two locks
                        // are never held together.
                        de renderer = (w21) listener.b;
                        v10 rendererListener;
                        synchronized (renderer.a) {
                            rendererListener = renderer.r;
                        }
                        if (rendererListener != null) {
                            synchronized (rendererListener.c) {
                                Objects.requireNonNull(rendererListener.f);
                            }
                        }
                    }
                    return;
                }
            case 27:
                {
                    // Modes 27 and default perform only a null check on the h41 argument.
                    Objects.requireNonNull((h41) o);
                    return;
                }
            default:
                {
                    Objects.requireNonNull((h41) o);
                    return;
                }
        }
    }

    /**
     * Arguments that are not a Map become an empty map. A null or unknown method name falls
     * through to notImplemented. Every handled branch answers the result, except requestMedia,
     * which sometimes stores it to answer later.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        Handler mainHandler = CallManager.mainHandler;
        CallManager manager = CallManager.INSTANCE;
        Object arguments = call.arguments;
        Map map;
        if (arguments instanceof Map) {
            map = (Map) arguments;
        } else {
            map = null;
        }
        // Arguments that are not a Map are replaced by an empty map. Every lookup below then works
        // without null checks.
        if (map == null) {
            map = MapsKt.emptyMap();
        }
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "keepAwake":
                    {
                        Object value = map.get("on");
                        boolean on = value instanceof Boolean ? (Boolean) value : false;
                        // The toggle is posted to the main handler, so it runs later on the main
                        // thread. The caller gets success before the toggle has run.
                        mainHandler.post(new CallToggle(on, 0));
                        result.success(null);
                        return;
                    }
                case "ringStop":
                    CallManager.stopRinging();
                    result.success(null);
                    return;
                case "connected":
                    CallManager.stopRinging();
                    CallManager.clearCallNotification();
                    result.success(null);
                    return;
                case "playCue":
                    {
                        Object value = map.get("name");
                        String cue = value instanceof String ? (String) value : null;
                        if (cue == null) {
                            cue = "connect";
                        }
                        Context context = CallManager.context;
                        if (context != null) {
                            // Any name other than "hangup", including the default "connect", plays
                            // tw_connect.
                            String resourceName = cue.equals("hangup") ? "tw_hangup" : "tw_connect";
                            int identifier = context.getResources().getIdentifier(resourceName, "raw",
                                    context.getPackageName());
                            // getIdentifier returns 0 when the raw resource does not exist. In
                            // that case nothing plays, but the call still reports success.
                            if (identifier != 0) {
                                MediaPlayer player = MediaPlayer.create(context, identifier);
                                if (player != null) {
                                    // A completion listener is attached before start so it is in
                                    // place when playback finishes.
                                    player.setOnCompletionListener(new PlayerReleaser(0));
                                    player.start();
                                }
                            }
                        }
                        result.success(null);
                        return;
                    }
                case "openSettings":
                    {
                        Activity activity = CallManager.activity;
                        if (activity != null) {
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                        result.success(null);
                        return;
                    }
                case "mediaStatus":
                    {
                        Activity activity = CallManager.activity;
                        // Permission states are looked up even when the activity is null. "active"
                        // is true only for an activity that exists and is not finishing.
                        String micState = CallManager.permissionState(activity, "android.permission.RECORD_AUDIO");
                        Pair micEntry = new Pair("mic", micState);
                        String cameraState = CallManager.permissionState(activity, "android.permission.CAMERA");
                        Pair cameraEntry = new Pair("cam", cameraState);
                        boolean active = activity != null && !activity.isFinishing();
                        Pair[] entries = new Pair[3];
                        entries[0] = micEntry;
                        entries[1] = cameraEntry;
                        entries[2] = new Pair("active", Boolean.valueOf(active));
                        Map status = MapsKt.mapOf(entries);
                        result.success(status);
                        return;
                    }
                case "outgoing":
                    {
                        Object value = map.get("callID");
                        String callId = value instanceof String ? (String) value : null;
                        // A missing or non-string callID is stored as an empty string, so
                        // CallManager.callId is never set to null here.
                        CallManager.callId = callId != null ? callId : "";
                        CallManager.clearCallNotification();
                        result.success(null);
                        return;
                    }
                case "incoming":
                    {
                        Object callIdValue = map.get("callID");
                        String callId = callIdValue instanceof String ? (String) callIdValue : null;
                        if (callId == null) {
                            callId = "";
                        }
                        Object nameValue = map.get("name");
                        String name = nameValue instanceof String ? (String) nameValue : null;
                        String fallbackName = "Phonebox";
                        // Missing fields get defaults: callID and face become empty strings, name
                        // becomes "Phonebox", and video becomes false. With no context the call id
                        // stays unchanged and no notification is shown.
                        if (name == null) {
                            name = "Phonebox";
                        }
                        Object videoValue = map.get("video");
                        boolean video = videoValue instanceof Boolean ? (Boolean) videoValue : false;
                        Object faceValue = map.get("face");
                        String face = faceValue instanceof String ? (String) faceValue : null;
                        if (face == null) {
                            face = "";
                        }
                        Context context = CallManager.context;
                        if (context != null) {
                            CallManager.callId = callId;
                            CallManager.startRinging(false);
                            NotificationManager notificationManager =
                                    (NotificationManager) context.getSystemService("notification");
                            // Notification channels exist only from API 26. Creating a channel
                            // that already exists with the same id does not fail, so this runs on
                            // every incoming call.
                            if (Build.VERSION.SDK_INT >= 26) {
                                NotificationChannel channel = new NotificationChannel("teldetro-call",
                                        context.getString(R.string.call_channel), NotificationManager.IMPORTANCE_HIGH);
                                // The app rings itself, so the channel plays no sound.
                                channel.setSound(null, null);
                                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                                channel.enableVibration(true);
                                notificationManager.createNotificationChannel(channel);
                            }
                            // The request codes 41, 42 and 43 differ, so the open, accept and
                            // reject PendingIntents stay separate. FLAG_UPDATE_CURRENT replaces
                            // the extras of an existing one with the new call id.
                            PendingIntent openIntent = PendingIntent.getActivity(context, 41,
                                    CallManager.callIntent(context, "open", callId),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            PendingIntent acceptIntent = PendingIntent.getActivity(context, 42,
                                    CallManager.callIntent(context, "accept", callId),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            PendingIntent rejectIntent = PendingIntent.getActivity(context, 43,
                                    CallManager.callIntent(context, "reject", callId),
                                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            boolean keyguardLocked =
                                    ((KeyguardManager) context.getSystemService("keyguard")).isKeyguardLocked();
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "teldetro-call");
                            builder.setSmallIcon(android.R.drawable.stat_sys_phone_call);
                            // A name that is present but empty still gets the fallback title.
                            builder.setContentTitle(name.length() != 0 ? name : fallbackName);
                            builder.setContentText(context.getString(video ? R.string.call_video : R.string.call_voice));
                            builder.setCategory(NotificationCompat.CATEGORY_CALL);
                            builder.setPriority(NotificationCompat.PRIORITY_MAX);
                            builder.setOngoing(true);
                            builder.setAutoCancel(false);
                            builder.setContentIntent(openIntent);
                            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                            String rejectLabel = context.getString(R.string.call_reject);
                            NotificationCompat.Action rejectAction = new NotificationCompat.Action(
                                    android.R.drawable.ic_menu_close_clear_cancel, rejectLabel,
                                    rejectIntent);
                            ArrayList actions = builder.mActions;
                            actions.add(rejectAction);
                            String acceptLabel = context.getString(R.string.call_accept);
                            actions.add(new NotificationCompat.Action(android.R.drawable.ic_menu_call, acceptLabel, acceptIntent));
                            // A full-screen intent is attached only while the keyguard is locked.
                            // When the device is unlocked, only the heads-up notification is
                            // shown.
                            if (keyguardLocked) {
                                builder.setFullScreenIntent(openIntent, true);
                            }
                            // Posts under id 41. A later incoming call with the same id replaces
                            // this notification instead of adding another.
                            notificationManager.notify(41, builder.build());
                            // For an http(s) face URL, the builder and manager go to a task on a
                            // new thread, keeping that work off the calling thread.
                            if (face.startsWith("http")) {
                                new Thread(new CallNotificationTask(face, builder, notificationManager, 2)).start();
                            }
                        }
                        result.success(null);
                        return;
                    }
                case "ended":
                    CallManager.stopRinging();
                    // Ending resets everything a call set up: ringing, the in-call flag, the
                    // notification and the stored call id.
                    manager.setInCall(false);
                    CallManager.clearCallNotification();
                    CallManager.callId = "";
                    result.success(null);
                    return;
                case "ringStart":
                    {
                        Object soundValue = map.get("sound");
                        String sound = soundValue instanceof String ? (String) soundValue : null;
                        // A missing sound keeps the current ringtone, and an empty one leaves it
                        // unchanged. Names not starting with "ring_" become ring_atria. A
                        // missing outgoing flag counts as true.
                        if (sound == null) {
                            sound = CallManager.ringtone;
                        }
                        if (sound.length() > 0) {
                            CallManager.ringtone = StringsKt.startsWith(sound, "ring_", false) ? sound : "ring_atria";
                        }
                        Object outgoingValue = map.get("outgoing");
                        Boolean outgoing = outgoingValue instanceof Boolean ? (Boolean) outgoingValue : null;
                        // For example, sound "chime" becomes ring_atria, "ring_bell" is kept, and
                        // a missing outgoing flag starts ringing with true.
                        CallManager.startRinging(outgoing != null ? outgoing.booleanValue() : true);
                        result.success(null);
                        return;
                    }
                case "setRingtone":
                    {
                        Object value = map.get("sound");
                        String sound = value instanceof String ? (String) value : null;
                        // The default "soft" does not start with "ring_", so a missing sound
                        // always ends up as ring_atria.
                        if (sound == null) {
                            sound = "soft";
                        }
                        CallManager.ringtone = StringsKt.startsWith(sound, "ring_", false) ? sound : "ring_atria";
                        result.success(null);
                        return;
                    }
                case "setSpeaker":
                    {
                        Object value = map.get("on");
                        boolean on = value instanceof Boolean ? (Boolean) value : false;
                        // Unlike keepAwake, success is sent before the toggle is posted. For the
                        // caller the order makes no difference, since the toggle runs later
                        // anyway.
                        result.success(null);
                        mainHandler.post(new CallToggle(on, 1));
                        return;
                    }
                case "setProximity":
                    {
                        Object value = map.get("on");
                        boolean on = value instanceof Boolean ? (Boolean) value : false;
                        result.success(null);
                        mainHandler.post(new CallToggle(on, 2));
                        return;
                    }
                case "requestMedia":
                    {
                        Object value = map.get("video");
                        boolean video = value instanceof Boolean ? (Boolean) value : false;
                        Activity activity = CallManager.activity;
                        // Without an activity no request can be made, so the answer is false
                        // rather than an error.
                        if (activity == null) {
                            result.success(Boolean.FALSE);
                            return;
                        }
                        ArrayList list = new ArrayList<>();
                        // The microphone is always checked, and the camera only for video. The
                        // list holds only the permissions not yet granted.
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                            list.add("android.permission.RECORD_AUDIO");
                        }
                        if (video && ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                            list.add("android.permission.CAMERA");
                        }
                        // When nothing is missing the answer is true at once, and neither the
                        // preferences nor pendingResult are touched.
                        if (list.isEmpty()) {
                            result.success(Boolean.TRUE);
                            return;
                        }
                        // The result is not answered here. It is kept in
                        // CallManager.pendingResult, and a second request before that reply
                        // replaces the stored result.
                        CallManager.pendingResult = result;
                        // remember which permissions have been requested before
                        SharedPreferences.Editor editor = activity.getSharedPreferences("tw_perm", 0).edit();
                        int size = list.size();
                        int index = 0;
                        while (index < size) {
                            Object permission = list.get(index);
                            index++;
                            editor.putBoolean((String) permission, true);
                        }
                        editor.apply();
                        // Request code 43 identifies this request in the permission callback.
                        ActivityCompat.requestPermissions(activity, (String[]) list.toArray(new String[0]), 43);
                        return;
                    }
                default:
                    break;
            }
        }
        // Reached only for a null method name or one that matches no case.
        result.notImplemented();
    }

    /**
     * Returns the registrar's component list as is, with nothing filtered or added.
     */
    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        return registrar.getComponents();
    }

    /**
     * The cast to T is unchecked and erased at runtime, so the original Throwable, checked or not,
     * is thrown unchanged. The declared RuntimeException return only lets callers write "throw".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
