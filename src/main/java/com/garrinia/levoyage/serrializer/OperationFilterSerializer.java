/*
 * Stores an array of Operation.OperationFilter as a JSON string through Gson and rebuilds the
 * typed array from that string. A null array is written as an empty string. A null stored value,
 * or any exception during parsing, gives a zero-length array.
 */
package com.garrinia.levoyage.serrializer;

import com.activeandroid.serializer.TypeSerializer;
import com.google.gson.Gson;
import com.garrinia.levoyage.model.Operation;

/**
 * OperationFilter Serializer used by ActiveAndroid.
 */
public final class OperationFilterSerializer extends TypeSerializer {

    public OperationFilterSerializer() {
        super();
    }

    @Override
    public Class<?> getDeserializedType() {
        return Operation.OperationFilter[].class;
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
            return new Operation.OperationFilter[0];
        }
        try {
            // Passing the array class lets Gson build each element as an OperationFilter, not as a
            // generic map.
            return new Gson().fromJson((String) data, Operation.OperationFilter[].class);
        }
        catch (Exception exception) {
            return new Operation.OperationFilter[0];
        }
    }
}
