package kr.co.dalvenor.android.library.util;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Matches the device's locale against a list of candidates.
 */
public class LocaleResolver
{
    private final Logger log = LoggerFactory.getLogger(LocaleResolver.class);

    private static final LocaleResolver instance = new LocaleResolver();

    public static LocaleResolver getInstance()
    {
        return instance;
    }

    /**
     * The candidate with the device's language and country, else the first with its language,
     * else the first candidate.
     */
    public Locale resolve(List<Locale> candidates)
    {
        Locale device = Locale.getDefault();
        Locale sameLanguage = null;

        for (Locale candidate : candidates)
        {
            if (candidate.getLanguage().equals(device.getLanguage()))
            {
                if (candidate.getCountry().equals(device.getCountry()))
                {
                    return candidate;
                }
                if (sameLanguage == null)
                {
                    sameLanguage = candidate;
                }
            }
        }

        if (sameLanguage == null)
        {
            log.debug("no candidate for {}", device);
            return candidates.get(0);
        }
        return sameLanguage;
    }
}
