/*
 * Robolectric tests of the main browser screen, covering the toolbar menu, search, the float and
 * share actions, site shortcuts, back handling, progress and pull-to-refresh, and links that
 * arrive in the link extra. Each test launches the activity through launch, then drives it with
 * menu clicks, direct calls into the CustomWebView's installed clients, and the main looper's
 * clock. The shadow WebView records the last loaded URL, history and reload calls, which the
 * asserts read.
 */
package com.obbetec.tubefloat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.obbetec.tubefloat.common.Define;
import com.obbetec.tubefloat.common.view.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private CustomWebView webView;
    private ShadowWebView web;

    /** Starts MainActivity as the launcher does, from the package's launch intent. */
    private void launch(String link) {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent targets the launcher activity, so this both checks that it
        // is MainActivity and starts it the way the home screen would; a null link stores a null
        // extra.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        intent.putExtra("link", link);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
    }

    private void idle(long millis) {
        // Advances the paused main looper's clock and runs every task posted for that span, which
        // is how delayed loads and timeouts are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void startsAsLauncher() {
        launch(null);
        Toolbar toolbar = (Toolbar) view(R.id.toolbar);
        assertEquals(6, toolbar.getMenu().size());
        assertEquals("TubeFloat", ((TextView) view(R.id.title)).getText().toString());
        // The action bar's own title is turned off, and the custom title view shows the name
        // instead.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE);
        assertEquals(Define.MAIN_URL, web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("Ad", ((AdView) view(R.id.adView)).getText().toString());
    }

    @Test
    public void searchLoadsFormEncodedQueryAndClosesBar() {
        launch(null);
        EditText input = (EditText) view(R.id.input_search);
        click(R.id.action_search);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(View.GONE, view(R.id.title).getVisibility());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the search bar must also raise the soft keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());

        input.setText("cat video");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The space becomes a plus, as in form encoding, and a finished search hides the bar and
        // the keyboard and shows the title again.
        assertEquals("https://m.youtube.com/results?search_query=cat+video", web.getLastLoadedUrl());
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.title).getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void emptySearchOnlyToasts() {
        launch(null);
        click(R.id.action_search);
        // The second search click, with nothing typed, only shows a toast: nothing loads and the
        // bar stays open.
        click(R.id.action_search);
        assertEquals(activity.getString(R.string.no_search_keyword), ShadowToast.getTextOfLatestToast());
        assertEquals(Define.MAIN_URL, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, view(R.id.input_search).getVisibility());
    }

    @Test
    public void floatStartsPlayerWithWatchedVideoId() {
        launch(null);
        click(R.id.action_float);
        // Before any video page has been seen, float only shows a toast and starts no service.
        assertEquals(activity.getString(R.string.open_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());

        // The intercepted watch URL carries v=abc123 and a t parameter, and only the v value must
        // become the videoId.
        web.getWebViewClient().shouldInterceptRequest(webView, "https://m.youtube.com/watch?v=abc123&t=5");
        // idle(0) runs anything already queued on the main looper before the next click.
        idle(0);
        click(R.id.action_float);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingTube.class.getName(), started.getComponent().getClassName());
        assertEquals("abc123", started.getStringExtra("videoId"));
    }

    @Test
    public void shareOpensChooserWithTitleAndUrl() {
        launch(null);
        click(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text ends with the current page's URL, which here is the start page.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Define.MAIN_URL));
    }

    @Test
    public void sitePagesLoadAndTitleTapClearsHistoryOnceLoaded() {
        launch(null);
        click(R.id.action_feed_list);
        assertEquals("https://m.youtube.com/feed/subscriptions", web.getLastLoadedUrl());
        click(R.id.action_recent);
        assertEquals("https://m.youtube.com/feed/history", web.getLastLoadedUrl());
        click(R.id.action_setting);
        assertEquals("https://m.youtube.com/account", web.getLastLoadedUrl());

        // Tapping the title loads the start page, and history is cleared only once that page
        // reports it has finished loading.
        view(R.id.title).performClick();
        assertEquals(Define.MAIN_URL, web.getLastLoadedUrl());
        assertFalse(web.wasClearHistoryCalled());
        web.getWebViewClient().onPageFinished(webView, Define.MAIN_URL);
        assertTrue(web.wasClearHistoryCalled());
    }

    @Test
    public void backClosesSearchThenGoesBackThenAsksBeforeFinishing() {
        launch(null);
        click(R.id.action_search);
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.input_search).getVisibility());

        web.pushEntryToHistory(Define.MAIN_URL);
        web.pushEntryToHistory("https://m.youtube.com/feed/history");
        activity.onBackPressed();
        // With history behind it, back steps the WebView back once instead of leaving.
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        // With no history left, the first back only shows the confirm toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.finish_confirm), ShadowToast.getTextOfLatestToast());
        // After 2001 ms the confirm window has passed, so the next back shows the toast again
        // instead of finishing. Only a second back within the window finishes, as the two toasts
        // and the final assert show.
        idle(2001);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressFollowsPageAndPullReloads() throws Exception {
        launch(null);
        ProgressBar progress = (ProgressBar) view(R.id.progressbar);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(R.id.refresh);
        WebViewClient client = web.getWebViewClient();

        client.onPageStarted(webView, Define.MAIN_URL, null);
        // A normal page start shows the progress bar, the chrome client's value sets it, and the
        // finish hides it as INVISIBLE.
        assertEquals(View.VISIBLE, progress.getVisibility());
        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        client.onPageFinished(webView, Define.MAIN_URL);
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // A pull ends in the layout's refresh listener, which the test calls as the spinner would.
        refresh.setRefreshing(true);
        // The layout keeps its refresh listener in a private field, so reflection fetches it to
        // fire a pull without touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(refresh.isRefreshing());
        // The pull reloads the page once and leaves the spinner running.
        assertEquals(1, web.getReloadInvocations());

        client.onPageStarted(webView, Define.MAIN_URL, null);
        // While the spinner is running, a page start leaves the progress bar hidden.
        assertEquals(View.INVISIBLE, progress.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", Define.MAIN_URL);
        // An error ends the refresh, so the spinner stops.
        assertFalse(refresh.isRefreshing());

        // Links of other schemes and downloads reach handlers that ignore them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://watch#Intent;end"));
        web.getDownloadListener().onDownloadStart("https://m.youtube.com/a.mp4", "ua", "", "video/mp4", 10);
        assertEquals(Define.MAIN_URL, web.getLastLoadedUrl());
    }

    @Test
    public void pushLinkLoadsHalfASecondLater() {
        launch("https://m.youtube.com/watch?v=xyz");
        // A link in the launch intent is not loaded at once: the start page loads first and the
        // link follows 500 ms later.
        assertEquals(Define.MAIN_URL, web.getLastLoadedUrl());
        idle(500);
        assertEquals("https://m.youtube.com/watch?v=xyz", web.getLastLoadedUrl());

        // A new intent to the running activity follows the same path, loading 500 ms after it
        // arrives, and plain http is accepted as well as https.
        controller.newIntent(new Intent().putExtra("link", "http://m.youtube.com/feed/history"));
        idle(500);
        assertEquals("http://m.youtube.com/feed/history", web.getLastLoadedUrl());
    }

    @Test
    public void pushLinkOfOtherSchemeIsIgnored() {
        launch("javascript:alert(1)");
        // Links with javascript and ftp schemes, whether at launch or in a new intent, are dropped
        // even after a full second, leaving the start page.
        controller.newIntent(new Intent().putExtra("link", "ftp://m.youtube.com/x"));
        idle(1000);
        assertEquals(Define.MAIN_URL, web.getLastLoadedUrl());
    }
}
