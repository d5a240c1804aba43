/*
 * Converts between locale tags such as "fr-FR" and Locale objects, and applies a chosen locale to
 * both the JVM default and the app's resources. getDefault narrows the device locale to one of the
 * supported cultures in Constants.
 */
package com.garrinia.levoyage.util;

import android.content.Context;
import android.content.res.Configuration;

import com.garrinia.levoyage.Constants;

import java.util.Locale;

public class LocaleUtils {

    public static void setDefaultLocale(String pLocale, Context pContext) {
        // Nothing happens when the tag already equals the current default, ignoring case. "pt-BR"
        // or "pt_BR" gives Locale("pt","BR"). Any other count of parts, as in "zh-Hans-CN", keeps
        // only the language.
        if (!pLocale.equalsIgnoreCase(getFullLocale(Locale.getDefault()))) {
            Locale locale;
            String[] localeSplitted = pLocale.split("[-_]");
            if (localeSplitted.length == 2) {
                locale = new Locale(localeSplitted[0], localeSplitted[1]);
            } else {
                locale = new Locale(localeSplitted[0]);
            }
            LocaleUtils.updateConfiguration(pContext, locale, null);
        }
    }

    public static Configuration updateConfiguration(Context context, Locale locale, Configuration config) {
        // A passed configuration is copied, so the caller's object stays unchanged.
        if (config != null) {
            config = new Configuration(config);
        } else {
            config = new Configuration();
        }
        config.locale = locale;
        Locale.setDefault(locale);
        context.getResources().updateConfiguration(config, null);
        return config;
    }

    public static Locale getDefault() {
        Locale defLocale = Locale.getDefault();
        // Tries an exact match first, then the first culture with the same language, then
        // DEFAULT_LOCALE.
        for (Locale locale : Constants.VPVLocale.VP_CULTURES) {
            if (locale.equals(defLocale)) {
                return locale;
            }
        }
        for (Locale locale : Constants.VPVLocale.VP_CULTURES) {
            if (locale.getLanguage().equals(defLocale.getLanguage())) {
                return locale;
            }
        }
        return Constants.VPVLocale.DEFAULT_LOCALE;
    }

    public static int getSiteId() {
        return getSiteId(getFullLocale());
    }

    public static int getSiteId(String pLocale) {
        // Returns 1 whatever locale is passed.
        int result = 1;
        return result;
    }


    public static String getFullLocale() {
        return getFullLocale(getDefault());
    }

    public static String getFullLocale(Locale pLocale) {
        // Underscores become hyphens, so en_US becomes en-US.
        return pLocale.toString().replace("_", "-");
    }
}
