/*
 * Maps the device's language settings to a fixed index from 0 to 13, one per supported language,
 * with Chinese split by region. On Android N and later, the user's locale list is tried in order
 * of preference and the first supported entry wins; older versions look only at the single
 * configured locale. When nothing matches, the result is 2, the same index as English.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleUtils {

    public static int getLanguageIndex(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = context.getResources().getConfiguration().getLocales();
            // With the list [fr-FR, ja-JP], 6 is returned and Japanese is never checked.
            for (int i = 0; i < localeList.size(); i++) {
                int languageIdx = toLanguageIndex(localeList.get(i));
                if (languageIdx != -1)
                    return languageIdx;
            }
            return 2;
        }
        int languageIdx = toLanguageIndex(context.getResources().getConfiguration().locale);
        return languageIdx != -1 ? languageIdx : 2;
    }

    private static int toLanguageIndex(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();

        // Only zh with region CN gives 1; zh with any other region or none, such as zh-TW, gives
        // 0.
        if (language.equals(new Locale("zh").getLanguage())) {
            if (country.equalsIgnoreCase("CN")) {
                return 1;
            }

            return 0;
        }

        if (language.equals(new Locale("en").getLanguage())) {
            return 2;
        }

        if (language.equals(new Locale("ko").getLanguage())) {
            return 3;
        }

        if (language.equals(new Locale("de").getLanguage())) {
            return 4;
        }

        if (language.equals(new Locale("es").getLanguage())) {
            return 5;
        }

        if (language.equals(new Locale("fr").getLanguage())) {
            return 6;
        }

        if (language.equals(new Locale("it").getLanguage())) {
            return 7;
        }

        if (language.equals(new Locale("ja").getLanguage())) {
            return 8;
        }

        if (language.equals(new Locale("pt").getLanguage())) {
            return 9;
        }

        if (language.equals(new Locale("ro").getLanguage())) {
            return 10;
        }

        if (language.equals(new Locale("ru").getLanguage())) {
            return 11;
        }

        if (language.equals(new Locale("uk").getLanguage())) {
            return 12;
        }

        if (language.equals(new Locale("tr").getLanguage())) {
            return 13;
        }

        // -1 tells the caller to try the next locale or fall back to English.
        return -1;
    }
}
