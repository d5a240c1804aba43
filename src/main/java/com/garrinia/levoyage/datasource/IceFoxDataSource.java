/*
 * Stores localized strings as IceFoxText rows whose keys carry the current culture from PrefsUtils
 * as a suffix, so each language keeps its own rows. Base strings come from the localisation XML
 * resource and updates come as nested category maps. Both are written inside an ActiveAndroid
 * transaction. The last update date is kept as a special row for each culture, and getIcefoxValue
 * looks strings up with the same suffix.
 */
package com.garrinia.levoyage.datasource;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.model.IceFoxText;
import com.garrinia.levoyage.util.LogUtils;
import com.garrinia.levoyage.util.PrefsUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class IceFoxDataSource {

    public static final String ICEFOX_UPDATE_DATE_KEY = "ICEFOX_UPDATE_DATE";

    /**
     * Get text
     * @param key
     * @return
     */
    public static String getIcefoxValue(String key){
        // A null or empty key returns an empty string. A key with no stored row comes back
        // unchanged, without the suffix. For example, "home" with culture "fr" looks up "homefr".
        if (TextUtils.isEmpty(key)){
            key = "";
        } else {
            String prefLanguage = PrefsUtils.getCurrentCulture();
            IceFoxText text = new Select().from(IceFoxText.class).where("key = ?", key + prefLanguage).executeSingle();
            if (text != null) {
                key = text.value;
            }
        }

        return key;
    }

    /**
     * The icefox db is set
     * @return
     */
    public static boolean isPreferenceIceFoxInitialised() {

        // "1970-01-01" is the value returned when no date row exists for the culture, so any other
        // stored value counts as initialised.
        return !getPreferenceIceFoxUpdateDate().equals("1970-01-01");
    }

    /**
     * Get the last known IceFox updateDate
     */
    public static String getPreferenceIceFoxUpdateDate() {

        String prefLanguage = PrefsUtils.getCurrentCulture();

        String result;
        IceFoxText text = new Select().from(IceFoxText.class).where("key = ?", ICEFOX_UPDATE_DATE_KEY + prefLanguage).executeSingle();
        if (text == null) {
            result = "1970-01-01";
        } else {
            result = text.value;
        }

        return result;
    }

    /**
     * Save the update date.
     */
    public static void setPreferenceIceFoxUpdateDate(String updateDate) {

        String prefLanguage = PrefsUtils.getCurrentCulture();
        final IceFoxText text = new IceFoxText(ICEFOX_UPDATE_DATE_KEY + prefLanguage, updateDate);
        text.save();
    }

    /**
     * Save an icefox localisation list
     * the keys are suffixed with the actual language
     * @param icefoxData
     */
    public static void saveIceFoxPreferences(HashMap<String, HashMap<String, String>> icefoxData) {
        if (icefoxData != null) {

            String prefLanguage = PrefsUtils.getCurrentCulture();

            try {

                ActiveAndroid.beginTransaction();

                // bulk save
                for(Map.Entry<String, HashMap<String, String>> categories : icefoxData.entrySet()) {
                    String category = categories.getKey();
                    HashMap<String, String> catValues = categories.getValue();
                    for(Map.Entry<String, String> values : catValues.entrySet()) {
                        String key = values.getKey();
                        String value = values.getValue();
                        // In both category and key, dots, slashes and hyphens become underscores;
                        // they are joined with "_" and the culture is added, so "menu.main" and
                        // "log-out" under "en" give "menu_main_log_outen".
                        key = category.replaceAll("[\\./-]", "_") + "_" + key.replaceAll("[\\./-]", "_") + prefLanguage;

                        final IceFoxText text = new IceFoxText(key, value);
                        text.save();
                    }
                }

                // Only reached when every save succeeded; without this mark, endTransaction
                // discards the writes.
                ActiveAndroid.setTransactionSuccessful();

                // The caller's map is emptied only after a successful save.
                icefoxData.clear();

            } catch (Exception ex) {
                LogUtils.logError(IceFoxDataSource.class, ex);
            } finally {
                try {
                    // Errors from closing the transaction are swallowed so the finally block
                    // always completes.
                    ActiveAndroid.endTransaction();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Load application preference from xml into database
     * Use the actual prefered language
     * @param context
     */
    public static void loadBasePreferences(Context context) {

        // Get actual prefered language
        String prefLanguage = PrefsUtils.getCurrentCulture();

        XmlResourceParser xrp = context.getResources().getXml(R.xml.localisation);
        try {

            ActiveAndroid.beginTransaction();

            // Walks every parser event; each Preference start tag yields one row.
            while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
                if ((xrp.getEventType() == XmlPullParser.START_TAG) && (xrp.getName().equals("Preference"))) {

                    IceFoxText locData = new IceFoxText();
                    // Attributes are read by position, not by name, so the key must be the first
                    // attribute and the value the second.
                    locData.key = xrp.getAttributeValue(0) + prefLanguage;
                    locData.value = xrp.getAttributeValue(1);

                    locData.save();

                }
                xrp.next();
            }

            ActiveAndroid.setTransactionSuccessful();

        } catch (Exception ex) {
            LogUtils.logError(IceFoxDataSource.class, ex);
        } finally {
            try {
                ActiveAndroid.endTransaction();
            } catch (Exception e) {

            }

            // The parser is closed in finally, even when parsing fails.
            xrp.close();
        }
    }

}
