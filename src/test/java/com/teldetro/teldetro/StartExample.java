/*
 * A test with no assertions, run for its printed output. The call list runs in order and leans on
 * earlier steps: connected and ended follow incoming, and outgoing sets the call id that later
 * steps share. The toggles print their null replies before the main looper applies them. The final
 * permission answer completes the requestMedia call that had been left waiting.
 */
package com.teldetro.teldetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.MethodResult;
import unnamed.PlatformChannel;
import unnamed.MethodCall;

/**
 * The start: Android (Robolectric here) launches MainActivity with a push tap's extras, and this
 * example plays the Dart side: it prints what reaches the channel, then drives a call through the
 * channel's handler and prints each reply.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        PlatformChannel.dart = (call, result) -> System.out.println(call.method + " " + call.arguments);
        // The device's media: every sound plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Notifications were allowed before, so no permission request is pending at launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // sg_42 in n_extras opens thread g:42 at launch, which is the first line printed.
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("n_extras", "{\"conversationID\":\"sg_42\"}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, push).setup().get();

        // Each row holds a method and its arguments; a null argument reaches the handler as null.
        Object[][] calls = {
            {"mediaStatus", null}, {"requestMedia", Map.of("video", true)}, {"setRingtone", Map.of("sound", "ring_atria")},
            {"incoming", Map.of("callID", "c1", "name", "Ann", "video", true)}, {"connected", null},
            {"keepAwake", Map.of("on", true)}, {"setSpeaker", Map.of("on", true)}, {"setProximity", Map.of("on", true)},
            {"playCue", Map.of("name", "hangup")}, {"ended", null}, {"outgoing", Map.of("callID", "c2")},
            {"ringStart", Map.of("outgoing", true)}, {"ringStop", null}, {"openSettings", null}, {"record", null},
        };
        for (Object[] call : calls) {
            String method = (String) call[0];
            // Calls the handler directly, the way the channel does for a call from Dart.
            activity.channel.handler.onMethodCall(new MethodCall(method, call[1]), new MethodResult() {
                public void success(Object result) {
                    System.out.println(method + " -> " + result);
                }

                public void error(String code, String message, Object details) {
                    System.out.println(method + " -> error " + code + ": " + message);
                }

                public void notImplemented() {
                    System.out.println(method + " -> not implemented");
                }
            });
        }
        // The user answers the camera and microphone request that requestMedia left open.
        activity.onRequestPermissionsResult(43, new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"},
                new int[]{0, 0});
    }
}
