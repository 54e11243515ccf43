/*
 * Robolectric tests of push handling. A received message must become one notification that opens
 * MainActivity on its link, with a picture style when the image downloads and a text style
 * otherwise. A local HTTP server serves the image that the messages point to. Further tests cover
 * storing the token per version code and PushMessage's JSON and Parcel forms.
 */
package com.obbetec.tubefloat.common.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obbetec.tubefloat.MainActivity;
import com.obbetec.tubefloat.common.Define;
import com.obbetec.tubefloat.common.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    /** Serves /image.png, a small PNG of the app's; every other path is not found. */
    @Before
    public void startServer() throws Exception {
        // The PNG is read by a relative path, so the tests must run with the module root as the
        // working directory.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_float.png"));
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/image.png");
            // A length of -1 tells the server there is no body, which suits the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            // Closing the response body stream ends the exchange, so it is closed on both paths.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(png);
                }
            }
        });
        server.start();
        // base ends with a slash, so callers append just the file name.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Plays the push server's part: the service is built as Android builds it, then gets the message. */
    private Notification receive(String image, String icon) {
        Bundle data = new Bundle();
        data.putString("from", "sender");
        data.putString("title", "New video");
        data.putString("message", "Watch it now");
        data.putString("link", "https://m.youtube.com/watch?v=abc");
        data.putString("image", image);
        data.putString("icon", icon);
        return deliver(data);
    }

    private Notification deliver(Bundle message) {
        // Each call builds a new service and hands it the Bundle wrapped in a RemoteMessage, as
        // the push library would.
        Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(message));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must exist, so each test delivers only one message.
        assertEquals(1, shadowOf(nm).size());
        return shadowOf(nm).getNotification(0);
    }

    private String style(Notification notification) {
        // The template extra holds the class name of the notification's style, which tells big
        // picture apart from big text.
        return notification.extras.getString(Notification.EXTRA_TEMPLATE);
    }

    @Test
    public void messageBecomesNotificationOpeningItsLink() {
        Notification notification = receive(base + "image.png", base + "image.png");
        assertEquals("New video", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch it now", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // A downloaded image gives the big picture style, and the icon URL becomes the large icon.
        assertEquals(Notification.BigPictureStyle.class.getName(), style(notification));
        assertNotNull(notification.getLargeIcon());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("https://m.youtube.com/watch?v=abc", open.getStringExtra("link"));
        // NEW_TASK lets the intent start from outside an activity, and SINGLE_TOP makes an open
        // MainActivity take the link through onNewIntent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
    }

    @Test
    public void messageWithoutImageUsesBigText() {
        // Empty image and icon strings skip the download, giving big text and no large icon.
        Notification notification = receive("", "");
        assertEquals(Notification.BigTextStyle.class.getName(), style(notification));
        assertNull(notification.getLargeIcon());
    }

    @Test
    public void notificationBodyWithoutDataIsShown() {
        Bundle message = new Bundle();
        message.putString("from", "sender");
        // When the only key is notification.body holding JSON, the title and message are read from
        // that JSON.
        message.putString("notification.body", "{\"title\":\"New video\",\"message\":\"Watch it now\"}");
        Notification notification = deliver(message);
        assertEquals("New video", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Watch it now", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void imageThatFailsStillNotifiesWithBigText() {
        // Both URLs answer 404, so the failed download falls back to big text and the message
        // still shows.
        Notification notification = receive(base + "missing.png", base + "missing.png");
        assertEquals(Notification.BigTextStyle.class.getName(), style(notification));
        assertEquals("Watch it now", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void refreshedTokenIsKeptForThisVersion() {
        // No token has been stored yet, so the lookup gives an empty string rather than null.
        assertEquals("", MyInstanceIDListenerService.getRegistrationId(app));

        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, MyInstanceIDListenerService.getRegistrationId(app));
        // The refresh stores the current token together with the app's version code, which is 1
        // under this test.
        assertEquals(1, PreferenceUtil.getInstance().getInt(app, Define.KEY_PREF_APP_VERSION, 0));

        // A token saved under another version code counts as missing until the next refresh.
        PreferenceUtil.getInstance().putInt(app, Define.KEY_PREF_APP_VERSION, 2);
        assertEquals("", MyInstanceIDListenerService.getRegistrationId(app));
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        // After another refresh the token is saved under the current version again.
        assertEquals(token, MyInstanceIDListenerService.getRegistrationId(app));
    }

    @Test
    public void pushMessageReadsJsonAndSurvivesParcel() {
        PushMessage push = PushMessage.createFromJsonString("{\"title\":\"T\",\"message\":\"M\",\"link\":\"L\",\"image\":\"I\"}");
        assertEquals("T", push.title);
        assertEquals("M", push.message);
        assertEquals("L", push.link);
        assertEquals("I", push.image);
        // A key missing from the JSON reads as an empty string, while text that is not JSON gives
        // null.
        assertEquals("", push.icon);
        assertNull(PushMessage.createFromJsonString("not json"));

        push.pushId = 7;
        push.icon = "C";
        Parcel parcel = Parcel.obtain();
        push.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading back what was just written.
        parcel.setDataPosition(0);
        PushMessage copy = PushMessage.CREATOR.createFromParcel(parcel);
        assertEquals(7, copy.pushId);
        // All five strings and pushId must survive the round trip through the parcel.
        assertEquals("T|M|L|I|C", copy.title + "|" + copy.message + "|" + copy.link + "|" + copy.image + "|" + copy.icon);
    }
}
