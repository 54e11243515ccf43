/*
 * Hosts the main browsing screen, a custom WebView with a toolbar title, a search field,
 * swipe-to-refresh, a banner ad and handling of pushed links. Its WebViewClient inspects every
 * requested URL and remembers the video id from the last watch page. The float menu action hands
 * that id to FloatingTube as "videoId". The activity also acts as the web view's listener, driving
 * the progress bar and refresh spinner from page events. Back presses leave search mode first,
 * then step back through web history, and only exit on a second press within two seconds.
 */
package com.obbetec.tubefloat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbetec.tubefloat.common.Define;
import com.obbetec.tubefloat.common.util.CommonLog;
import com.obbetec.tubefloat.common.util.CommonToast;
import com.obbetec.tubefloat.common.util.DataUtil;
import com.obbetec.tubefloat.common.view.CustomSwipeToRefresh;
import com.obbetec.tubefloat.common.view.CustomWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainActivity extends AppCompatActivity implements CustomWebView.Listener {
    private static final String TAG = "MainActivity";

    /**
     * bClearHistory is set by tapping the title and cleared in onPageFinished; bSearchMode tracks
     * whether the search field replaces the title; bBackPress marks a first exit press that is
     * still inside its two-second window.
     */
    private boolean bClearHistory = false;
    private boolean bSearchMode = false;
    private boolean bBackPress = false;

    private Context mContext;

    private TextView mTitle;
    private CustomWebView mWebView;
    private Toolbar mToolbar;
    private ProgressBar mProgress;
    private EditText mInputSearch;
    private CustomSwipeToRefresh mRefresh;

    /**
     * mWatchVideoId holds the last id seen in a watch URL; it is written only on the main thread
     * and is kept when later URLs carry no id.
     */
    private String mWatchVideoId;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        init();

        initAds();

        handlePush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePush(intent);
    }

    private void init() {
        mContext = this;
        mProgress = (ProgressBar) findViewById(R.id.progressbar);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The title view below shows the name, so the toolbar's own title stays hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.app_name);

        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // History is cleared in onPageFinished after the home page loads, which makes that
                // page the only entry.
                bClearHistory = true;
                mWebView.loadUrl(Define.MAIN_URL);
            }
        });

        mInputSearch = (EditText) findViewById(R.id.input_search);
        mInputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        startSearch();
                        break;
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        mRefresh = (CustomSwipeToRefresh) findViewById(R.id.refresh);
        mRefresh.setColorSchemeResources(R.color.colorPrimary);
        mRefresh.setProgressViewOffset(true, DataUtil.dpToPx(mContext, 30), DataUtil.dpToPx(mContext, 60));
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });

        mWebView = (CustomWebView) findViewById(R.id.webview);
        mWebView.loadUrl(Define.MAIN_URL);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                checkWatch(url);
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                checkWatch(request.getUrl().toString());
                return super.shouldInterceptRequest(view, request);
            }
        });
        // The activity registers as the listener for the page callbacks handled at the end of this
        // class.
        mWebView.setListener(this, this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    private void startSearch() {
        // An empty query shows a toast and leaves search mode open.
        String query = mInputSearch.getText().toString();
        if (!DataUtil.isNull(query)) {
            try {
                // Encoding turns spaces into '+', so "cat videos" becomes "cat+videos" before it
                // is formatted into the url_search resource.
                String encodeQuery = URLEncoder.encode(query, "utf-8");
                String url = getString(R.string.url_search, encodeQuery);
                mWebView.loadUrl(url);
            } catch (UnsupportedEncodingException e) {
                CommonLog.e(e);
            } finally {
                // Search mode ends in finally, so the field closes even if encoding fails.
                endSearchMode();
            }
        } else {
            CommonToast.show(mContext, R.string.no_search_keyword);
        }
    }

    private void initAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
    }

    private void handlePush(Intent intent) {
        if (intent != null) {
            final String link = intent.getStringExtra("link");
            // Only http and https links are loaded, and other schemes are ignored.
            if (!DataUtil.isNull(link) && (link.startsWith("http://") || link.startsWith("https://"))) {
                // The load runs 500 ms later on this thread's handler and replaces the home page
                // that init already started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(link);
                    }
                }, 500);
            }
        }
    }

    private void startSearchMode() {
        bSearchMode = true;
        mInputSearch.setVisibility(View.VISIBLE);
        mTitle.setVisibility(View.GONE);
        // The title and the search field swap visibility, and the keyboard opens on the field.
        DataUtil.openKeyboard(mContext, mInputSearch);
    }

    private void endSearchMode() {
        bSearchMode = false;
        mInputSearch.setVisibility(View.GONE);
        // Clearing the text means the next search mode starts empty.
        mInputSearch.setText("");
        mTitle.setVisibility(View.VISIBLE);
        DataUtil.closeKeyboard(mContext, mInputSearch);
    }

    private void checkWatch(String url) {
        // For example, ".../watch?v=abc123&t=10" yields "abc123" from the "v" parameter.
        if (url != null && url.contains("youtube.com/watch")) {
            Uri uri = Uri.parse(url);
            final String videoId = uri.getQueryParameter("v");
            if (!DataUtil.isNull(videoId)) {
                // This method runs on the WebView's request thread, so the field is written on the
                // main looper instead.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mWatchVideoId = videoId;
                    }
                });
            }
            // The post may not have run yet, so this log can show the previous id.
            CommonLog.d(TAG, "url : "+ url + ", mWatchVideoId : "+ mWatchVideoId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_search:
                // The first press opens the field, and a press while it is open runs the search.
                if (bSearchMode) {
                    startSearch();
                } else {
                    startSearchMode();
                }
                break;
            case R.id.action_float:
                // Floating needs a watch page to have been seen first; otherwise a toast asks the
                // user to open a video.
                if(!DataUtil.isNull(mWatchVideoId)) {
                    Intent intent = new Intent(mContext, FloatingTube.class);
                    intent.putExtra("videoId", mWatchVideoId);
                    startService(intent);
                } else {
                    CommonToast.show(mContext, R.string.open_video);
                }
                break;
            case R.id.action_share:
                // The suffix " - YouTube -" is stripped from the page title before sharing it with
                // the current URL.
                String title = mWebView.getTitle().replace(" - YouTube -", "");
                String url = mWebView.getUrl();
                DataUtil.shareText(mContext, title, url);
                break;
            case R.id.action_feed_list:
                mWebView.loadUrl(getString(R.string.url_feed_list));
                break;
            case R.id.action_recent:
                mWebView.loadUrl(getString(R.string.url_feed_history));
                break;
            case R.id.action_setting:
                mWebView.loadUrl(getString(R.string.url_setting));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Search mode closes first, and web history is used before any exit.
        if (bSearchMode) {
            endSearchMode();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (bBackPress) {
            super.onBackPressed();
        } else {
            // The first press only warns; a second press within 2000 ms exits. For example,
            // presses at 0 and 1500 ms exit, but presses at 0 and 2500 ms warn twice.
            CommonToast.show(mContext, R.string.finish_confirm);
            bBackPress = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bBackPress = false;
                }
            }, 2000);
        }
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // The bar stays hidden during a swipe refresh, so the spinner and the bar never show
        // together.
        if(mProgress != null && !mRefresh.isRefreshing()) {
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(String url) {
        if (mProgress != null && !mRefresh.isRefreshing()) {
            mProgress.setVisibility(View.INVISIBLE);
        }
        // Ending the refresh here lets the next page's loads show the progress bar again.
        if (mRefresh != null && mRefresh.isRefreshing()) {
            mRefresh.setRefreshing(false);
        }

        if (bClearHistory) {
            bClearHistory = false;
            mWebView.clearHistory();
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // On an error both indicators are cleared without checking the refresh state, so neither
        // stays stuck on screen.
        if(mProgress != null) {
            mProgress.setVisibility(View.INVISIBLE);
        }
        if(mRefresh != null) {
            mRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if(mProgress != null && !mRefresh.isRefreshing()) {
            mProgress.setProgress(newProgress);
        }
    }
}
