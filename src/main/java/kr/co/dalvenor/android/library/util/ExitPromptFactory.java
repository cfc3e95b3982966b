package kr.co.dalvenor.android.library.util;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes prompts that finish an activity on the second back press within a given time.
 */
public class ExitPromptFactory
{
    private static final ExitPromptFactory instance = new ExitPromptFactory();

    public static ExitPromptFactory getInstance()
    {
        return instance;
    }

    public ExitPrompt create(Activity activity, String message, long intervalMillis)
    {
        return new ExitPrompt(activity, message, intervalMillis);
    }

    public static class ExitPrompt
    {
        private final Logger log = LoggerFactory.getLogger(ExitPrompt.class);

        private final Activity  activity;
        private final String    message;
        private final long      intervalMillis;
        private long            lastPressMillis = 0;

        private ExitPrompt(Activity activity, String message, long intervalMillis)
        {
            this.activity = activity;
            this.message = message;
            this.intervalMillis = intervalMillis;
        }

        /**
         * The first press shows the message; a second press within the interval finishes the
         * activity, and a later one shows the message again.
         */
        public void onBackPressed()
        {
            long now = SystemClock.uptimeMillis();
            if (lastPressMillis > 0 && now - lastPressMillis <= intervalMillis)
            {
                log.debug("finishing {}", activity);
                activity.finish();
                return;
            }
            lastPressMillis = now;
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
