/*
 * Stores a HashMap as a JSON string through Gson and reads it back. A null map is written as an
 * empty string. A null or unparsable stored value is read back as an empty map instead of raising
 * an error.
 */
package com.garrinia.levoyage.serrializer;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * HashMap Serializer used by ActiveAndroid.
 */
public final class HashMapSerializer extends TypeSerializer {

    public HashMapSerializer() {
        super();
    }

    @Override
    public Class<?> getDeserializedType() {
        return HashMap.class;
    }

    @Override
    public Class<?> getSerializedType() {
        return String.class;
    }

    @Override
    public String serialize(Object data) {
        return (data == null) ? "" : new Gson().toJson(data);
    }

    @Override
    public Object deserialize(Object data) {
        if (data == null) {
            // A null column value yields an empty map rather than null, so callers can use the
            // result without a null check.
            return new HashMap<String,String>();
        }
        try {
            return new Gson().fromJson((String) data, HashMap.class);
        }
        catch (Exception exception) {
            return new HashMap<String,String>();
        }
    }
}
