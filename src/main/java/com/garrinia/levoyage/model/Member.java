/*
 * The signed-in member's profile, stored in the Member table with one row per memberId, because
 * that column is unique and replaces on conflict. saveWithEncryption writes an XOR-encoded copy of
 * the text fields and leaves this object untouched, while decrypt decodes a loaded member in
 * place, so a row read back must go through decrypt before use. Both derive the key from the
 * device's ANDROID_ID and the memberId. Parcelling writes all ten fields in a fixed order that the
 * Parcel constructor reads back, and cloneMember copies a member through that round trip.
 */
package com.garrinia.levoyage.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.VPVApplication;
import com.garrinia.levoyage.util.DateUtils;
import com.garrinia.levoyage.util.SecurityUtils;

@Table(name = "Member")
public class Member extends Model implements Parcelable
{
    /**
     * Login Token
     */
    @Expose
    @Column
    public String t;

    @Expose
    @Column
    public String culture;
    
    @Expose
    @Column
    public String email;

    @Expose
    @Column
    public String firstName;

    @Expose
    @Column
    public boolean isCustomer;

    @Expose
    @Column
    public String lastName;

    /**
     * Besides being unique, this value feeds the encoding key, so it is stored without encoding.
     */
    @Expose
    @Column(unique = true, name = "memberId", onUniqueConflict = Column.ConflictAction.REPLACE)
    public int memberId;
    
    @Expose
    @Column
    public int siteId;

    @Expose
    @Column
    public String birthDate;

    @Expose
    @Column
	public String memberSince;

    /**
     * Must read in the same order that writeToParcel writes, with isCustomer carried as a byte of
     * 1 or 0.
     */
    public Member(Parcel source)
    {
        memberId = source.readInt();
        culture = source.readString();
        email = source.readString();
        firstName = source.readString();
        isCustomer = source.readByte() == 1;
        lastName = source.readString();
        siteId = source.readInt();
        t = source.readString();
        birthDate = source.readString();
		memberSince = source.readString();
    }
    
    public Member()
    {
        // A new member starts as a customer with ids of 0.
        memberId = 0;
        siteId = 0;
        isCustomer = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(memberId);
        dest.writeString(culture);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeByte((byte) (isCustomer ? 1 : 0));
        dest.writeString(lastName);
        dest.writeInt(siteId);
        dest.writeString(t);
        dest.writeString(birthDate);
		dest.writeString(memberSince);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getUsername() {
        // String concatenation turns a null name into the text null in the result.
        return this.firstName + " " + this.lastName;
    }

    public boolean isProfileDownloaded() {
        // Empty strings still count as downloaded, since only null is tested.
        return this.memberSince != null && this.birthDate != null;
    }

    public String getFormattedBirthdayDate() {
        // Verify both birthDate and Date 1900
        return this.birthDate != null && !this.birthDate.startsWith("1900") ? DateUtils.formatString(this.birthDate, "dd/MM/yyyy") : null;
    }

    public String getFormattedMemberSince() {
        return DateUtils.formatString(this.memberSince, "dd/MM/yyyy");
    }

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>()
    {
        public Member createFromParcel(Parcel in)
        {
            return new Member(in);
        }

        public Member[] newArray(int size)
        {
            return new Member[size];
        }
    };

    // Copies the member through a Parcel using this class's CREATOR
    public static Member cloneMember (Member memberToClone) {
        // The copy carries only the parcelled fields, not the Model's row id.
        Parcel parcel = Parcel.obtain();
        memberToClone.writeToParcel(parcel, 0);
        // Rewinds to the start, because after writing the position sits at the end and reading
        // from there would return nothing written.
        parcel.setDataPosition(0);
        Member ret = CREATOR.createFromParcel(parcel);
        // recycle returns the parcel to Android's pool, so it must come after the read.
        parcel.recycle();
        return ret;
    }

    /**
     * Joins a fixed prefix, the MD5 of the device's ANDROID_ID and the MD5 of the memberId with a
     * fixed suffix, so a saved row decodes only on the same device with the same memberId.
     */
    private static String getKey(Member member)
    {
        Context context = VPVApplication.getAppContext();

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null)
        {
            // Gives the hash an input when the device reports no ANDROID_ID.
            androidId = "";
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("fqze78erger65sqr");
        buffer.append(SecurityUtils.cryptMD5(androidId));
        buffer.append(SecurityUtils.cryptMD5(member.memberId + "fe7865qsd45f7e8"));

        return buffer.toString();
    }

    private static Member encrypt(Member member)
    {
        String key = getKey(member);
        Member crypted;

        if (member == null) {
            crypted = null;
        }
        else {
            // Create a copy of the object before modifiying it
            crypted = Member.cloneMember(member);

            // Empty or null fields are copied as they are, and decrypt skips the same fields, so
            // they round-trip unchanged; memberId, siteId, culture and isCustomer are never
            // encoded.
            if (!TextUtils.isEmpty(member.email))
            {
                crypted.email = SecurityUtils.encodeXor(member.email, key);
            }

            if (!TextUtils.isEmpty(member.firstName))
            {
                crypted.firstName = SecurityUtils.encodeXor(member.firstName, key);
            }

            if (!TextUtils.isEmpty(member.lastName))
            {
                crypted.lastName = SecurityUtils.encodeXor(member.lastName, key);
            }

            // WARNING: This t (token) is one of the most sensible info you can
            // have !!!! WARNING
            if (!TextUtils.isEmpty(member.t))
            {
                crypted.t = SecurityUtils.encodeXor(member.t, key);
            }

            if (!TextUtils.isEmpty(member.birthDate))
            {
                crypted.birthDate = SecurityUtils.encodeXor(member.birthDate, key);
            }

            if (!TextUtils.isEmpty(member.memberSince))
            {
                crypted.memberSince = SecurityUtils.encodeXor(member.memberSince, key);
            }

        }
        return crypted;
    }

    public void saveWithEncryption()
    {
        // Only the copy is encoded, so this object keeps its plain values after saving.
        Member crypted = Member.encrypt(this);
        // The copy has no row id, so the save relies on the unique memberId column to replace the
        // member's existing row.
        crypted.save();
    }

    /**
     * Changes the given object in place, applying the same empty checks as encrypt.
     */
    public static void decrypt(Member member)
    {
        if (member != null)
        {
            // The key can be rebuilt from a loaded row because memberId is stored without
            // encoding.
            String key = getKey(member);

            if (!TextUtils.isEmpty(member.email))
            {
                member.email = SecurityUtils.decodeXor(member.email, key);
            }

            if (!TextUtils.isEmpty(member.firstName))
            {
                member.firstName = SecurityUtils.decodeXor(member.firstName, key);
            }

            if (!TextUtils.isEmpty(member.lastName))
            {
                member.lastName = SecurityUtils.decodeXor(member.lastName, key);
            }

            // WARNING: This t (token) is one of the most sensible info you can
            // have !!!! WARNING
            if (!TextUtils.isEmpty(member.t))
            {
                member.t = SecurityUtils.decodeXor(member.t, key);
            }

            if (!TextUtils.isEmpty(member.birthDate))
            {
                member.birthDate = SecurityUtils.decodeXor(member.birthDate, key);
            }

            if (!TextUtils.isEmpty(member.memberSince))
            {
                member.memberSince = SecurityUtils.decodeXor(member.memberSince, key);
            }

        }
    }

}
