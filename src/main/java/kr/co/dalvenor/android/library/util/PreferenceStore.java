/*
 * Reads and writes text values in the app's default SharedPreferences, fetched from the given
 * context on each call; put stores any value as its String.valueOf form.
 */
package kr.co.dalvenor.android.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps values in the app's default SharedPreferences.
 */
public class PreferenceStore
{
    private final Logger log = LoggerFactory.getLogger(PreferenceStore.class);

    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance()
    {
        return instance;
    }

    private SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(Context context, String key, String defaultValue)
    {
        // If the key holds a non-string value, SharedPreferences throws ClassCastException here
        // instead of returning defaultValue.
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * The value is saved as its string form.
     */
    public void put(Context context, String key, Object value)
    {
        log.debug("put {}={}", key, value);
        // apply() updates memory at once and writes to disk in the background; a null value is
        // stored as the text "null".
        getPreferences(context).edit().putString(key, String.valueOf(value)).apply();
    }
}
