/*
 * A sale operation stored through ActiveAndroid, filled from Gson-exposed JSON fields and passed
 * between components as a Parcelable. Its accessors normalise stored values: the code falls back
 * to the id, the date getters turn the sentinel 0001-01-01T00:00:00 into an empty string,
 * getEndTime parses the end date into epoch milliseconds, and getMediaUrl resolves relative media
 * paths against the media host from ParametersDataSource. writeToParcel and the Parcel constructor
 * walk the fields in the same order, sending mediaUrls as a count followed by key and value pairs.
 */
package com.garrinia.levoyage.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.datasource.ParametersDataSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Operation extends Model implements Parcelable
{
    // *********************************************************************************************
    // * Exposed Fields
    // ********************************************************************************************
    @Expose
    @Column(name = "operationId")
    public Integer id;

    /**
     * Private so that reads go through getOperationCode and its fallback.
     */
    @Expose
    @Column
    private String operationCode;

    @Expose
    @Column
    public String fullName;

    @Expose
    @Column
    public String externalDestinationURL;

    @Expose
    @Column
    private String beginDate;

    /**
     * Expected as yyyy-MM-dd'T'HH:mm:ss, the pattern getEndTime parses.
     */
    @Expose
    @Column
    private String endDate;

    /**
     * Keys are the strings from MediaType.getType, and values are either full URLs or paths
     * relative to the media host.
     */
    @Expose
    @Column
    public HashMap<String, String> mediaUrls;

    @Expose
    @Column
    public OperationFilter[] filters;

    @Expose
    @Column
    public String externalReference;

    @Expose
    @Column
    public boolean isCurrent;

    @Column
    @Expose
    public int operationType;

    @Column
    @Expose
    public int template;


    // *********************************************************************************************
    // * Constructor
    // ********************************************************************************************
    public Operation()
    {
        this.id = 0;
        // Starting with an empty map lets getMediaUrl and writeToParcel use mediaUrls without a
        // null check on new objects.
        this.mediaUrls = new HashMap<String, String>();
        this.operationType = 0;
        this.template = 6;
    }

    /**
     * Pairs a filter id with the ids of its items, parcelled as an int followed by an int array.
     */
    public static class OperationFilter implements Parcelable
    {
        @Expose
        public int id;
        @Expose
        public int[] itemsId;

        public OperationFilter()
        {
            this.id = 0;
        }

        public OperationFilter(Parcel in)
        {
            this.id = in.readInt();
            this.itemsId = in.createIntArray();
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i)
        {
            parcel.writeInt(this.id);
            parcel.writeIntArray(itemsId);
        }

        public static final Creator<OperationFilter> CREATOR = new Creator<OperationFilter>()
        {
            @Override
            public OperationFilter createFromParcel(Parcel in)
            {
                return new OperationFilter(in);
            }

            @Override
            public OperationFilter[] newArray(int size)
            {
                return new OperationFilter[size];
            }
        };
    }

    // *********************************************************************************************
    // * Entity Method
    // ********************************************************************************************
    public String getOperationCode()
    {
        // isEmpty covers both null and an empty string, so with id 42 and no code the result is
        // "42".
        if (TextUtils.isEmpty(operationCode))
        {
            // Fall back to the id when no code is set
            return String.valueOf(id);
        }

        return operationCode;
    }

    public enum MediaType
    {
        /**
         * Each constant carries the key under which its URL is stored in mediaUrls.
         */
        BANNER_IMAGE("bannerImage"), BANNER_IMAGE_SOON("bannerImageSoon"), HEADER_IMAGE("headerImage"), HOME_IMAGE_SOON("homeImageSoon"), LOGO_IMAGE(
                "logoImage"), VIDEO_TRAILER("videoTrailer");

        @Expose
        private String type;

        private MediaType(String type)
        {
            this.type = type;
        }

        public String getType()
        {
            return type;
        }
    }

    public String getBeginDate()
    {
        // The sentinel stands for no date, and callers receive an empty string instead; null still
        // passes through as null.
        if (beginDate != null && beginDate.equals("0001-01-01T00:00:00"))
        {
            return "";
        }
        return beginDate;
    }

    public String getEndDate()
    {
        if (endDate != null && endDate.equals("0001-01-01T00:00:00"))
        {
            return "";
        }
        return endDate;
    }

    public long getEndTime()
    {
        // Built on each call with the default time zone, so the resulting instant depends on the
        // device's zone setting.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        long returnValue;

        try
        {
            // The sentinel also ends up as 0, because getEndDate turns it into an empty string,
            // which fails to parse.
            Date date = dateFormat.parse(getEndDate());

            returnValue = date.getTime();
        }
        catch (ParseException | NullPointerException e)
        {
            // A malformed end date, or none at all, gives 0
            e.printStackTrace();
            returnValue = 0l;
        }

        return returnValue;
    }

    public String getMediaUrl(MediaType pImageType)
    {
        if (pImageType == null)
        {
            return null;
        }
        else
        {
            // An absent key returns null, unchanged by the step below.
            String returnValue = mediaUrls.get(pImageType.getType());

            // If the string doesn't start with http, prefix it with the media host.
            if (returnValue != null && !returnValue.startsWith(HTTP))
            {
                // For a stored value banner/1.jpg the result is the media host, then a slash, then
                // banner/1.jpg; values starting with http, including https, are returned as they
                // are.
                String prefix = ParametersDataSource.getMediaHostUrl();

                // Creation of the complete URL
                returnValue = prefix + SLASH + returnValue;
            }

            // Returning the result
            return returnValue;
        }
    }

    public String getBannerImage()
    {
        return getMediaUrl(MediaType.BANNER_IMAGE);
    }

    public String getBannerImageSoon()
    {
        return getMediaUrl(MediaType.BANNER_IMAGE_SOON);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeString(operationCode);
        dest.writeString(fullName);
        dest.writeString(externalDestinationURL);
        dest.writeString(beginDate);
        dest.writeString(endDate);
        dest.writeTypedArray(filters, flags);
        dest.writeString(externalReference);

        // The count goes first so that the reader knows how many key and value pairs follow.
        int nbMedia = mediaUrls.size();

        dest.writeInt(nbMedia);

        if (nbMedia > 0)
        {
            // HashMap iteration order is arbitrary, which is harmless because the reader rebuilds
            // a map.
            for (Map.Entry<String, String> entry : mediaUrls.entrySet())
            {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }

        }

        // Boolean as a byte of 1 or 0, the form the constructor compares against.
        dest.writeByte((byte) (isCurrent ? 1 : 0));
        dest.writeInt(operationType);
        dest.writeInt(template);
    }

    /**
     * Every read must mirror the write order in writeToParcel, including the media count before
     * its pairs.
     */
    public Operation(Parcel source)
    {
        id = source.readInt();
        operationCode = source.readString();
        fullName = source.readString();
        externalDestinationURL = source.readString();
        beginDate = source.readString();
        endDate = source.readString();
        filters = source.createTypedArray(OperationFilter.CREATOR);
        externalReference = source.readString();

        int nbMedia = source.readInt();

        // The count sizes the map before the pairs are inserted.
        mediaUrls = new HashMap<String, String>(nbMedia);

        for (int i = 0; i < nbMedia; i++)
        {
            String key = source.readString();
            String value = source.readString();
            mediaUrls.put(key, value);
        }

        // Reading boolean
        isCurrent = source.readByte() == 1;
        operationType = source.readInt();
        template = source.readInt();
    }

    public static final Parcelable.Creator<Operation> CREATOR = new Parcelable.Creator<Operation>()
    {
        public Operation createFromParcel(Parcel in)
        {
            return new Operation(in);
        }

        public Operation[] newArray(int size)
        {
            return new Operation[size];
        }
    };

    /**
     * Prefix test used by getMediaUrl; it also matches https URLs.
     */
    @Expose
    static final String HTTP  = "http";

    /**
     * Separator placed between the media host and a relative path.
     */
    @Expose
    static final String SLASH = "/";
}
