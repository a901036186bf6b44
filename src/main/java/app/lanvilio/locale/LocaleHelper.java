package app.lanvilio.locale;

import java.util.Locale;

/**
 * The device locale, the language used when none has been selected.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }
}
