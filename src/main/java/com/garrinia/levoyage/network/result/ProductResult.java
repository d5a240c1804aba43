/*
 * Product list response that Gson fills and that can be passed as a Parcelable. The parcel holds a
 * count followed by that many Product parcelables, and the Parcel constructor reads the same
 * layout back.
 */
package com.garrinia.levoyage.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.model.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductResult implements Parcelable {

    @Expose
    public List<Product> products;

    /**
     * Returns false for a null, empty or single-product list.
     */
    public boolean hasMultipleProducts() {
        return products != null && products.size() > 1;
    }

    public ProductResult() {
        // no param needed
    }

    public static final Creator<ProductResult> CREATOR
            = new Creator<ProductResult>() {
        public ProductResult createFromParcel(Parcel source) {
            return new ProductResult(source);
        }

        public ProductResult[] newArray(int size) {
            return new ProductResult[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        int cnt;
        // Null and empty lists both write a count of 0, so the reading side gets an empty list
        // either way and never null.
        if (this.products == null || this.products.size() == 0) {
            dest.writeInt(0);
            return;
        } else {
            cnt = this.products.size();
            dest.writeInt(cnt);
        }

        if (cnt > 0) {
            for (Product result : this.products) {
                dest.writeParcelable(result, 0);
            }
        }
    }

    public ProductResult(Parcel source) {
        int size = source.readInt();
        // The list is sized to the count read first, so a count of 0 yields an empty list.
        products = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            products.add((Product) source.readParcelable(Product.class.getClassLoader()));
        }
    }
}
