package com.teldetro.teldetro;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.PlatformChannel;

/**
 * The start: Android (Robolectric here) launches MainActivity with a push tap's extras, and this
 * example plays the Dart side, printing what reaches the channel.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        PlatformChannel.dart = (call, result) -> System.out.println(call.a + " " + call.b);
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("n_extras", "{\"conversationID\":\"sg_42\"}");
        Robolectric.buildActivity(MainActivity.class, push).setup();
    }
}
