// Stand-in for ActiveAndroid's TypeSerializer, written from the app's calls.
package com.activeandroid.serializer;

/**
 * Turns a field type that SQLite cannot hold into one it can. Serializers named in the
 * manifest's AA_SERIALIZERS are used for every column whose field type is their deserialized type.
 */
public abstract class TypeSerializer {

    public abstract Class<?> getDeserializedType();

    public abstract Class<?> getSerializedType();

    public abstract Object serialize(Object data);

    public abstract Object deserialize(Object data);
}
