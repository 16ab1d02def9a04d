/*
 * Base WebView for the ad views. Construction wires a main-thread Handler, a fresh request holder,
 * JavaScript, a WebViewClient that intercepts links and a WebChromeClient that reacts to window
 * closing, then registers with the shared ContentManager. Subclasses start a load through
 * startLoadContent; the loader hands its answer to setResult, which moves to the main thread,
 * wraps any markup in a minimal HTML page and reports completed, no ad or failed through the
 * abstract callbacks. update loads and reschedules itself through mUpdateTask, so refresh repeats
 * every mUpdateTime seconds until stopRefresh or closeView removes the pending task.
 */
package com.renvizo.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebView every ad view extends: it shows the creative that ContentManager
 * loads, refreshes it on a timer and opens tapped links.
 */
abstract class BaseAdViewCore extends WebView {
    AdLog adLog;
    boolean isInterstitial;
    Dialog dialog;
    WebChromeClient mWebChromeClient;
    AdserverRequest adserverRequest;
    Handler handler;
    /**
     * When true, setResult adds a viewport meta tag so the page is laid out at device width; it
     * must be cleared before a result arrives to have any effect on that page.
     */
    boolean deviceWidthAdjust = true;

    /**
     * Refresh period in seconds; 0 or a negative value turns refresh off because resumeRefresh
     * then posts nothing.
     */
    private int mUpdateTime = 0;
    /**
     * Chooses between the in-app dialog browser and an ACTION_VIEW intent for tapped links.
     */
    private boolean mInternalBrowser = false;
    /**
     * Recorded by the setBackgroundColor override so getBackgroundColor can return the last color
     * set.
     */
    private int mBackgroundColor = Color.WHITE;

    /**
     * Posted on the main-thread handler; running it calls update, which loads and posts this task
     * again, forming the refresh loop.
     */
    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    BaseAdViewCore(Context context, Integer site, Integer zone, boolean isInterstitial) {
        super(context);
        // initCore must run first: it creates adserverRequest, which setSite and setZone write
        // into.
        initCore(context, isInterstitial);
        setSite(site);
        setZone(zone);
    }

    BaseAdViewCore(Context context, AttributeSet attrs, int defStyle, boolean isInterstitial) {
        super(context, attrs, defStyle);
        initCore(context, isInterstitial);
    }

    BaseAdViewCore(Context context, AttributeSet attrs, boolean isInterstitial) {
        super(context, attrs);
        initCore(context, isInterstitial);
    }

    BaseAdViewCore(Context context, boolean isInterstitial) {
        super(context);
        initCore(context, isInterstitial);
    }

    BaseAdViewCore(Context context, boolean beExpandedAdview, BaseAdViewCore expandParent, boolean isInterstitial) {
        super(context);
        initCore(context, isInterstitial);
    }

    private void initCore(Context context, boolean isInterstitial) {
        this.isInterstitial = isInterstitial;
        adLog = new AdLog();
        // Bound to the main looper so result handling and refresh tasks run on the UI thread
        // whichever thread builds the view or calls setResult.
        handler = new Handler(Looper.getMainLooper());
        adserverRequest = new AdserverRequest();
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the creative starts is intercepted; returning true keeps the ad
                // WebView itself from leaving the creative.
                if (mInternalBrowser) {
                    new InternelBrowser(getContext(), url).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                    if (!(getContext() instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    getContext().startActivity(intent);
                }
                return true;
            }
        });
        // When the creative calls window.close(), this client routes it to the subclass's
        // InterstitialClose.
        mWebChromeClient = new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                InterstitialClose();
            }
        };
        setWebChromeClient(mWebChromeClient);
        // Runs last, after the handler and request holder exist, so the loader sees a fully set up
        // view.
        AutoDetectParameters(context);
    }

    public abstract void startLoadContent();

    abstract void adRequestCompleted();

    abstract void adRequestCompletedNoAd();

    abstract void adRequestFailed();

    abstract void onInterstitialClose();

    abstract void InterstitialClose();

    /**
     * Called by ContentManager from its load thread; the result is handled on the main thread.
     */
    void setResult(final String result, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An error takes precedence over any markup that also arrived; a null, empty or
                // blank result such as "  " means no ad rather than failure.
                if (error != null) {
                    adLog.log(1, 1, "setResult", error);
                    adRequestFailed();
                } else if (result == null || result.trim().length() == 0) {
                    adRequestCompletedNoAd();
                } else {
                    String viewport = deviceWidthAdjust
                            ? "<meta name=\"viewport\" content=\"width=device-width\"/>" : "";
                    // With a null base URL the page loads as about:blank, and the creative sits in
                    // a body with zero margin and padding; adRequestCompleted fires once the load
                    // is queued, not when rendering ends.
                    loadDataWithBaseURL(null, "<html><head>" + viewport
                            + "</head><body style=\"margin:0;padding:0\">" + result + "</body></html>",
                            "text/html", "UTF-8", null);
                    adRequestCompleted();
                }
            }
        });
    }

    void update() {
        // A user agent set on the request replaces the WebView's before each load; null keeps the
        // current one.
        if (adserverRequest.getUa() != null) {
            getSettings().setUserAgentString(adserverRequest.getUa());
        }
        startLoadContent();
        // Rescheduling after every load makes refresh periodic: with 30 seconds, each update posts
        // the next one 30 s later.
        resumeRefresh();
    }

    void setUpdateTime(int seconds) {
        mUpdateTime = seconds;
    }

    void stopRefresh() {
        handler.removeCallbacks(mUpdateTask);
    }

    void resumeRefresh() {
        // Removing first keeps at most one refresh pending, so repeated resumes do not multiply
        // the load rate.
        handler.removeCallbacks(mUpdateTask);
        if (mUpdateTime > 0) {
            // Long arithmetic for milliseconds, e.g. 30 seconds gives 30000.
            handler.postDelayed(mUpdateTask, mUpdateTime * 1000L);
        }
    }

    void setSite(Integer site) {
        adserverRequest.setSite(site);
    }

    void setZone(Integer zone) {
        adserverRequest.setZone(zone);
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        super.setBackgroundColor(color);
    }

    int getBackgroundColor() {
        return mBackgroundColor;
    }

    void setInternalBrowser(boolean value) {
        mInternalBrowser = value;
    }

    /**
     * Called when the full-screen dialog is dismissed: a closed ad does not reopen by itself.
     */
    void closeView(boolean closed) {
        stopRefresh();
    }

    /**
     * The shared loader detects the device, network, app and location values once for all views.
     */
    void AutoDetectParameters(Context context) {
        ContentManager.getInstance(this);
    }
}
