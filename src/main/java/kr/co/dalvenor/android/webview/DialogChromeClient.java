/*
 * Chrome client that shows page JavaScript alert and confirm calls as native dialogs titled with
 * the app's label, sends console output to the logger at a matching level, and reports load
 * progress to a single ProgressListener. The app label is looked up once from the package manager
 * and then cached. WebViewController sets the listener right after constructing this client and
 * before attaching it, since onProgressChanged calls the listener directly.
 */
package kr.co.dalvenor.android.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kr.co.dalvenor.android.library.util.ui.DialogManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogChromeClient extends WebChromeClient
{
    private final Logger log = LoggerFactory.getLogger(DialogChromeClient.class);

    private ProgressListener progressListener = null;
    /**
     * The cached app label, null until the first dialog is shown.
     */
    private String          appName = null;

    /**
     * onProgressUpdate is called on every progress change, and onProgressComplete is called in
     * addition when progress reaches 100.
     */
    public interface ProgressListener
    {
        public void onProgressComplete(WebView webView);
        public void onProgressUpdate(WebView webView, int progress);
    }

    /**
     * The label is loaded from the first context passed in; later calls return the cached string
     * and ignore their context.
     */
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

    public void setProgressListener(ProgressListener progressListener)
    {
        this.progressListener = progressListener;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage)
    {
        // The three-argument overload is called first, then the message is logged.
        onConsoleMessage(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());

        // TIP and LOG both go to info, while WARNING, ERROR and DEBUG keep their own levels; any
        // other level is not logged.
        switch (consoleMessage.messageLevel())
        {
            case TIP:
                log.info("Console : {} ({}:{})", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                break;
            case LOG:
                log.info("Console : {} ({}:{})", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                break;
            case WARNING:
                log.warn("Console : {} ({}:{})", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                break;
            case ERROR:
                log.error("Console : {} ({}:{})", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                break;
            case DEBUG:
                log.debug("Console : {} ({}:{})", consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
                break;
            default:
                break;
        }

        // Returning false leaves the message unhandled, so the WebView's default console handling
        // still runs.
        return false;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
    {
        // Returning true means the page's script waits on result, so each dialog outcome has to
        // confirm or cancel it, or the alert never returns.
        DialogManager.getInstance().showAlert(view.getContext(), getAppName(view.getContext()), message, new DialogManager.AlertCallback()
        {
            @Override
            public void cancel(DialogInterface dialog)
            {
                result.cancel();
            }

            @Override
            public void ok(DialogInterface dialog, int which)
            {
                result.confirm();
            }
        });
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    {
        // Both cancel variants cancel result, so the page's confirm() returns false; only ok makes
        // it return true.
        DialogManager.getInstance().showConfirm(view.getContext(), getAppName(view.getContext()), message, new DialogManager.ConfirmCallback()
        {
            @Override
            public void cancel(DialogInterface dialog)
            {
                result.cancel();
            }

            @Override
            public void ok(DialogInterface dialog, int which)
            {
                result.confirm();
            }

            @Override
            public void cancel(DialogInterface dialog, int which)
            {
                result.cancel();
            }
        });
        return true;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);

        progressListener.onProgressUpdate(view, newProgress);
        // Example: a load that reports 10, 60 and 100 gives three updates and one completion at
        // 100, which WebViewController turns into onPageReady.
        if (newProgress == 100)
        {
            progressListener.onProgressComplete(view);
        }
    }
}
