// Stand-in for ActiveAndroid's ActiveAndroid class, written from the app's calls.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the app's SQLite database from the manifest's meta-data (AA_DB_NAME, AA_DB_VERSION,
 * AA_MODELS, AA_SERIALIZERS), creates one table per model and wraps its transactions.
 */
public final class ActiveAndroid {

    private static SQLiteOpenHelper sHelper;
    private static final Map<Class<?>, TypeSerializer> sSerializers = new HashMap<Class<?>, TypeSerializer>();

    private ActiveAndroid() {
    }

    @SuppressWarnings("deprecation") // Bundle.get: aapt may give the version as an int or a string
    public static void initialize(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            sSerializers.clear();
            for (String name : classNames(meta, "AA_SERIALIZERS")) {
                TypeSerializer serializer = (TypeSerializer) Class.forName(name).newInstance();
                sSerializers.put(serializer.getDeserializedType(), serializer);
            }
            final List<Class<?>> models = new ArrayList<Class<?>>();
            for (String name : classNames(meta, "AA_MODELS")) {
                models.add(Class.forName(name));
            }
            int version = Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")));
            sHelper = new SQLiteOpenHelper(context, String.valueOf(meta.get("AA_DB_NAME")), null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Class<?> model : models) {
                        for (String sql : TableInfo.get(model).createSql()) {
                            db.execSQL(sql);
                        }
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Tables are created "if not exists", so an upgrade only adds missing ones.
                    onCreate(db);
                }
            };
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new IllegalStateException("ActiveAndroid settings", e);
        }
    }

    private static String[] classNames(Bundle meta, String key) {
        String value = meta.getString(key);
        return value == null ? new String[0] : value.trim().split("\\s*,\\s*");
    }

    public static SQLiteDatabase getDatabase() {
        return sHelper.getWritableDatabase();
    }

    /** The registered serializer for a field type, or null. */
    static TypeSerializer getSerializer(Class<?> type) {
        return sSerializers.get(type);
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
