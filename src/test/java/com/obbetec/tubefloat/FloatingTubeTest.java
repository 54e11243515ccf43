/*
 * Robolectric tests of the floating player service, driven the way the system drives it. Each test
 * starts the service with a videoId extra, then checks the foreground notification, the overlay
 * views recorded by the shadow window manager, and the page last loaded into the shared WebPlayer
 * WebView. Together they fix the notification, the overlay's window type, a single window however
 * many starts arrive, stopping on a missing id, and folding, dragging and closing.
 */
package com.obbetec.tubefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetec.tubefloat.common.util.DataUtil;
import com.obbetec.tubefloat.common.view.WebPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingTubeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service with an Intent as MainActivity's float item builds it. */
    private ServiceController<FloatingTube> start(String videoId) {
        // create runs onCreate, then startCommand delivers the intent with flags 0 and start id 1.
        return Robolectric.buildService(FloatingTube.class, intent(videoId)).create().startCommand(0, 1);
    }

    private Intent intent(String videoId) {
        return new Intent(app, FloatingTube.class).putExtra("videoId", videoId);
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow records every view added to the window manager and not yet removed, so its
        // size counts the open overlays.
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    private ShadowWebView player() {
        // Reads the static player, so it sees whichever WebView the service set up last.
        return shadowOf(WebPlayer.getPlayer());
    }

    @Test
    public void startShowsOneOverlayPlayingTheVideo() {
        ServiceController<FloatingTube> controller = start("abc123");

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(R.drawable.ic_float, notification.getSmallIcon().getResId());
        assertEquals(app.getString(R.string.youtube_floaing), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.close_x), notification.extras.getString(Notification.EXTRA_TEXT));

        assertEquals(1, windows().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        // TYPE_PHONE with FLAG_NOT_FOCUSABLE draws over other apps while key input keeps going to
        // the app beneath.
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertTrue(WebPlayer.getPlayer().getSettings().getJavaScriptEnabled());
        assertFalse(WebPlayer.getPlayer().getSettings().getMediaPlaybackRequiresUserGesture());
        // This base URL lets the relative player_api script in the page resolve.
        assertEquals("https://www.youtube.com/player_api", player().getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(DataUtil.getVideoHTML("abc123"), player().getLastLoadDataWithBaseURL().data);
        assertTrue(player().getLastLoadDataWithBaseURL().data.contains("videoId: 'abc123'"));

        // A second start on the same service with a new id must reuse the single overlay and only
        // reload the page, without stopping.
        controller.withIntent(intent("def456")).startCommand(0, 2);
        assertEquals(1, windows().size());
        assertTrue(player().getLastLoadDataWithBaseURL().data.contains("videoId: 'def456'"));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void startWithoutVideoIdAsksToStop() {
        ServiceController<FloatingTube> controller = start(null);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // A sticky restart after the process was killed passes no intent.
        FloatingTube restarted = Robolectric.buildService(FloatingTube.class).create().get();
        // A null intent must not throw, and the service must still stop itself.
        restarted.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    @Test
    public void foldRestoresAndDragMoveTheWindow() {
        start("abc123");
        View root = windows().get(0);
        View player = root.findViewById(R.id.view_to_hide);
        View header = root.findViewById(R.id.fixed_frame_layout);
        TextView title = root.findViewById(R.id.channel_name);
        ImageView foldImg = root.findViewById(R.id.btn_fold_img);

        root.findViewById(R.id.btn_fold).performClick();
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(app.getString(R.string.tf), title.getText().toString());
        assertEquals(R.drawable.expand_arrow, shadowOf(foldImg.getDrawable()).getCreatedFromResId());
        assertEquals(DataUtil.dpToPx(app, 70), header.getLayoutParams().width);
        assertEquals(DataUtil.dpToPx(app, 20), header.getLayoutParams().height);
        assertEquals(0.5f, header.getAlpha(), 0f);

        // A second click restores the full layout, so the fold button toggles between the two
        // states.
        root.findViewById(R.id.btn_fold).performClick();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
        assertEquals(R.drawable.condensing_arrows, shadowOf(foldImg.getDrawable()).getCreatedFromResId());
        assertEquals(DataUtil.dpToPx(app, 240), header.getLayoutParams().width);
        assertEquals(1f, header.getAlpha(), 0f);

        // A drag on the header moves the window by the finger's travel.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        // The finger travels 160-100=60 across and 0-10=-10 down, and the asserts expect exactly
        // these values as the window's x and y.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 130, 5, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 160, 0, 0));
        assertEquals(60, params.x);
        assertEquals(-10, params.y);
    }

    @Test
    public void closeStopsAndRemovesWindowAndAFloatAfterWorks() {
        ServiceController<FloatingTube> controller = start("abc123");
        windows().get(0).findViewById(R.id.btn_close).performClick();
        // The close button only asks the service to stop; the overlay disappears in onDestroy,
        // which controller.destroy runs.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        assertEquals(0, windows().size());

        // A new service started after the old one was destroyed must again open one window with
        // the new video, so the player must not keep a parent from the removed window.
        start("def456");
        assertEquals(1, windows().size());
        assertTrue(player().getLastLoadDataWithBaseURL().data.contains("videoId: 'def456'"));
    }
}
