/*
 * Turns incoming intents into a thread identifier for the UI layer and answers permission
 * requests. handleIntent maps an app-scheme link to "link:<uri>", or else derives an id such as
 * "u:…" or "g:…" from the thread extra, push extras, or a message extra that may hold Base64 gzip
 * JSON. The result is kept in pendingThread and, when channel is set, sent as an "openThread"
 * call. onNewIntent routes each new intent through handleIntent and CallManager, and
 * onRequestPermissionsResult completes the pending results held by MediaUtils and CallManager.
 */
package com.teldetro.teldetro;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.teldetro.app.R;

import java.io.ByteArrayInputStream;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import unnamed.AppCharsets;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.CallManager;
import unnamed.MediaUtils;
import unnamed.MethodResult;
import unnamed.NotificationChannels;
import unnamed.ObjectUtils;
import unnamed.PlatformChannel;
import unnamed.StreamUtils;
import unnamed.StringUtils;

public final class MainActivity extends BaseActivity {
    /**
     * While this is null, handleIntent stores the thread but makes no call, so the value waits in
     * pendingThread.
     */
    public PlatformChannel channel;
    /**
     * Holds the last resolved thread or link. Each resolved intent overwrites it, and nothing here
     * clears it.
     */
    public String pendingThread = "";

    /**
     * Returns "" for an empty or unparsable payload or when nothing matches. The first key with a
     * known prefix wins, so "sg_abc" gives "g:abc" and "si_7" gives "u:7". A value with any other
     * prefix is skipped rather than returned.
     */
    public static String parseConversationId(String payload) {
        if (payload.length() != 0) {
            try {
                JSONObject json = new JSONObject(payload);
                String[] keys = {"thread", "conversationID", "conversationId", "convId"};
                // The bound of 4 matches the length of keys.
                for (int i = 0; i < 4; i++) {
                    String value = json.optString(keys[i]);
                    if (value.startsWith("u:") || value.startsWith("g:")) {
                        return value;
                    }
                    if (value.startsWith("sg_")) {
                        return "g:" + value.substring(3);
                    }
                    if (value.startsWith("si_")) {
                        return "u:" + value.substring(3);
                    }
                }
                // Nested JSON payload in "ex"
                String extra = json.optString("ex");
                // A nested result wins only when it names a thread. Otherwise the group and
                // sender fields at this level are read.
                if (extra.startsWith("{")) {
                    // Each nested "ex" object that starts with "{" adds one level of recursion.
                    String nested = parseConversationId(extra);
                    if (nested.length() > 0) {
                        return nested;
                    }
                }
                // A group id beats a sender id. For example, {"groupId":"9","sendID":"3"} yields
                // "g:9".
                String groupId = json.optString("groupID");
                if (groupId.length() == 0) {
                    groupId = json.optString("groupId");
                }
                if (groupId.length() > 0) {
                    return "g:" + groupId;
                }
                String senderId = json.optString("sendID");
                if (senderId.length() == 0) {
                    senderId = json.optString("sender");
                }
                if (senderId.length() == 0) {
                    senderId = json.optString("from");
                }
                if (senderId.length() > 0) {
                    return "u:" + senderId;
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    public final void handleIntent(Intent intent) {
        String nExtras;
        PlatformChannel platformChannel;
        String recipients;
        // A null intent is ignored and leaves pendingThread unchanged.
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        // Data that is missing or uses another scheme falls through to the extras path.
        if (data == null || !ObjectUtils.areEqual(data.getScheme(), getString(R.string.tw_link_scheme))) {
            String str = "";
            String thread = intent.getStringExtra("thread");
            if (thread == null) {
                thread = "";
            }
            if (thread.length() == 0) {
                // The three push-extra keys are tried in order, and the first non-null one is
                // parsed.
                String pushExtras = intent.getStringExtra("cn.jpush.android.EXTRA");
                if (pushExtras == null) {
                    pushExtras = intent.getStringExtra("n_extras");
                    if (pushExtras == null) {
                        pushExtras = intent.getStringExtra("extras");
                        if (pushExtras == null) {
                            pushExtras = "";
                        }
                    }
                }
                thread = parseConversationId(pushExtras);
            }
            if (thread.length() == 0) {
                String messageExtra = intent.getStringExtra("JMessageExtra");
                if (messageExtra == null) {
                    messageExtra = "";
                }
                if (messageExtra.length() != 0) {
                    try {
                        JSONObject json = new JSONObject(messageExtra);
                        // "jg_c" holds a Base64-encoded, gzip-compressed JSON payload
                        String compressed = json.optString("jg_c");
                        if (compressed.length() > 0) {
                            // Flag 2 is Base64.NO_WRAP. The decoded gzip text then replaces json,
                            // so "n_extras" is read from the unpacked object.
                            byte[] decoded = Base64.decode(compressed, 2);
                            GZIPInputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(Objects.requireNonNull(decoded)));
                            String text;
                            try {
                                text = new String(StreamUtils.readBytes(gzipStream), AppCharsets.DEFAULT);
                            } catch (Throwable th) {
                                // When reading fails, the stream is closed with the original
                                // throwable and the error is rethrown. The outer catch then
                                // swallows it, so str stays "".
                                try {
                                    throw th;
                                } catch (Throwable th2) {
                                    AppUtils.closeFinally(gzipStream, th);
                                    throw th2;
                                }
                            }
                            gzipStream.close();
                            json = new JSONObject(text);
                        }
                        // opt can return a nested object or a string, and toString yields JSON
                        // text in both cases.
                        Object opt = json.opt("n_extras");
                        if (opt == null || (nExtras = opt.toString()) == null) {
                            nExtras = "";
                        }
                        String conversationId = parseConversationId(nExtras);
                        try {
                            // If n_extras is not a JSON object, recipients falls back to "" and
                            // only the conversation id is used.
                            String to = new JSONObject(nExtras).optString("to");
                            recipients = StringUtils.cutAt(to, ',');
                        } catch (Exception ignored) {
                            recipients = "";
                        }
                        // For example, conversationId "u:5" with recipients "8" gives "to:8|u:5".
                        // With no recipients it gives just "u:5".
                        str = (conversationId.length() > 0 && recipients.length() > 0) ? "to:" + recipients + '|' + conversationId : conversationId;
                    } catch (Exception ignored) {
                    }
                }
                // Any parse failure leaves str as "", so the check below returns without touching
                // pendingThread.
                thread = str;
            }
            if (thread.length() == 0) {
                return;
            }
            this.pendingThread = thread;
            platformChannel = this.channel;
            if (platformChannel == null) {
                return;
            }
        } else {
            // Clearing the data means a later pass over the same Intent object takes the extras
            // path instead of reopening the link.
            intent.setData(null);
            String link = "link:" + data;
            this.pendingThread = link;
            platformChannel = this.channel;
            if (platformChannel == null) {
                return;
            }
        }
        // Sends whichever value was just stored: a link or a resolved thread.
        platformChannel.invokeMethod("openThread", this.pendingThread, null);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int i = Build.VERSION.SDK_INT;
        // Notification channels exist from API 26. The message channel is created only when it is
        // missing.
        if (i >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            if (NotificationChannels.getMessageChannel(notificationManager) == null) {
                notificationManager.createNotificationChannel(NotificationChannels.createMessageChannel(getString(R.string.message_channel)));
            }
        }
        AppUtils.setup(this);
        // On API 33 and higher, posting notifications needs a runtime grant, so it is requested
        // only when the permission is not already granted.
        if (i >= 33 && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1001);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the one that launched the
        // activity.
        setIntent(intent);
        handleIntent(intent);
        // CallManager gets the same intent after thread handling, whether or not a thread was
        // resolved.
        CallManager.handleIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        boolean z;
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (i == 41) {
            Handler handler = MediaUtils.mainHandler;
            // Only the first result is checked. Zero, PERMISSION_GRANTED, counts as granted, and
            // an empty array counts as denied.
            if (!(iArr.length == 0) && iArr[0] == 0) {
                z = true;
            } else {
                z = false;
            }
            MethodResult micResult = MediaUtils.pendingResult;
            if (micResult != null) {
                // The pending result is cleared before replying, so each request is answered at
                // most once.
                MediaUtils.pendingResult = null;
                if (!z) {
                    // Denial reports an error with code "mic" to the waiting caller.
                    micResult.error("mic", "\u8bf7\u5141\u8bb8\u4f7f\u7528\u9ea6\u514b\u98ce", null);
                } else {
                    MediaUtils.onMicPermissionGranted(this, micResult);
                }
            }
        }
        if (i == 43) {
            // Granted only if there are results and all of them are granted
            boolean allGranted = iArr.length != 0;
            for (int result : iArr) {
                if (result != 0) {
                    allGranted = false;
                    break;
                }
            }
            MethodResult permissionResult = CallManager.pendingResult;
            if (permissionResult != null) {
                CallManager.pendingResult = null;
                // Replies with true only when every requested permission was granted.
                permissionResult.success(Boolean.valueOf(allGranted));
            }
        }
    }
}
