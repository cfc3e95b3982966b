/*
 * WebViewClient that turns both forms of the load error callback into an ErrorInfo and passes it
 * to one ErrorListener. The code comes either from the plain arguments or from the request and
 * error objects. SSL errors are left to the platform default.
 */
package kr.co.dalvenor.android.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.dalvenor.android.library.util.ui.DialogManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebErrorClient extends WebViewClient
{
    private final Logger log = LoggerFactory.getLogger(WebErrorClient.class);

    /**
     * Must be set before any load, because both error callbacks call it directly;
     * WebViewController sets it in configureClients.
     */
    private ErrorListener   errorListener;
    private String          appName = null;

    public interface ErrorListener
    {
        public void onWebError(WebView webView, ErrorInfo ei);
    }

    private String getAppName(Context context)
    {
        if (appName == null)
        {
            ApplicationInfo ai = context.getApplicationInfo();
            PackageManager pm = context.getPackageManager();
            appName = ai.loadLabel(pm).toString();
        }
        return appName;
    }

    public void setErrorListener(ErrorListener errorListener)
    {
        this.errorListener = errorListener;
    }

    /**
     * This is the pre-Marshmallow form. The string URL is parsed to a Uri only when present, and
     * errorCode is one of WebViewClient's ERROR_ constants.
     */
    @Override
    @Deprecated
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
    {
        ErrorInfo ei = new ErrorInfo();
        ei.setErrorCode(errorCode);
        ei.setDescription(description);
        if (failingUrl != null) ei.setFailingUrl(Uri.parse(failingUrl));

        errorListener.onWebError(webView, ei);
    }

    /**
     * This is the API 23 form. The platform reports failures here for subresources as well as the
     * main page, so the listener can hear of an error for an image or script on a page that
     * otherwise loaded.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError)
    {
        ErrorInfo ei = new ErrorInfo();
        ei.setErrorCode(webResourceError.getErrorCode());
        ei.setDescription(webResourceError.getDescription());
        ei.setFailingUrl(webResourceRequest.getUrl());

        errorListener.onWebError(webView, ei);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
    {
        // Defers to WebViewClient's default handling, which cancels the load on an SSL error.
        super.onReceivedSslError(view, handler, error);
    }
}
