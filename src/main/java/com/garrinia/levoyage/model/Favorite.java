/*
 * Stores a member's favourite operation in the Favorite table and passes it between components as
 * a Parcelable. The two getRemainingDays methods turn expireDate into a count of days that is
 * rounded up.
 */
package com.garrinia.levoyage.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

import java.util.Date;

@Table(name = "Favorite")
public class Favorite extends Model implements Parcelable
{
    @Expose
	@Column
	public int operationId;

    @Expose
	@Column
	public String title;

    @Expose
	@Column
	public String iconUrl;

    @Expose
	@Column
	public long expireDate;

    @Expose
	@Column
	public int memberId;

    /**
     * Not a column and not written to the parcel, so every copy loaded from the database or
     * unparcelled starts as false.
     */
    @Expose
    public boolean selected = false;

	public Favorite()
    {
	}

	/**
	 * Reads the fields in the exact order that writeToParcel writes them; changing one order
	 * without the other shifts every later field.
	 */
	public Favorite(Parcel parcel)
	{
		operationId = parcel.readInt();
		title = parcel.readString();
		iconUrl = parcel.readString();
		expireDate = parcel.readLong();
		memberId = parcel.readInt();
	}

	/**
	 * Both times are milliseconds since the epoch, and any expiry at or before currentTime gives
	 * 0.
	 */
	public int getRemainingDays(long currentTime)
	{
		long remainingTime = expireDate - currentTime;

        if (remainingTime <= 0)
        {
            return 0;
        }
        else
        {
            // Rounds partial days up: 1 ms left gives 0 + 1 = 1, while exactly 86400000 ms left
            // gives 1 + 1 = 2.
            long remainingDay = (remainingTime / 86400000) + 1;

            return (int) remainingDay;
        }
    }

    public int getRemainingDays()
    {
        Date now = new Date();
        long currentTime = now.getTime();
        int days = getRemainingDays(currentTime);

        // Unlike the overload, this one never returns less than 1, even when the favourite has
        // already expired.
        if (days <= 0)
        {
            days = 1;
        }

        return days;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(operationId);
        dest.writeString(title);
        dest.writeString(iconUrl);
        dest.writeLong(expireDate);
        dest.writeInt(memberId);
    }

    public static final Parcelable.Creator<Favorite> CREATOR = new Parcelable.Creator<Favorite>()
    {
        public Favorite createFromParcel(Parcel in)
        {
            return new Favorite(in);
        }

        public Favorite[] newArray(int size)
        {
            return new Favorite[size];
        }
    };
}
