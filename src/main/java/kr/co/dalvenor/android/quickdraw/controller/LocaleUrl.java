/*
 * Builds the game's start URL with an optional locale query parameter, reads that parameter back
 * out of a loaded URL, and picks a default locale from a fixed supported list. Each instance holds
 * one locale string: setLocale or parseUrl write it, and buildUrl reads it. resolveLocale is
 * independent of that field and caches its own result per instance.
 */
package kr.co.dalvenor.android.quickdraw.controller;

import android.net.UrlQuerySanitizer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.dalvenor.android.library.util.LocaleResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleUrl
{
    private final Logger log = LoggerFactory.getLogger(LocaleUrl.class);

    private String              locale = null;
    private Locale              resolvedLocale = null;

    /**
     * Filled once with fifteen locales by the static block below, shared by every instance and
     * only read afterwards.
     */
    private static List<Locale> supportedLocales = null;

    static
    {
        supportedLocales = new ArrayList<>();
        supportedLocales.add(new Locale("en", "US"));
        supportedLocales.add(new Locale("ar", ""));
        supportedLocales.add(new Locale("de", ""));
        supportedLocales.add(new Locale("es", ""));
        supportedLocales.add(new Locale("es", "US"));
        supportedLocales.add(new Locale("fr", ""));
        supportedLocales.add(new Locale("it", ""));
        supportedLocales.add(new Locale("ja", ""));
        supportedLocales.add(new Locale("ko", ""));
        supportedLocales.add(new Locale("pt", "BR"));
        supportedLocales.add(new Locale("pt", "PT"));
        supportedLocales.add(new Locale("ru", ""));
        supportedLocales.add(new Locale("zh", "CN"));
        supportedLocales.add(new Locale("zh", "HK"));
        supportedLocales.add(new Locale("zh", "TW"));
    }

    public LocaleUrl()
    {
    }

    public LocaleUrl(String url)
    {
        parseUrl(url);
    }

    public String getLocale()
    {
        return locale;
    }

    public String buildUrl(boolean includeLocale)
    {
        StringBuilder sb = new StringBuilder();

        // protocol plus domain
        sb.append("https://quickdraw.withgoogle.com/");

        // build the query
        if (locale != null && includeLocale)
        {
            sb.append("?").append("locale=").append(locale);
        }

        return sb.toString();
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    /**
     * build the url including the locale
     */
    public String buildUrlWithLocale()
    {
        return buildUrl(true);
    }

    /**
     * grab the locale from the string
     */
    public void parseUrl(String url)
    {
        // A null url leaves locale unchanged. URI.create throws IllegalArgumentException on a
        // malformed url. An opaque url, such as about:blank, has no path.
        if (url != null)
        {
            URI uri = URI.create(url);
            String s = uri.getPath();
            String[] path = s != null ? s.split("/") : new String[0];


            UrlQuerySanitizer uqs = new UrlQuerySanitizer(url);
            // getValue yields null when the query has no locale parameter, so parsing a URL
            // without one clears any locale set earlier.
            locale = uqs.getValue("locale");
        }
    }


    public String resolveLocale()
    {
        if (resolvedLocale == null)
        {
            // The locale is resolved once per instance, and later calls reuse the cached Locale.
            // Its toString gives forms such as "pt_BR" for a language with a country, or "ko" for
            // a language alone.
            resolvedLocale = LocaleResolver.getInstance().resolve(supportedLocales);
        }

        return resolvedLocale.toString();
    }


    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // The result is "locale=null" when no locale is set.
        sb.append("locale=").append(locale);
        return sb.toString();
    }
}
