/*
 * Checks the fallback order of LocaleUrl.resolveLocale by setting the JVM default locale before
 * each call.
 */
package kr.co.dalvenor.android.quickdraw.controller;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocaleUrlTest
{
    private String resolve(Locale device)
    {
        Locale.setDefault(device);
        return new LocaleUrl().resolveLocale();
    }

    @Test
    public void resolvePrefersSameCountryThenSameLanguageThenFirst()
    {
        assertEquals("es_US", resolve(new Locale("es", "US")));
        assertEquals("es", resolve(new Locale("es", "MX")));
        // With no Dutch candidate, the first candidate, en_US, is returned.
        assertEquals("en_US", resolve(new Locale("nl", "NL")));
    }
}
