package bratera.abdulbasith.viewpager.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user chose, kept in the "BrateRaPrefs" preference file.
 */
public class UtilLang {

    /**
     * Returns the saved language code, or "" when none was chosen.
     */
    public static String getPrefLanguage(Context context) {
        return context.getSharedPreferences("BrateRaPrefs", Context.MODE_PRIVATE).getString("language", "");
    }

    /**
     * Saves the language code and sets the locale of the context's resources to it.
     */
    public static void changeLang(String lang, String country, Context context) {
        context.getSharedPreferences("BrateRaPrefs", Context.MODE_PRIVATE).edit().putString("language", lang).apply();
        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
