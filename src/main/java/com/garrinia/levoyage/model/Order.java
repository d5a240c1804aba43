/*
 * Describes a placed order: booking number, dates, amount, member, status and origin ids, and
 * operation code. Gson fills it from JSON, ActiveAndroid stores it in the table Command, and it
 * moves between Android components as a Parcelable. The Parcel constructor reads the twelve fields
 * in exactly the order writeToParcel writes them, so adding or moving a field means changing both
 * together.
 */
package com.garrinia.levoyage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "Command")
public class Order extends Model implements Parcelable {

    @Column
    @Expose
    public String fullName;
    @Column
    @Expose
    public String bookingNumber;
    @Column
    @Expose
    public String orderDate;
    @Column
    @Expose
    public float orderAmount;
    @Column
    @Expose
    public String checkingDate;
    @Column
    @Expose
    public int memberId;
    @Column
    @Expose
    public int orderStatusId;
    @Column
    @Expose
    public String firstname;
    @Column
    @Expose
    public String lastName;
    @Column
    @Expose
    public String orderStatusName;
    @Column
    @Expose
    public int orderOriginId;

    @Column
    @Expose
    public String operationCode;

    /**
     * The no-argument constructor is the one Gson and ActiveAndroid use to create instances before
     * filling fields.
     */
    public Order() {
        orderAmount = 0.0f;
    }

    /**
     * The int and float fields are read as primitives and never come back null; a string comes
     * back null if it was written as null.
     */
    public Order(Parcel parcel) {
        fullName = parcel.readString();
        bookingNumber = parcel.readString();
        orderDate = parcel.readString();
        orderAmount = parcel.readFloat();
        checkingDate = parcel.readString();
        memberId = parcel.readInt();
        orderStatusId = parcel.readInt();
        firstname = parcel.readString();
        lastName = parcel.readString();
        orderStatusName = parcel.readString();
        orderOriginId = parcel.readInt();
        operationCode = parcel.readString();
    }

    /**
     * Lets the framework recreate orders, one per parcel, through the Parcel constructor.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fullName);
        dest.writeString(bookingNumber);
        dest.writeString(orderDate);
        dest.writeFloat(orderAmount);
        dest.writeString(checkingDate);
        dest.writeInt(memberId);
        dest.writeInt(orderStatusId);
        dest.writeString(firstname);
        dest.writeString(lastName);
        dest.writeString(orderStatusName);
        dest.writeInt(orderOriginId);
        dest.writeString(operationCode);
    }
}
