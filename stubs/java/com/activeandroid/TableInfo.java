// Stand-in for ActiveAndroid's table mapping, written from the app's calls.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.serializer.TypeSerializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one model class: its name (from @Table, else the simple class name) and its
 * columns (the @Column fields of the class and its superclasses), with the conversions between
 * field values, SQL values and query arguments.
 */
public final class TableInfo {

    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<Class<?>, TableInfo>();

    private final Class<?> mType;
    private final String mName;
    private final Map<String, Field> mColumns = new LinkedHashMap<String, Field>();

    private TableInfo(Class<?> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != Model.class && c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mColumns.put(column.name().isEmpty() ? field.getName() : column.name(), field);
                }
            }
        }
    }

    public static synchronized TableInfo get(Class<?> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    public String quotedName() {
        return '"' + mName + '"';
    }

    /** CREATE TABLE and CREATE INDEX statements for this table. */
    List<String> createSql() {
        StringBuilder table = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName())
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        List<String> sql = new ArrayList<String>();
        for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
            Column column = entry.getValue().getAnnotation(Column.class);
            table.append(", \"").append(entry.getKey()).append("\" ").append(sqlType(entry.getValue().getType()));
            if (column.unique()) {
                table.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            if (column.index()) {
                sql.add("CREATE INDEX IF NOT EXISTS \"index_" + mName + "_" + entry.getKey() + "\" ON "
                        + quotedName() + " (\"" + entry.getKey() + "\")");
            }
        }
        sql.add(0, table.append(')').toString());
        return sql;
    }

    private static String sqlType(Class<?> type) {
        TypeSerializer serializer = ActiveAndroid.getSerializer(type);
        if (serializer != null) {
            type = serializer.getSerializedType();
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        // A field whose type is another model also falls through to TEXT in this stub.
        // ActiveAndroid instead stores the related row's id as an INTEGER.
        return "TEXT";
    }

    ContentValues values(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                Object value = entry.getValue().get(model);
                TypeSerializer serializer = ActiveAndroid.getSerializer(entry.getValue().getType());
                if (serializer != null) {
                    value = serializer.serialize(value);
                }
                if (value instanceof Boolean) {
                    value = (Boolean) value ? 1 : 0;
                } else if (value instanceof Date) {
                    value = ((Date) value).getTime();
                }
                String name = entry.getKey();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else {
                    // A model-typed field is written with its toString here. ActiveAndroid writes
                    // the related row's id instead.
                    values.put(name, argument(value)); // String, or an enum by name
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new model of this table's class filled from the cursor's current row. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<?> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = (T) constructor.newInstance();
            model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
            for (Map.Entry<String, Field> entry : mColumns.entrySet()) {
                Field field = entry.getValue();
                // A column missing from the cursor throws here. ActiveAndroid's loading skips such
                // a field instead.
                int index = cursor.getColumnIndexOrThrow(entry.getKey());
                TypeSerializer serializer = ActiveAndroid.getSerializer(field.getType());
                Class<?> stored = serializer != null ? serializer.getSerializedType() : field.getType();
                Object value;
                if (cursor.isNull(index)) {
                    value = null;
                } else if (stored == int.class || stored == Integer.class) {
                    value = cursor.getInt(index);
                } else if (stored == long.class || stored == Long.class) {
                    value = cursor.getLong(index);
                } else if (stored == boolean.class || stored == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (stored == float.class || stored == Float.class) {
                    value = cursor.getFloat(index);
                } else if (stored == double.class || stored == Double.class) {
                    value = cursor.getDouble(index);
                } else if (stored == byte[].class) {
                    value = cursor.getBlob(index);
                } else if (stored == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else if (stored.isEnum()) {
                    value = Enum.valueOf((Class<Enum>) stored, cursor.getString(index));
                } else {
                    value = cursor.getString(index);
                }
                if (serializer != null) {
                    value = serializer.deserialize(value);
                }
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(model, value);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A value as SQLite compares it with a stored one: booleans 1/0, dates in ms, enums by name. */
    public static String argument(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Date) {
            return Long.toString(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value == null ? null : value.toString();
    }

    public static String[] arguments(List<Object> values) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = argument(values.get(i));
        }
        return args;
    }
}
