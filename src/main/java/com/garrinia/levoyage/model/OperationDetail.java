/*
 * Holds an operation's delivery window, alert message, flat price and display flags. Gson reads it
 * from JSON, filling only @Expose fields, and ActiveAndroid stores only the @Column fields, so
 * openingTime and isFilter are not kept in the table either. It also travels between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order, ending with a count-prefixed list of msgKeys pairs.
 */
package com.garrinia.levoyage.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class OperationDetail extends Model implements Parcelable {

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor; newArray gives the
     * framework typed arrays.
     */
    public static final Creator<OperationDetail> CREATOR = new Creator<OperationDetail>() {
        public OperationDetail createFromParcel(Parcel source) {
            return new OperationDetail(source);
        }

        public OperationDetail[] newArray(int size) {
            return new OperationDetail[size];
        }
    };
    // not saved in DAO
    @Expose
    public Boolean isNightSale;
    @Column
    @Expose
    public String beginDelivery;
    @Column
    @Expose
    public String endDelivery;
    @Column
    @Expose
    public String alertMsg;
    @Column
    @Expose
    public Float flatPriceTTC;
    @Column
    @Expose
    public Boolean isDEEE;
    @Column
    @Expose
    public Boolean showMemberDeliveryDate;

    @Expose
    public String openingTime;

    // not saved in DAO
    @Expose
    public HashMap<Integer, String> msgKeys;
    // not saved in DAO
    @Expose
    public Integer specialEventType;
    @Expose
    public Boolean isFilter;

    /**
     * Gives flatPriceTTC and specialEventType non-null defaults; writeToParcel unboxes both
     * through writeFloat and writeInt, so they must be non-null whenever an object is parcelled.
     */
    public OperationDetail(){
        flatPriceTTC = 0.0f;
        specialEventType = 0;
    }

    @SuppressLint("UseSparseArrays")
    public OperationDetail(Parcel source) {
        beginDelivery = source.readString();
        endDelivery = source.readString();
        alertMsg = source.readString();
        flatPriceTTC = source.readFloat();
        // Boolean fields go through readValue, so a null written by writeValue comes back as null
        // rather than false.
        isDEEE = (Boolean) source.readValue(Boolean.class.getClassLoader());
        specialEventType = source.readInt();
        showMemberDeliveryDate = (Boolean)source.readValue(Boolean.class.getClassLoader());
        isFilter = (Boolean) source.readValue(Boolean.class.getClassLoader());
        isNightSale = (Boolean) source.readValue(Boolean.class.getClassLoader());
        openingTime = source.readString();
        // msgKeys always becomes a map here, so a null map, written as count 0, comes back as an
        // empty map.
        int s = source.readInt();
        msgKeys = new HashMap<>(s);
        for (int i = 0; i < s; i++) {
            Integer key = source.readInt();
            String value = source.readString();
            msgKeys.put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(beginDelivery);
        dest.writeString(endDelivery);
        dest.writeString(alertMsg);
        dest.writeFloat(flatPriceTTC);
        dest.writeValue(isDEEE);
        dest.writeInt(specialEventType);
        dest.writeValue(showMemberDeliveryDate);
        dest.writeValue(isFilter);
        dest.writeValue(isNightSale);
        dest.writeString(openingTime);
        // msgKeys is not stored in DAO, so it may be null
        int s = msgKeys == null ? 0 : msgKeys.size();
        dest.writeInt(s);
        if (s > 0) {
            for (Map.Entry<Integer, String> v : msgKeys.entrySet()) {
                dest.writeInt(v.getKey());
                dest.writeString(v.getValue());
            }
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public String toString() {
        // Lists fields one per line for debugging; alertMsg and msgKeys are left out.
        return "     beginDelivery: " + beginDelivery + "\n" +
                "       endDelivery: " + endDelivery + "\n" +
                "      flatPriceTTC: " + flatPriceTTC + "\n" +
                "            isDEEE: " + isDEEE + "\n" +
                "  specialEventType: " + specialEventType + "\n" +
                "showMemberDeliveryDate: " + showMemberDeliveryDate + "\n" +
                "          isFilter: " + isFilter + "\n" +
                "       isNightSale: " + isNightSale + "\n" +
                "       openingTime: " + openingTime + "\n";
    }
}
