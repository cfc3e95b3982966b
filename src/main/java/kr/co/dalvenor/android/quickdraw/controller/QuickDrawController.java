/*
 * Drives the game page in a WebView. The constructor wraps the WebView in a WebViewController and
 * registers callbacks, loadPage applies settings and loads the start URL, and back presses walk
 * the page history before falling back to an exit prompt. The locale travels in a loop: loadPage
 * takes it from the "LOCALE" preference or from a resolved default, and each time a page finishes
 * loading, saveLocaleFromUrl stores the locale found in the current URL's query, so the next start
 * reuses it.
 */
package kr.co.dalvenor.android.quickdraw.controller;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.Toast;

import kr.co.dalvenor.android.library.util.ExitPromptFactory;
import kr.co.dalvenor.android.library.util.PreferenceStore;
import kr.co.dalvenor.android.webview.ErrorInfo;
import kr.co.dalvenor.android.webview.WebViewController;
import kr.co.dalvenor.android.quickdraw.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickDrawController
{
    private final Logger log = LoggerFactory.getLogger(QuickDrawController.class);

    private WebViewController       webController;
    /**
     * Created on the first back press with no page history, then reused so later presses reach the
     * same prompt.
     */
    private ExitPromptFactory.ExitPrompt exitPrompt   = null;
    private Context                context;

    /**
     * connect the controller to an instance of a webview that will load the results
     */
    public QuickDrawController(WebView wv)
    {
        initWebView(wv);
    }

    private void initWebView(WebView wv)
    {
        // The context comes from the WebView and is kept for network checks, preferences and
        // toasts.
        context = wv.getContext();

        webController = new WebViewController(wv);
        // The callback is set right after the WebViewController is built, so it exists before
        // loadPage starts any load.
        webController.setCallback(new WebViewController.WebViewCallback()
        {
            @Override
            public void onPageReady(WebView webView)
            {
                saveLocaleFromUrl();
            }

            @Override
            public void onLoadError(WebView wv, ErrorInfo ei)
            {
                // Shows the same short error toast that loadPage shows when offline; the details
                // in ErrorInfo are not used.
                Toast.makeText(wv.getContext().getApplicationContext(), wv.getResources().getText(R.string.webview_error_msg), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loadPage()
    {
        // Without a network nothing is loaded and only the error toast is shown; the WebView
        // settings are applied only on the online path.
        if (webController.isNetworkAvailable(context))
        {
            webController.setOverlayScrollBar();
            webController.disableCache();
            webController.enableJavaScript();
            webController.enableCookies();
            webController.configureRendering();
            webController.enableStorage();

            LocaleUrl localeUrl = new LocaleUrl();
            // resolveLocale runs even when a saved preference exists, because it is the default
            // argument; the saved value wins when one is present.
            localeUrl.setLocale(PreferenceStore.getInstance().getString(context, "LOCALE", localeUrl.resolveLocale()));

            webController.loadUrl(localeUrl.buildUrlWithLocale());
        }
        else
        {
            Toast.makeText(context.getApplicationContext(), context.getResources().getText(R.string.webview_error_msg), Toast.LENGTH_SHORT).show();
        }
    }


    public void handleBackPress(Activity ui)
    {
        // Page history comes first: each press goes back one page while there is one.
        if (webController.canNavigateBack())
        {
            webController.navigateBack();
        }
        else
        {
            if (exitPrompt == null)
            {
                exitPrompt = ExitPromptFactory.getInstance().create(ui, ui.getResources().getString(R.string.back_press_close_msg), 2000L);
            }
            exitPrompt.onBackPressed();
        }
    }

    /**
     * save the locale from the current url
     */
    public void saveLocaleFromUrl()
    {
        // The URL is null before any page has loaded; LocaleUrl then leaves locale null, so
        // nothing is saved.
        String currentUrl = webController.getCurrentUrl();
        LocaleUrl localeUrl = new LocaleUrl(currentUrl);

        // remember the user's locale for the next start
        if (localeUrl.getLocale() != null)
        {
            // Only a URL that carries a locale parameter updates the preference; other URLs leave
            // the saved value unchanged.
            PreferenceStore.getInstance().put(context, "LOCALE", localeUrl.getLocale());
        }
    }
}
