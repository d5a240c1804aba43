package com.garrinia.levoyage.util;

import android.content.Context;
import android.text.TextUtils;

import com.garrinia.levoyage.datasource.IceFoxDataSource;

import java.net.URLDecoder;

public class IceFoxUtils {

    /**
     * Returns a Icefox Value.
     *
     * @return the icefox value as a string.
     */
    public static String getString(final String iceFoxKey) {
        return getString(iceFoxKey, true);
    }

    /**
     * Returns a Icefox Value.
     *
     * @return the icefox value as a string.
     */
    public static String getString(final CharSequence iceFoxKey) {
        // Empty or null input gives "" without a lookup.
        return TextUtils.isEmpty(iceFoxKey) ? "" : getString(iceFoxKey.toString(), true);
    }

    /**
     * Returns a Icefox Value.
     *
     * @param pDecode decode the String
     * @return the icefox value as a string.
     */
    public static String getString(final String iceFoxKey, boolean pDecode) {
        String value;
        if (TextUtils.isEmpty(iceFoxKey)) {
            value = "";
        } else {
            // try to get icefox value
            value = IceFoxDataSource.getIcefoxValue(iceFoxKey);

            // A key with no value comes back as the key itself, so the key text is what gets
            // shown.
            if (value == null || value.equals(iceFoxKey)) {
                // when value is null or is equals to iceFoxKey because value is not found like e.g. <title>
                value = iceFoxKey;
            } else if (pDecode) {
                try {
                    // URL decoding turns '+' into a space and %XX sequences into characters.
                    // Malformed input keeps the raw value.
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    // keep the undecoded value
                }
            }
        }

        return value;
    }

    /**
     * Returns a Icefox Value (the context must be the application context)
     *
     * @param iceFoxKeyId the key id string
     * @param context     context used to get the resource string
     * @return the icefox value as a string.
     */
    public static String getString(int iceFoxKeyId, Context context) {
        return getString(iceFoxKeyId, context, true);
    }

    /**
     * Returns a Icefox Value (the context must be the application context)
     *
     * @param iceFoxKeyId the key id string
     * @param context     context used to get the resource string
     * @param pDecode     decode the String
     * @return the icefox value as a string.
     */
    public static String getString(int iceFoxKeyId, Context context, boolean pDecode) {
        // The resource string is the lookup key, not the displayed text. A null context gives "".
        return context != null ? getString(context.getApplicationContext().getString(iceFoxKeyId), pDecode) : "";
    }

    public static String format(String key) {
        // Dots, slashes, underscores and hyphens all become underscores: "home.page-1" gives
        // "home_page_1". A null key gives "".
        return key != null ? key.replaceAll("[./_-]", "_") : "";
    }

    public static String getTitleKey(String key) {
        // "a.b" gives "a_b_title"; the other key helpers differ only in their suffix.
        return format(key) + "_title";
    }

    public static String getTextKey(String key) {
        return format(key) + "_text";
    }

    public static String getMessageKey(String key) {
        return format(key) + "_message";
    }

    public static String getBasketKey(String key) {
        return format(key) + "_basket";
    }

    public static String getCloseKey(String key) {
        return format(key) + "_close";
    }
}
