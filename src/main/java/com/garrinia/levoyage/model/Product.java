package com.garrinia.levoyage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * A product of a universe, as listed by the catalogue. Not an ActiveAndroid model: only read from
 * JSON and parceled, never stored.
 */
public class Product implements Parcelable {

    @Expose
    public long id;

    @Expose
    public String title;

    @Expose
    public String subTitle;

    @Expose
    public String imagePath;

    @Expose
    public float price;

    /**
     * 0 when there is no struck-through price.
     */
    @Expose
    public float fullPrice;

    public Product() {
        // no param needed
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public Product(Parcel source) {
        this.id = source.readLong();
        this.title = source.readString();
        this.subTitle = source.readString();
        this.imagePath = source.readString();
        this.price = source.readFloat();
        this.fullPrice = source.readFloat();
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.imagePath);
        dest.writeFloat(this.price);
        dest.writeFloat(this.fullPrice);
    }
}
