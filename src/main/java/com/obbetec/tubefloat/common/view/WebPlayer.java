/*
 * Creates and configures the one WebView that plays a video in the floating window, and loads page
 * data into it. The WebView is static, so setupPlayer must run before loadDataWithUrl, and
 * getPlayer returns null until then.
 */
package com.obbetec.tubefloat.common.view;

import android.content.Context;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Holds the WebView that plays a video in the floating window.
 */
public class WebPlayer {
    /**
     * Static, so other classes reach the current player through getPlayer; each setupPlayer call
     * replaces it.
     */
    private static WebView player;

    private Context mContext;

    public WebPlayer(Context context) {
        mContext = context;
    }

    /**
     * Makes a new player WebView, so a window built after an earlier one was removed gets a
     * player with no parent.
     */
    public void setupPlayer() {
        player = new WebView(mContext);
        WebSettings settings = player.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page start media without a tap; this setting exists from API 17 on.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        player.setWebChromeClient(new WebChromeClient());
    }

    public static WebView getPlayer() {
        return player;
    }

    public void loadDataWithUrl(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        player.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
