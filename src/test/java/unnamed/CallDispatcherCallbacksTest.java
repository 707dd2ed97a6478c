/*
 * Runs CallDispatcher's modes one by one under Robolectric and checks what each returns or causes.
 * Modes 21 and 20 take an eu to a Bundle and back through a real Parcel. Other modes build fresh
 * objects, pass values through, pick codecs, provide a surface, close images or react to ky
 * events. The event tests share the wiring built by sink(): a sink whose current event j points
 * back at it, and a renderer whose dispatcher posts to a given handler and reports into heard. The
 * nested shadow records native SurfaceTexture calls instead of running them.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaFormat;
import android.os.*;
import android.text.Layout.Alignment;
import android.text.SpannableString;
import android.util.Size;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** CallDispatcher's callbacks, called as their libraries call them. */
@RunWith(RobolectricTestRunner.class)
public class CallDispatcherCallbacksTest {
    /**
     * Filled by the listener that sink() installs. JUnit makes a new test instance for each
     * method, so every test starts with this list empty.
     */
    private final List<Object> heard = new ArrayList<>();

    /** Cues cross processes as parcels, which keep no custom spans: mode 20 must rebuild them. */
    private static Bundle parcelled(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        // Rewinding to 0 is required before reading, or readBundle would start past the data just
        // written.
        parcel.setDataPosition(0);
        // The returned Bundle is rebuilt from the parcel's bytes, not the same object, and eu's
        // class loader is what it uses to resolve the classes inside.
        return parcel.readBundle(eu.class.getClassLoader());
    }

    @Test
    public void textCueComesBackEqualWithItsSpansAndItsZIndex() {
        SpannableString text = new SpannableString("ruby emphasis tate voice");
        // Four spans of different types, each with its own range and flag value, so the round trip
        // must restore every type, range and flag.
        text.setSpan(new uo1("rb", 1), 0, 4, 33);
        text.setSpan(new j42(1, 2, 3), 5, 13, 17);
        text.setSpan(new uo0(), 14, 18, 34);
        text.setSpan(new ge2("v"), 19, 24, 18);
        // The last constructor argument, 5, is the value mode 22 must report at the end. The rest
        // only need to survive the round trip.
        eu cue = new eu(text, Alignment.ALIGN_CENTER, Alignment.ALIGN_OPPOSITE, null, 0.5f, 1, 2, 0.25f, 0, 3,
                0.05f, 0.8f, 0.1f, true, Color.GREEN, 4, -6f, 5);
        // Mode 21 makes the Bundle, and it passes through a real Parcel before mode 20 reads it.
        // Anything kept only as a live object inside the Bundle would not survive.
        Bundle bundle = parcelled((Bundle) new CallDispatcher(21).apply(cue));
        eu back = (eu) new CallDispatcher(20).apply(bundle);
        assertEquals(cue, back);
        assertEquals(5, new CallDispatcher(22).apply(back));
    }

    @Test
    public void bitmapCueComesBackAsPngWithoutTextAndMissingLineKeysStayUnset() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // One red pixel makes the bitmap non-uniform, so sameAs below can tell a faithful copy
        // from a blank bitmap of the same size.
        bitmap.setPixel(1, 1, Color.RED);
        eu cue = new eu("dropped", null, null, bitmap, 0.5f, 1, 2, 0.25f, 0, 3, 0.05f, 0.8f, 0.1f, false, 0, 4, 0f, 0);
        Bundle bundle = (Bundle) new CallDispatcher(21).apply(cue);
        // A PNG stream starts with one non-ASCII byte followed by the letters PNG, so bytes 1 to 3
        // show the image was stored as PNG.
        assertEquals("PNG", new String(bundle.getByteArray(eu.x), 1, 3));
        eu back = (eu) new CallDispatcher(20).apply(parcelled(bundle));
        // The text "dropped" that was given alongside the bitmap does not come back.
        assertNull(back.a);
        assertTrue(bitmap.sameAs(back.d));

