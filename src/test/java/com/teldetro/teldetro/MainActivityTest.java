/*
 * Robolectric tests of MainActivity's launch and intent handling. Each test replaces
 * PlatformChannel.dart with a recorder, so every call the native side sends to Dart lands in the
 * dart list as method plus arguments. The assertions then compare that list. Launches go through
 * Robolectric's activity controller, and newIntent on the controller delivers an intent to the
 * running activity the way a tap would.
 */
package com.teldetro.teldetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.CallDispatcher;
import unnamed.CallManager;
import unnamed.PlatformChannel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each call sent to Dart, as method and arguments, in order.
     */
    private final List<String> dart = new ArrayList<>();

    @Before
    public void listen() {
        // dart is static, so it is pointed at this test's list before every test.
        PlatformChannel.dart = (call, result) -> dart.add(call.method + " " + call.arguments);
    }

    private static ActivityController<MainActivity> launch(Intent intent) {
        // setup drives the activity through create, start and resume before returning.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void launchWiresTheChannelMakesTheMessageChannelOnceAndAsksToNotify() {
        MainActivity activity = launch(null).get();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The channel name given on first launch.
        assertEquals("消息", manager.getNotificationChannel("teldetro-sys").getName());
        assertSame(activity.channel, CallManager.channel);
        assertSame(activity, CallManager.activity);
        assertTrue(activity.channel.handler instanceof CallDispatcher);
        // Launch asks for notification permission with request code 1001, and a plain launch sends
        // nothing to Dart.
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(dart.isEmpty());

        // An existing channel is kept as it is.
        manager.createNotificationChannel(new NotificationChannel("teldetro-sys", "kept", 3));
        // A second launch finds the existing channel and leaves its name alone.
        launch(null);
        assertEquals("kept", manager.getNotificationChannel("teldetro-sys").getName());
    }

    @Test
    public void tapsAndPushesOpenTheirThread() throws Exception {
        launch(new Intent().putExtra("thread", "u:7"));
        // A conversation id with the sg_ prefix maps to a group thread, so sg_42 gives g:42.
        launch(new Intent().putExtra("cn.jpush.android.EXTRA", "{\"conversationID\":\"sg_42\"}"));
        // A sendID gives a user thread, so 9 becomes u:9.
        launch(new Intent().putExtra("extras", "{\"sendID\":\"9\"}"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            // The jg_c field carries JSON that is gzip-compressed and then Base64-encoded. Its
            // n_extras, with "to" a,b and groupID 5, gives to:a|g:5: the comma list is joined by |
            // and comes ahead of the group.
            gzip.write("{\"n_extras\":{\"to\":\"a,b\",\"groupID\":\"5\"}}".getBytes("UTF-8"));
        }
        String compressed = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        ActivityController<MainActivity> controller =
                launch(new Intent().putExtra("JMessageExtra", "{\"jg_c\":\"" + compressed + "\"}"));
        // Here n_extras is a JSON string that itself holds JSON; from 3 gives u:3.
        controller.newIntent(new Intent().putExtra("JMessageExtra", "{\"n_extras\":\"{\\\"from\\\":\\\"3\\\"}\"}"));
        assertEquals(List.of("openThread u:7", "openThread g:42", "openThread u:9", "openThread to:a|g:5",
                "openThread u:3"), dart);
        // pendingThread keeps the last thread that was opened.
        assertEquals("u:3", controller.get().pendingThread);

        // Intents naming no thread open nothing and keep the last one.
        controller.newIntent(new Intent().putExtra("JMessageExtra", "{\"jg_c\":\"not gzip\"}"));
        controller.newIntent(new Intent().putExtra("n_extras", "not json"));
        assertEquals(5, dart.size());
        assertEquals("u:3", controller.get().pendingThread);
    }

    @Test
    public void pushPayloadRules() {
        // An ex field without a conversation id does not stop groupID 42 from giving g:42.
        assertEquals("g:42", MainActivity.parseConversationId("{\"ex\":\"{\\\"x\\\":1}\",\"groupID\":\"42\"}"));
        // convId si_8 inside ex wins over groupID 4, giving u:8.
        assertEquals("u:8", MainActivity.parseConversationId("{\"ex\":\"{\\\"convId\\\":\\\"si_8\\\"}\",\"groupID\":\"4\"}"));
        // A ready-made convId of g:1 is returned as it is.
        assertEquals("g:1", MainActivity.parseConversationId("{\"thread\":\"x\",\"convId\":\"g:1\",\"sender\":\"2\"}"));
        // groupId written with a lowercase d counts as well, and wins over from.
        assertEquals("g:6", MainActivity.parseConversationId("{\"groupId\":\"6\",\"from\":\"2\"}"));
        // An id with an unknown prefix, like c_1, gives the empty string, and so does empty input.
        assertEquals("", MainActivity.parseConversationId("{\"conversationID\":\"c_1\"}"));
        assertEquals("", MainActivity.parseConversationId(""));
    }

    @Test
    public void appLinkOpensOnceAndIsCleared() {
        // A view intent that uses the app's own scheme.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("teldetro://chat/5"));
        MainActivity activity = launch(link).get();
        assertEquals(List.of("openThread link:teldetro://chat/5"), dart);
        // Handling clears the intent's data, so handling the same intent again sends nothing.
        assertNull(link.getData());
        activity.handleIntent(link);
        assertEquals(1, dart.size());

        // Another scheme is no link; with nothing else to open, it opens nothing.
        activity.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://chat/5")));
        assertEquals(1, dart.size());
    }
}
