/*
 * Full-screen host activity for the game page. onCreate inflates the layout, hides the action bar,
 * finds the WebView and hands it to QuickDrawController, which then loads the page. Back presses
 * go to the same controller.
 */
package kr.co.dalvenor.android.quickdraw;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;

import kr.co.dalvenor.android.quickdraw.controller.QuickDrawController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainActivity extends AppCompatActivity
{
    private final Logger log = LoggerFactory.getLogger(MainActivity.class);

    private WebView              webView;
    private QuickDrawController  controller     = null;

    /**
     * setup controller
     */
    private void initController()
    {
        // Any exception from building the controller or loading the page is reported to
        // Crashlytics and logged, so the activity stays open with an empty WebView.
        try
        {
            controller = new QuickDrawController(webView);
            controller.loadPage();
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so going back in page history or closing is left to
        // the controller. If initController failed, controller is null and the resulting exception
        // is caught and logged here.
        try
        {
            controller.handleBackPress(this);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            log.error(e.getMessage(), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar appBar = getSupportActionBar();
        if (appBar != null)
        {
            appBar.hide();
        }

        // This must run after setContentView, because the WebView comes from the activity_main
        // layout.
        webView = findViewById(R.id.webview);

        initController();
    }
}
