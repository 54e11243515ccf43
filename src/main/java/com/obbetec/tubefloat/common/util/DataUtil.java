/*
 * Stateless Android helpers for empty-string checks, dp-to-pixel conversion, soft keyboard
 * control, plain-text sharing, reading the version code and building the HTML page that the
 * floating player loads. Every method takes what it needs as arguments and keeps nothing between
 * calls.
 */
package com.obbetec.tubefloat.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DataUtil {
    /**
     * True for null and for the empty string.
     */
    public static boolean isNull(String str) {
        return str == null || str.isEmpty();
    }

    public static int dpToPx(Context context, int dp) {
        // Scales by the screen density and rounds to the nearest pixel. For example, 70 dp at
        // density 2.0 gives 140, and 3 dp at density 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void openKeyboard(Context context, View view) {
        // The view takes focus first, since the input method shows for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window; flag 0 asks for
        // no special hide mode.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens a chooser to send the title and the URL as plain text.
     */
    public static void shareText(Context context, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text holds the title, a newline and then the URL, so a receiver that ignores the
        // subject still gets both.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The versionCode of this app's package, or 0 when its package info can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.e(e);
            return 0;
        }
    }

    /**
     * A page that fills the window with the site's IFrame player, playing videoId as soon as it
     * is ready. The player API script comes from the base URL that the page is loaded under.
     */
    public static String getVideoHTML(String videoId) {
        // The script path player_api is relative, so it resolves against the base URL given to
        // loadDataWithBaseURL; onReady calls playVideo on top of the autoplay flag.
        return "<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>html, body, #player { margin: 0; width: 100%; height: 100%; background: #000; }</style>"
                + "</head><body><div id=\"player\"></div>"
                + "<script src=\"player_api\"></script>"
                + "<script>"
                + "var player;"
                + "function onYouTubeIframeAPIReady() {"
                + "  player = new YT.Player('player', {"
                + "    width: '100%', height: '100%', videoId: '" + videoId + "',"
                + "    playerVars: { autoplay: 1, playsinline: 1 },"
                + "    events: { onReady: function(event) { event.target.playVideo(); } }"
                + "  });"
                + "}"
                + "</script></body></html>";
    }
}
