/*
 * Runs MainActivity under Robolectric with a Korean-Korea configuration and checks WebView setup,
 * the locale carried in the loaded URL and kept across starts, error toasts, the back-press
 * sequence, JavaScript dialogs, console logging and a failing start. Tests start activities
 * through start(), then drive the WebView's clients taken from its shadow. The dialog helpers act
 * on the newest AlertDialog and then run the main looper. JsResult outcomes are read from
 * confirmed or from the shadow's cancel flag.
 */
package kr.co.dalvenor.android.quickdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.dalvenor.android.quickdraw.controller.LocaleUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class MainActivityTest
{
    /**
     * Base page URL; tests append a query such as ?locale=ko or a path such as gallery.
     */
    private static final String PAGE = new LocaleUrl().buildUrl(false);

    private MainActivity start()
    {
        // setup() takes the activity through creation, start and resume, so the WebView is
        // configured and its first load requested before get() returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView webView(MainActivity activity)
    {
        return activity.findViewById(R.id.webview);
    }

    private String errorMessage()
    {
        return RuntimeEnvironment.getApplication().getString(R.string.webview_error_msg);
    }

    /** JsResults that were confirmed; Robolectric's shadow records a cancel */
    private final List<JsResult> confirmed = new ArrayList<>();

    private JsResult jsResult()
    {
        // The receiver adds each JsResult it is handed to confirmed; the count check in the
        // confirm test expects cancels not to land there.
        return new JsResult(confirmed::add);
    }

    private void press(int button)
    {
        // Runs the main looper after the click so that work the click posted has finished before
        // the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void cancelDialog()
    {
        // Cancelling takes the same path as back or a touch outside, reaching the dialog's cancel
        // listener rather than a button.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startHidesAppBarSetsUpWebViewAndLoadsDeviceLanguage()
    {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebSettings settings = webView.getSettings();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.SCROLLBARS_OUTSIDE_OVERLAY, webView.getScrollBarStyle());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());
        assertTrue(settings.getDatabaseEnabled());
        assertTrue(settings.getDomStorageEnabled());
        // The ko-rKR qualifier makes the device language Korean, and the URL carries only the
        // language, ko, not the country.
        assertEquals(PAGE + "?locale=ko", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void languageFromPageIsLoadedAtNextStartAndKeptByUrlWithoutOne()
    {
        WebView webView = webView(start());
        webView.loadUrl(PAGE + "?locale=pt_BR");
        // Progress 100 marks the load as finished; only then is the URL's locale, pt_BR here,
        // expected to be stored for the next start.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);

        // A second start within the same test shares the application's preferences, so it loads
        // the stored pt_BR instead of ko.
        webView = webView(start());
        assertEquals(PAGE + "?locale=pt_BR", shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl(PAGE + "gallery");
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        webView.loadUrl("about:blank");
        // Neither of these URLs has a locale parameter, and the last assertion shows they leave
        // the stored pt_BR in place.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);

        assertEquals(PAGE + "?locale=pt_BR", shadowOf(webView(start())).getLastLoadedUrl());
    }

    @Test
    public void offlineStartShowsToastAndLoadsNothing()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the device look offline before the activity is created.
        shadowOf(cm).setActiveNetworkInfo(null);

        WebView webView = webView(start());

        assertEquals(errorMessage(), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void eitherLoadErrorShowsToast()
    {
        WebView webView = webView(start());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The older overload reports an error code, description and failing URL; the toast is
        // expected whatever the code.
        client.onReceivedError(webView, -2, "host lookup", PAGE);
        assertEquals(errorMessage(), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record keeps the second assertion from passing on the first toast.
        ShadowToast.reset();

        WebResourceRequest request = new WebResourceRequest()
        {
            public Uri getUrl() { return Uri.parse(PAGE + "app.js"); }
            // false marks a sub-resource, so even a failed script fetch outside the main frame
            // should toast.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceError error = new WebResourceError()
        {
            public int getErrorCode() { return -6; }
            public CharSequence getDescription() { return "connect"; }
        };
        client.onReceivedError(webView, request, error);
        assertEquals(errorMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesBackInHistoryThenAsksBeforeFinishing()
    {
        MainActivity activity = start();
        // Two history entries let the WebView go back, so the first press navigates instead of
        // prompting.
        shadowOf(webView(activity)).pushEntryToHistory(PAGE + "?locale=ko");
        shadowOf(webView(activity)).pushEntryToHistory(PAGE + "gallery");
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        // After one step back there is no earlier entry, so this press reaches the exit prompt,
        // which toasts but does not finish.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_press_close_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Idling 2100 ms advances Robolectric's clock, so the next press counts as a new first
        // press: a second toast, still not finishing.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // No time has passed since the last toast, so this press falls within the interval and
        // finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertShowsLabelAndMessageAndOkConfirmsCancelCancels()
    {
        WebView webView = webView(start());
        WebChromeClient client = shadowOf(webView).getWebChromeClient();

        JsResult ok = jsResult();
        assertTrue(client.onJsAlert(webView, PAGE, "Time is up", ok));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is a fixed label, not the URL passed to onJsAlert.
        assertEquals("Drawing Page", shadowOf(dialog).getTitle());
        assertEquals("Time is up", shadowOf(dialog).getMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed.contains(ok));

        JsResult cancelled = jsResult();
        client.onJsAlert(webView, PAGE, "Again", cancelled);
        cancelDialog();
        assertTrue(shadowOf(cancelled).wasCancelled());
    }

    @Test
    public void confirmOkConfirmsCancelAndCancellingCancel()
    {
        WebView webView = webView(start());
        WebChromeClient client = shadowOf(webView).getWebChromeClient();

        JsResult ok = jsResult();
        assertTrue(client.onJsConfirm(webView, PAGE, "Clear?", ok));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmed.contains(ok) && !shadowOf(ok).wasCancelled());

        JsResult cancelButton = jsResult();
        client.onJsConfirm(webView, PAGE, "Clear?", cancelButton);
        // The Cancel button and a dismissal of the dialog both cancel the script's confirm.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelButton).wasCancelled());

        JsResult cancelled = jsResult();
        client.onJsConfirm(webView, PAGE, "Clear?", cancelled);
        cancelDialog();
        assertTrue(shadowOf(cancelled).wasCancelled());
        // Three dialogs but one entry: neither the Cancel button nor a dismissal reaches the
        // receiver, only the shadow's cancel flag.
        assertEquals(1, confirmed.size());
    }

    @Test
    public void consoleWarningIsLoggedWithTextLineAndSource()
    {
        WebView webView = webView(start());
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("ink low", "app.js", 42, ConsoleMessage.MessageLevel.WARNING));

        // The expected form is "Console : text (line:source)" at WARN, so a change to the message
        // format or the log level fails here.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.type == Log.WARN && item.msg.equals("Console : ink low (42:app.js)")));
    }

    @Test
    public void failureAtStartIsReportedAndLoggedAndActivityStaysOpen()
    {
        // Storing an int under LOCALE makes a string read of that key throw ClassCastException
        // while the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("LOCALE", 7).commit();

        MainActivity activity = start();

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        // The exception is expected both in the error log under the MainActivity tag and in a
        // Crashlytics report, whose logException logs the exception's text; that tag is matched by
        // suffix so a package prefix still matches.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.type == Log.ERROR && item.tag.equals("MainActivity") && item.msg.contains("ClassCastException")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.tag.endsWith("Crashlytics") && item.msg.contains("ClassCastException")));
    }
}
