/*
 * Carries a map point with its description and image flag, read from JSON by Gson and parcelled
 * between components. It is not an ActiveAndroid model, so it is never stored in a table. latitude
 * is a double but longitude is a string, and both the Parcel constructor and writeToParcel keep
 * that mix.
 */
package com.garrinia.levoyage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ProductMap implements Parcelable{

    @Expose
    public String description;
    @Expose
    public double latitude = 0.0;
    @Expose
    public String longitude;
    @Expose
    public boolean hasImage = false;

    public ProductMap() {
    }

    public ProductMap(Parcel s) {
        description = s.readString();
        latitude = s.readDouble();
        longitude = s.readString();
        // hasImage travels as one byte, 1 for true and 0 for false, as writeToParcel writes it.
        hasImage = s.readByte() == 1 ;
    }

    public static final Creator<ProductMap> CREATOR = new Creator<ProductMap>() {

        @Override
        public ProductMap createFromParcel(Parcel source) {
            return new ProductMap(source);
        }

        @Override
        public ProductMap[] newArray(int size) {
            return new ProductMap[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeDouble(latitude);
        dest.writeString(longitude);
        dest.writeByte((byte) (hasImage ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
