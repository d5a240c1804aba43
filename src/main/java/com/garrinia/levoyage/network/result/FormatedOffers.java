/*
 * Gson-bound tree of offer data. The top level holds booking formulas, child age limits and a
 * booking URL. Each formula lists cities, each city lists dated availabilities, and a formula also
 * carries its minimum price and traveller counts. Every class here implements Serializable, so an
 * instance can be written whole with Java serialization.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FormatedOffers implements Serializable {

    @Expose
    public ArrayList<Booking> formulas;

    @Expose
    public int childMinAge;

    @Expose
    public String bookingUrl;

    @Expose
    public int childMaxAge;

    /**
     * Static nested, unlike the other nested classes here, so it can be created without an
     * enclosing FormatedOffers instance. It keeps its own childMinAge and childMaxAge beside the
     * top-level pair.
     */
    public static class Booking implements Serializable {
        @Expose
        public ArrayList<String> characteristics;

        @Expose
        public int childMinAge;

        @Expose
        public String label;

        @Expose
        public Price minPrice;

        @Expose
        public List<City> cities;

        /**
         * Declared as Object, so Gson fills it with whatever JSON shape arrives, such as maps,
         * lists, strings or numbers.
         */
        @Expose
        public Object bookingParams;

        @Expose
        public String code;

        @Expose
        public int childMaxAge;

        @Expose
        public Pax pax;

    }

    public class City implements Serializable {

        @Expose
        public String code;

        @Expose
        public List<Availability> offerAvailabilities;

        @Expose
        public String label;
    }

    public class Availability implements Serializable {

        /**
         * These prices are floats, while Price holds its amounts as strings.
         */
        @Expose
        public float brochurePrice;

        @Expose
        public int durationDays;

        @Expose
        public String dateMonthYear;

        @Expose
        public String dateInWeekDayLong;

        @Expose
        public String dateInWeekDay;

        @Expose
        public String label;

        @Expose
        public String dateInDay;

        @Expose
        public String key;

        @Expose
        public float ttcPrice;

        @Expose
        public int durationNights;

        @Expose
        public boolean disabled;
    }

    public class Pax implements Serializable {

        @Expose
        public int maxPax;

        @Expose
        public int minPax;

        @Expose
        public ArrayList<Integer> nbChildren;

        @Expose
        public ArrayList<Integer> nbAdults;
    }

    public class Price implements Serializable {
        @Expose
        public String priceType;

        @Expose
        public String fullPrice;

        @Expose
        public String price;
    }
}
