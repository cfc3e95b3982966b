/*
 * Wraps one WebView. The constructor attaches a WebErrorClient and a DialogChromeClient, and two
 * inner adapters turn their error and progress events into the single WebViewCallback, with
 * progress 100 becoming onPageReady. The other methods apply settings, load URLs and move back
 * through history. setCallback must be called before any load, since both adapters call the
 * callback directly.
 */
package kr.co.dalvenor.android.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * provide loading and a callback to monitor the progress and page completions
 */
public class WebViewController
{
    private final Logger log = LoggerFactory.getLogger(WebViewController.class);

    private WebView                 webView         = null;
    private WebErrorClient          errorClient     = null;
    private ErrorAdapter            errorAdapter    = null;
    private DialogChromeClient      chromeClient    = null;
    private ProgressAdapter         progressAdapter = null;
    private WebViewCallback         callback;


    public interface WebViewCallback
    {
        public void onPageReady(WebView wv);
        public void onLoadError(WebView wv, ErrorInfo ei);
    }

    /**
     * An inner class, so it reads the outer callback field at event time; a callback set after
     * construction is still used.
     */
    public class ErrorAdapter implements WebErrorClient.ErrorListener
    {
        @Override
        public void onWebError(WebView wv, ErrorInfo ei)
        {
            callback.onLoadError(wv, ei);
        }
    }

    public class ProgressAdapter implements DialogChromeClient.ProgressListener
    {
        /**
         * Intermediate progress is dropped; only completion reaches the callback.
         */
        @Override
        public void onProgressUpdate(WebView webView, int progress)
        {
        }

        @Override
        public void onProgressComplete(WebView webView)
        {
            callback.onPageReady(webView);
        }
    }

    public WebViewController(WebView webView)
    {
        this.webView = webView;
        configureClients();
    }

    private void configureClients()
    {
        // Both clients are attached once, in the constructor. Calling setWebViewClient or
        // setWebChromeClient elsewhere would replace them and stop the callbacks.
        errorClient = new WebErrorClient();
        errorAdapter = new ErrorAdapter();
        errorClient.setErrorListener(errorAdapter);

        chromeClient = new DialogChromeClient();
        progressAdapter = new ProgressAdapter();
        chromeClient.setProgressListener(progressAdapter);

        webView.setWebViewClient(errorClient);
        webView.setWebChromeClient(chromeClient);
    }


    public void setOverlayScrollBar()
    {
        // Scrollbars are drawn over the content at the view's edge and take no layout space.
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public void loadUrl(String url)
    {
        webView.loadUrl(url);
    }

    public void setCallback(WebViewCallback callback)
    {
        this.callback = callback;
    }

    public boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns false when there is no active network, because getActiveNetworkInfo gives null
        // then. Returns true while the network is connected or still connecting.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * quick and dirty way to enable JavaScript
     */
    public void enableJavaScript()
    {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
    }

    /**
     * always load from the network, bypassing the cache
     */
    public void disableCache()
    {
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * quick and dirty way to enable cookies
     */
    public void enableCookies()
    {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    }

    public void configureRendering()
    {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Uses a hardware layer from KitKat (API 19) up and a software layer below it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * enable database and DOM storage; before KitKat the database path has to be set explicitly
     */
    public void enableStorage()
    {
        webView.getSettings().setDatabaseEnabled(true);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            // Example: for package a.b the path is "/data/data/a.b/databases/". From KitKat up the
            // WebView picks the location itself, so no path is set.
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
        webView.getSettings().setDomStorageEnabled(true);
    }

    /*
        Navigation Functions
     */
    public String getCurrentUrl()
    {
        // Null before any page has loaded.
        return webView.getUrl();
    }

    public boolean canNavigateBack()
    {
        return webView.canGoBack();
    }

    public void navigateBack()
    {
        // History is checked again, so a call with no history does nothing.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
    }
}
