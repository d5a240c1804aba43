/*
 * Gson-bound offers response for one product, holding booking formulas with their minimum price
 * and traveller counts, plus child age limits and a booking URL. Price and traveller counts reuse
 * the FormatedOffers nested types, and availabilities stays an untyped Object.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class GetOffersByProductId implements Serializable {

    @Expose
    public String bookingUrl;

    @Expose
    public int childMaxAge;

    @Expose
    public int childMinAge;

    @Expose
    public Object availabilities;

    @Expose
    public ArrayList<Booking> formulas;

    public class Booking implements Serializable {

        @Expose
        public ArrayList<String> characteristics;

        @Expose
        public Object bookingParams;

        @Expose
        public String code;

        @Expose
        public String label;

        @Expose
        public FormatedOffers.Price minPrice;

        @Expose
        public FormatedOffers.Pax pax;
    }
}
