/*
 * WebView with scripts turned on that turns page, progress and download callbacks into calls on
 * one Listener. setListener installs a forwarding WebViewClient, a WebChromeClient and a
 * DownloadListener. Each client event goes to the listener first and then to the client held in
 * mClient, while links whose scheme is neither http nor https go only to the listener. Nothing
 * reaches the listener until setListener has run.
 */
package com.obbetec.tubefloat.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports its page events to a Listener. A WebViewClient given to setWebViewClient
 * is kept and still gets every event, behind the one that feeds the listener.
 */
public class CustomWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);

        void onProgressChanged(WebView view, int newProgress);
    }

    /**
     * Starts as a plain WebViewClient so the forwarding calls always have a target, even if no
     * client is ever set.
     */
    private WebViewClient mClient = new WebViewClient();
    /**
     * Null until setListener runs, which assigns it before installing any callback that reads it.
     */
    private Listener mListener;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Only stores the client and never hands it to the platform, so it can be set before or
        // after setListener; the forwarding client picks up the new one at its next event.
        mClient = client;
    }

    /**
     * @param activity the screen that holds this view and the listener
     */
    public void setListener(Activity activity, Listener listener) {
        mListener = listener;

        // super.setWebViewClient bypasses the override above, so this forwarding client is the one
        // the platform calls.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mListener.onPageStarted(url, favicon);
                mClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mListener.onPageFinished(url);
                mClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mListener.onPageError(errorCode, description, failingUrl);
                mClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            /**
             * Links of a scheme other than http or https are handed to the listener and not opened.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String scheme = Uri.parse(url).getScheme();
                // Uri.getScheme is null for a link with no scheme, which fails both checks and
                // also goes to the listener. An intent link, for example, returns true here, so
                // the WebView does not load it.
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    mListener.onExternalPageRequest(url);
                    return true;
                }
                // For http and https the stored client decides; a plain WebViewClient returns
                // false, which lets the WebView load the link itself.
                return mClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Both forms of the intercept pass straight to the stored client, so it can supply
                // its own response for a request.
                return mClient.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return mClient.shouldInterceptRequest(view, request);
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mListener.onProgressChanged(view, newProgress);
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                mListener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimetype), mimetype, contentLength, contentDisposition, userAgent);
            }
        });
    }
}
