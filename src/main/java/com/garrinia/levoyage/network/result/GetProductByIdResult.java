/*
 * Product detail response that Gson fills from JSON and that can also travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must write and read the
 * same fields in the same order, because a Parcel is read positionally. CREATOR hands each
 * incoming parcel to that constructor.
 */
package com.garrinia.levoyage.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.model.Product;
import com.garrinia.levoyage.model.ProductMap;

public class GetProductByIdResult implements Parcelable {

    @Expose
    public float fullPrice;

    @Expose
    public long id;

    @Expose
    public float price;

    @Expose
    public String priceType;

    @Expose
    public String contactContent;

    @Expose
    public String title;

    @Expose
    public String url;

    @Expose
    public String video;

    @Expose
    public Product product;

    @Expose
    public ProductMap map;

    @Expose
    public String[] mainCharacteristics;

    @Expose
    public String[] slideShow;

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one, which
     * Gson and other callers can use.
     */
    public GetProductByIdResult() {
        // no param needed
    }

    public static final Creator<GetProductByIdResult> CREATOR
            = new Creator<GetProductByIdResult>() {
        public GetProductByIdResult createFromParcel(Parcel source) {
            return new GetProductByIdResult(source);
        }

        public GetProductByIdResult[] newArray(int size) {
            return new GetProductByIdResult[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.fullPrice);
        dest.writeLong(this.id);
        dest.writeFloat(this.price);
        dest.writeString(this.priceType);
        dest.writeString(this.contactContent);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.video);
        // Nested Parcelables are written with flags 0 and read back with their own class loaders.
        // A null product or map is written as null and read back as null.
        dest.writeParcelable(this.product, 0);
        dest.writeParcelable(this.map, 0);
        // writeStringArray accepts null and createStringArray returns null for it, so absent
        // arrays stay absent after a round trip.
        dest.writeStringArray(this.mainCharacteristics);
        dest.writeStringArray(this.slideShow);
    }

    public GetProductByIdResult(Parcel source) {
        this.fullPrice = source.readFloat();
        this.id = source.readLong();
        this.price = source.readFloat();
        this.priceType = source.readString();
        this.contactContent = source.readString();
        this.title = source.readString();
        this.url = source.readString();
        this.video = source.readString();
        this.product = source.readParcelable(Product.class.getClassLoader());
        this.map = source.readParcelable(ProductMap.class.getClassLoader());
        this.mainCharacteristics = source.createStringArray();
        this.slideShow = source.createStringArray();
    }
}
