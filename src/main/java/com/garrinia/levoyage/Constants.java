package com.garrinia.levoyage;

import java.util.Locale;

/**
 * Application-wide constants.
 */
public class Constants {

    /**
     * Log-in shared by the companion app through its current member provider.
     */
    public static class VPLogin {
        /**
         * Columns read from the provider's cursor.
         */
        public static final String[] PROJECTION = {"email", "token"};
    }

    public static class VPVLocale {
        /**
         * Culture used when the device language matches none of VP_CULTURES.
         */
        public static final Locale DEFAULT_LOCALE = Locale.FRANCE;

        /**
         * Cultures the app is offered in ("fr-FR"), matched against the device locale.
         */
        public static final Locale[] VP_CULTURES = {Locale.FRANCE};
    }
}