        // Line and line type are read as a pair: without the line, both are unset.
        bundle.remove(eu.y);
        // The earlier read used a parcelled copy, so the key removed above is missing only from
        // this second read of the original bundle.
        back = (eu) new CallDispatcher(20).apply(bundle);
        // -Float.MAX_VALUE and Integer.MIN_VALUE are the values expected for a line and line type
        // that were never set.
        assertEquals(-Float.MAX_VALUE, back.e, 0);
        assertEquals(Integer.MIN_VALUE, back.f);
    }

    @Test
    public void playbackHelpersGiveFreshExtractorsNamesTimesAndValues() {
        int[] modes = {4, 5, 7, 0};
        // Paired with modes by index: mode 4 gives w0, 5 gives z0, 7 gives v3 and 0 gives e4, each
        // in a one-element array.
        Class<?>[] extractors = {w0.class, z0.class, v3.class, e4.class};
        for (int i = 0; i < modes.length; i++) {
            CallDispatcher factory = new CallDispatcher(modes[i]);
            pa0[] first = factory.b();
            assertEquals(1, first.length);
            assertSame(extractors[i], first[0].getClass());
            // A second call to b() must build a new instance rather than hand back the one it made
            // before.
            assertNotSame(first[0], factory.b()[0]);
        }
        // Mode 14 maps a z0 instance to the string "z0".
        assertEquals("z0", new CallDispatcher(14).apply(new z0()));
        assertEquals(1234L, new CallDispatcher(23).apply(new hu(1234)));
        // Mode 23 passes an ordinary value through, but maps -9223372036854775807, which is
        // Long.MIN_VALUE plus one, to 0.
        assertEquals(0L, new CallDispatcher(23).apply(new hu(-9223372036854775807L)));
        Object value = new Object();
        // A dispatcher built around an a6 hands back the very object held in zo.
        assertSame(value, new CallDispatcher(new a6()).apply(new zo(value)));
    }

    /**
     * Registers one codec with Robolectric's codec list. Each name in features is enabled on the
     * codec's format, so its capabilities report that feature.
     */
    private static void codec(String name, boolean encoder, String mime, String... features) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        for (String feature : features) {
            format.setFeatureEnabled(feature, true);
        }
        CodecCapabilities capabilities = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                .setIsEncoder(encoder).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(capabilities).build());
    }

    @Test
    public void decodersForTheMimeTypeOnlySecureOnesWhenAsked() throws Exception {
        // Only the first two are decoders for audio/mp4a-latm. One of the others is an encoder and
        // the last has another mime type, so neither may appear.
        codec("plain", false, "audio/mp4a-latm");
        codec("secure", false, "audio/mp4a-latm", CodecCapabilities.FEATURE_SecurePlayback);
        codec("encoder", true, "audio/mp4a-latm");
        codec("opus", false, "audio/opus");
        CallDispatcher selector = new CallDispatcher(0);
        // With both flags false, every matching decoder is listed, secure or not, in the order it
        // was registered.
        assertEquals(List.of("plain", "secure"), selector.a("audio/mp4a-latm", false, false));
        // The second argument true keeps only decoders whose capabilities enable
        // FEATURE_SecurePlayback.
        assertEquals(List.of("secure"), selector.a("audio/mp4a-latm", true, false));
        // The third argument true leaves an empty list for the codecs registered here.
        assertEquals(List.of(), selector.a("audio/mp4a-latm", false, true));
    }

    /** SurfaceTexture's size and release are native; this records them. */
    @Implements(SurfaceTexture.class)
    public static class RecordingTexture {
        /**
         * Set by setDefaultBufferSize and read back through Shadow.extract. It stays null if the
         * size is never set.
         */
        Size size;
        boolean released;

        @Implementation
        protected void setDefaultBufferSize(int width, int height) {
            size = new Size(width, height);
        }

        @Implementation
        protected void release() {
            released = true;
        }
    }

    @Test
    @Config(shadows = RecordingTexture.class)
    public void surfaceOfTheRequestedSizeIsHandedOverAndReleasedWhenDone() {
        // After d(request), the texture behind request.surface must have received request.b as its
        // default buffer size.
        g32 request = new g32(new Size(640, 480));
        new CallDispatcher(0).d(request);
        RecordingTexture texture = Shadow.extract(shadowOf(request.surface).getSurfaceTexture());
        assertEquals(request.b, texture.size);
        assertTrue(request.surface.isValid());
        assertFalse(texture.released);
        // The consumer runs through the request's own executor with a null argument. The surface
        // may become invalid and the texture be released only after it runs.
        request.executor.execute(() -> request.consumer.accept(null));
        assertFalse(request.surface.isValid());
        assertTrue(texture.released);
    }

    @Test
    public void strayImageIsClosedAndOnlyIllegalStateIsSwallowed() {
        boolean[] closed = {false};
        CallDispatcher listener = new CallDispatcher(0);
        // f calls the outer lambda to get the image, then closes it by calling the inner one,
        // which sets closed[0].
        listener.f(() -> () -> closed[0] = true);
        assertTrue(closed[0]);
        // A null image, and an IllegalStateException thrown while getting the image, both end the
        // call without an exception.
        listener.f(() -> null);
        listener.f(() -> {
            throw new IllegalStateException();
        });
        // Other failures leave unchanged, checked ones too.
        IOException failure = new IOException();
        // Here the close call itself throws, not the outer lambda, and assertSame demands the very
        // same exception object.
        assertSame(failure, assertThrows(IOException.class, () -> listener.f(() -> () -> {
            throw failure;
        })));
    }

    /** A sink with a current event j and a renderer whose dispatcher posts to handler. */
    private oy sink(Handler handler) {
        f9 dispatcher = new f9();
        // Events are posted to this handler; the test below shows that with a null handler nothing
        // is posted.
        dispatcher.a = handler;
        dispatcher.b = heard::add;
        w21 renderer = new w21();
        // From the sink, the dispatcher is reached through sink.n.b, the renderer, and then its
        // field E1.
        renderer.E1 = dispatcher;
        oy sink = new oy();
        sink.n = new eq0();
        sink.n.b = renderer;
        sink.j = new ky();
        sink.j.a = new ky.Code();
        // sink.j is the current event and points back to its sink. Any other ky given b = sink
        // counts as stale in the tests below.
        sink.j.b = sink;
        return sink;
    }

    @Test
    public void streamErrorIsPostedToTheRenderersHandlerAndTheCounterGoesDown() {
        oy sink = sink(new Handler(Looper.getMainLooper()));
        // oy.c0 is static and shared by every sink, so the test checks the change from its value
        // at the start rather than a fixed number.
        int count = oy.c0.get();
        CallDispatcher callback = new CallDispatcher(9);
        // Mode 9 posts rather than delivers, so nothing is heard until the main looper runs.
        callback.invoke(sink.j);
        assertTrue(heard.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        d9 event = (d9) heard.get(0);
        assertSame(((w21) sink.n.b).E1, event.a);
        // The posted event carries the renderer's dispatcher E1 and a nested value of 10.
        assertEquals(10, event.b.a);

        // Nothing is posted without a handler or a listener; the counter still goes down.
        ((w21) sink.n.b).E1.a = null;
        // First the handler is removed, then the whole sink.n link.
        callback.invoke(sink.j);
        sink.n = null;
        callback.invoke(sink.j);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        // Three invocations give three decrements, whether or not anything was posted.
        assertEquals(count - 3, oy.c0.get());
    }

    @Test
    public void underrunOfTheCurrentEventIsPostedWithSizeDurationAndElapsedTime() {
        oy sink = sink(new Handler(Looper.getMainLooper()));
        sink.p = new my();
        // With p.b as 4 bytes per frame, 19200 bytes is 4800 frames, which at 48000 Hz is the 100
        // ms expected for the duration.
        sink.p.b = 4;
        sink.p.e = new v8();
        // p.e.f and the AudioTrack buffer below are both 19200 bytes, the size the event must
        // report.
        sink.p.e.f = 19200;
        sink.t = new w9();
        sink.t.a = new AudioTrack.Builder().setAudioFormat(new AudioFormat.Builder().setSampleRate(48000)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build()).setBufferSizeInBytes(19200).build();
        // Robolectric's clock does not advance on its own here, so the elapsed time reported is
        // exactly 250 ms.
        sink.W = SystemClock.elapsedRealtime() - 250;
        CallDispatcher callback = new CallDispatcher(10);
        callback.invoke(sink.j);
        ky stale = new ky();
        stale.b = sink;
        // The stale event posts nothing, so three invocations yield two events.
        callback.invoke(stale);
        sink.p.b = -1;
        callback.invoke(sink.j);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        d9 underrun = (d9) heard.get(0);
        assertEquals(19200, underrun.c);
        assertEquals(100, underrun.d);
        assertEquals(250, underrun.e);
        // Without a frame size the duration is unset.
        assertEquals(-9223372036854775807L, ((d9) heard.get(1)).d);
    }

    @Test
    public void wakeupOnlyWhileOIsSetAndNOnlyForTheCurrentEvent() {
        oy sink = sink(null);
        int[] wakeups = {0};
        ((w21) sink.n.b).I = () -> wakeups[0]++;
        ky stale = new ky();
        stale.b = sink;
        CallDispatcher wakeup = new CallDispatcher(11);
        // O is still false, so even the current event must not wake the renderer.
        wakeup.invoke(sink.j);
        sink.O = true;
        // O is now set, but a stale event still causes no wakeup.
        wakeup.invoke(stale);
        assertEquals(0, wakeups[0]);
        wakeup.invoke(sink.j);
        assertEquals(1, wakeups[0]);

        // Mode 12 sets sink.N, but only when it is given the current event.
        CallDispatcher flag = new CallDispatcher(12);
        flag.invoke(stale);
        assertFalse(sink.N);
        flag.invoke(sink.j);
        assertTrue(sink.N);
    }

    @Test
    public void rendererListenerNeedsItsFieldAndTheDefaultRejectsNull() {
        jy callback = new jy();
        callback.a = sink(null);
        CallDispatcher check = new CallDispatcher(13);
        // With the renderer's r unset, mode 13 returns without throwing.
        check.invoke(callback);
        v10 listener = new v10();
        callback.a.n.b.r = listener;
        // Once r is set, a null r.f makes the call throw NullPointerException.
        assertThrows(NullPointerException.class, () -> check.invoke(callback));
        listener.f = new Object();
        check.invoke(callback);

        // The a6-built dispatcher accepts an h41, but throws NullPointerException for null.
        new CallDispatcher(new a6()).invoke(new h41());
        assertThrows(NullPointerException.class, () -> new CallDispatcher(new a6()).invoke(null));
    }

    @Test
    public void registrarComponentsPassUnchanged() {
        List<Component<?>> components = List.of(Component.of("value", String.class));
        ComponentRegistrar registrar = () -> components;
        // processRegistrar returns the registrar's own list instance, not a copy or a filtered
        // list.
        assertSame(components, CallDispatcher.MODE_ZERO.processRegistrar(registrar));
    }

    @Test
    public void throwHelpersBuildTheirMessages() {
        // The message is the prefix, then the number, then the suffix: "bad " + 1 + "x".
        assertEquals("bad 1x", assertThrows(IllegalArgumentException.class,
                () -> CallDispatcher.throwIllegalArgument(1, "x", "bad ")).getMessage());
        // This one appends a full stop after the number.
        assertEquals("failed 7.", assertThrows(RuntimeException.class,
                () -> CallDispatcher.throwRuntimeException(7, "failed ")).getMessage());
        // All seven numbers follow the prefix with no separator.
        assertEquals("p1234567", assertThrows(IllegalArgumentException.class,
                () -> CallDispatcher.throwIllegalArgumentDetailed("p", 1, 2, 3, 4, 5, 6, 7)).getMessage());
    }
}
