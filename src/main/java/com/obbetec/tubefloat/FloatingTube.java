/*
 * Runs a foreground service that shows a draggable floating window playing the video whose id
 * arrives in the start intent's "videoId" extra. Each start posts the notification, builds the
 * overlay only when none exists, and then loads the player page for the current id, so a later
 * start swaps the video in the same window. The overlay holds the player's WebView in a container
 * that the fold button can hide, and a close button stops the service. The touch listener and
 * onStartCommand share paramWindow and wm, and onDestroy pauses the player and removes the
 * overlay.
 */
package com.obbetec.tubefloat;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetec.tubefloat.common.util.DataUtil;
import com.obbetec.tubefloat.common.view.WebPlayer;

public class FloatingTube extends Service{
    private WebView mWebView;
    private WebPlayer mWebPlayer;
    private View mRootView;
    private WindowManager wm;

    private Context mContext;
    /**
     * paramPlayer makes the WebView fill its container, and paramWindow places the overlay window,
     * whose x and y the drag code rewrites.
     */
    private WindowManager.LayoutParams paramPlayer;
    private WindowManager.LayoutParams paramWindow;

    /**
     * start_x and start_y hold the raw screen point of the last ACTION_DOWN, and prev_x and prev_y
     * hold the window position at that moment.
     */
    private int start_x;
    private int start_y;
    private int prev_x;
    private int prev_y;

    /**
     * flagClick stays true from a DOWN until a MOVE arrives, which is what tells a tap from a
     * drag.
     */
    private boolean flagClick;
    private boolean flagView;

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    flagClick = true;
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    // Both the touch point and the window origin are saved, so MOVE can add the
                    // finger's total travel to where the window began.
                    start_x = x;
                    start_y = y;
                    prev_x = paramWindow.x;
                    prev_y = paramWindow.y;
                    break;
                case MotionEvent.ACTION_UP:
                    // This runs only when no MOVE came between DOWN and UP, and it shifts the
                    // window by +70 x and -50 y.
                    if(flagClick) {
                        // Offset the window position after a tap without dragging
                        paramWindow.x = paramWindow.x + 70;
                        paramWindow.y = paramWindow.y - 50;
                        // Shown at once, so the next drag starts where the window is seen.
                        wm.updateViewLayout(mRootView, paramWindow);
                        flagView = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    flagClick = false;
                    // The delta is measured from the DOWN point, not from the last MOVE, so
                    // rounding does not build up. For example, DOWN at (100,200) with the window
                    // at (10,20), then MOVE to (130,180), gives dx=30 and dy=-20 and places the
                    // window at (40,0).
                    int dx = (int) (event.getRawX() - start_x);
                    int dy = (int) (event.getRawY() - start_y);

                    paramWindow.x = prev_x + dx;
                    paramWindow.y = prev_y + dy;

                    wm.updateViewLayout(mRootView, paramWindow);

                    break;
            }
            // Returning false does not consume the event, which leaves it to the view's own
            // handling.
            return false;
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart passes a null intent, which has no video and stops like a missing id.
        final String videoId = intent == null ? null : intent.getStringExtra("videoId");
        // An empty or missing id asks the service to stop.
        if(DataUtil.isNull(videoId)) {
            stopSelf();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_float)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(mContext.getString(R.string.youtube_floaing))
                .setContentText(mContext.getString(R.string.close_x))
                .setAutoCancel(false);

        Notification notification = builder.build();
        // The service stays in the foreground under notification id 1 while the overlay is up.
        startForeground(1, notification);

        // This is built once per service life; onDestroy sets mRootView back to null, so the next
        // start after a destroy builds it again.
        if(mRootView == null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_floattube, null, false);
            mRootView.setOnTouchListener(onTouchListener);

            mWebPlayer = new WebPlayer(mContext);
            mWebPlayer.setupPlayer();

            paramPlayer = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // TYPE_PHONE lets the window sit above other apps, and it needs the overlay
            // permission. NOT_FOCUSABLE sends key input to the windows behind it, and
            // LAYOUT_NO_LIMITS lets a drag move it partly off screen.
            paramWindow = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            mWebView = WebPlayer.getPlayer();
            final RelativeLayout viewToHide = (RelativeLayout) mRootView.findViewById(R.id.view_to_hide);
            // The WebView goes inside view_to_hide, so folding hides playback along with that
            // container.
            viewToHide.addView(mWebView, paramPlayer);

            final TextView title = (TextView) mRootView.findViewById(R.id.channel_name);
            title.setText(R.string.app_name);

            final RelativeLayout fixedFrameLayout = (RelativeLayout) mRootView.findViewById(R.id.fixed_frame_layout);
            final ImageView btnFoldImg = (ImageView) mRootView.findViewById(R.id.btn_fold_img);
            View btnFold = mRootView.findViewById(R.id.btn_fold);
            btnFold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When folded, the header frame shrinks to 70x20 dp at half opacity and shows
                    // the short title. Unfolding restores 240x20 dp, full opacity and the app
                    // name.
                    if (viewToHide.getVisibility() == View.VISIBLE) {
                        fixedFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(DataUtil.dpToPx(mContext, 70), DataUtil.dpToPx(mContext, 20)));
                        fixedFrameLayout.setAlpha(0.5f);
                        btnFoldImg.setImageResource(R.drawable.expand_arrow);
                        viewToHide.setVisibility(View.GONE);
                        title.setText(R.string.tf);
                    } else {
                        fixedFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(DataUtil.dpToPx(mContext, 240), DataUtil.dpToPx(mContext, 20)));
                        fixedFrameLayout.setAlpha(1f);
                        btnFoldImg.setImageResource(R.drawable.condensing_arrows);
                        viewToHide.setVisibility(View.VISIBLE);
                        title.setText(R.string.app_name);
                    }
                }
            });

            View btnClose = mRootView.findViewById(R.id.btn_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stopping the service leads to onDestroy, which removes the overlay.
                    stopSelf();
                }
            });

            // wm is assigned before the view is added, and the touch listener uses it; the
            // listener cannot fire until the view is attached.
            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.addView(mRootView, paramWindow);
        }

        // This runs on every start, whether or not the overlay was just built.
        mWebPlayer.loadDataWithUrl("https://www.youtube.com/player_api", DataUtil.getVideoHTML(videoId), "text/html", "utf-8", "");

        // The default result lets the system restart the service with a null intent, which the
        // null check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    private void removeFloat() {
        // This fetches the WindowManager again instead of using the wm field.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        wm.removeView(mRootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard skips teardown when no overlay was ever built.
        if(mRootView != null) {
            mWebView.onPause();
            removeFloat();
            mRootView = null;
        }
        stopSelf();
    }
}
