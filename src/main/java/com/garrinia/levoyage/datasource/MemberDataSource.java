package com.garrinia.levoyage.datasource;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.result.GetOrdersResult;
import com.garrinia.levoyage.network.result.GetProfileResult;
import com.garrinia.levoyage.network.result.SubscribeResult;
import com.garrinia.levoyage.network.result.UpdateInfoResult;
import com.garrinia.levoyage.network.result.ValidateResult;
import com.garrinia.levoyage.network.service.AuthenticationService;
import com.garrinia.levoyage.network.service.MemberService;
import com.garrinia.levoyage.util.PrefsUtils;

import java.util.Locale;

/**
 * Holds the single stored member and caches it in memory. All session getters below read through
 * getMember.
 */
public class MemberDataSource
{
	private static Member mMember = null;

	//This can return null
	public static Member getMember()
	{
		// A null result is not cached, so every call queries the table again until a member is
		// stored.
		if(mMember == null) {
			mMember = new Select().from(Member.class).executeSingle();
			// Rows are kept encrypted on disk, so the member is decrypted once, when the cache is
			// first filled.
			if(mMember!=null) Member.decrypt(mMember);
		}

		return mMember;
	}

	public static void login(Member member)
	{
		// Clearing the table first keeps at most one member row, so executeSingle in getMember
		// finds the logged-in one. Passing null empties both the table and the cache.
		new Delete().from(Member.class).execute();
		mMember = member;
		if(mMember!=null) mMember.saveWithEncryption();
	}

	public static void logout()
    {
        Member member = getMember();
        if (member != null)
        {
            // The member row stays with an empty token, so isLogged turns false while email and
            // siteId remain readable.
            member.t = "";
            member.saveWithEncryption();
        }
    }

	public static boolean isLogged()
	{
		Member member = getMember();
		// Both email and token must be non-empty. A stored member alone does not count as logged
		// in.
		return member != null && !TextUtils.isEmpty(member.email) && !TextUtils.isEmpty(member.t);
	}

	public static int getSiteIdOfMemberInSession()
	{
		Member member = getMember();
		// Site id 1 is returned when no member is stored.
		return (member == null)? 1 : member.siteId;
	}

	public static String getEmailOfMemberInSession()
	{
		Member member = getMember();
		return (member == null)? "" : member.email;
	}

	/**
	 * Set email of member in session
	 *
	 * @param email new email for the member in session
	 */
	public static void setEmailOfMemberInSession(String email)
	{
		Member member = getMember();
		if (member != null)
		{
			member.email = email;
			member.saveWithEncryption();
		}
	}

	public static String getCultureOfMemberInSession()
	{
		Member member = getMember();
		// Without a member, the culture comes from the stored preferences instead.
		return (member == null)? PrefsUtils.getCurrentCulture() : member.culture;
	}

	public static Locale getLocaleOfMemberInSession()
	{
		Locale locale = null;
		String culture = getCultureOfMemberInSession();

		if (culture != null && !TextUtils.isEmpty(culture))
		{
			// "fr-FR" gives Locale("fr", "FR") and "fr" gives Locale("fr", ""). Parts after the
			// second are ignored.
			String[] localesInfos = culture.split("-");

			// A culture made only of dashes, such as "-", splits to an empty array, which this
			// check keeps out. The method then returns null.
			if (localesInfos.length >= 1)
			{
				locale = new Locale(localesInfos[0], (localesInfos.length > 1) ? localesInfos[1] : "");
			}
		}

		return locale;
	}

    /**
     * Create account
     *
     * @param siteId                site Id
     * @param civility              civility
     * @param firstName             firstname
     * @param lastName              lastname
     * @param birthdate             birthdate
     * @param email                 email
     * @param password              password
     * @param crmOptIn              explicit newsletter subscription
     * @param pOnSuccess            success callback
     * @param pOnError              error callback
     * @param requester             Request context (tag, FragmentActivity...)
     */
    public static void subscribe(int siteId, int civility, String firstName, String lastName, String birthdate,
                                 String email, String password, boolean crmOptIn,
                                 Response.Listener<SubscribeResult> pOnSuccess, Response.ErrorListener pOnError,
                                 Requestable requester)
    {
        // With a null requester no request is sent and neither callback is ever called. The other
        // request methods in this class behave the same.
        if (requester != null)
        {
            MemberService.subscribe(siteId, civility, firstName, lastName, birthdate, email, password, crmOptIn, pOnSuccess, pOnError, requester);
        }
    }
	/**
	 * Validate account
	 *
	 * @param email                 email
	 * @param password              password
	 * @param token                 token
	 * @param pOnSuccess            success callback
	 * @param pOnError              error callback
	 * @param requester             Request context (tag, FragmentActivity...)
	 */
	public static void validate(String email, String password, String token,
								Response.Listener<ValidateResult> pOnSuccess, Response.ErrorListener pOnError, Requestable requester)
	{
		if (requester != null)
		{
			AuthenticationService.validate(email, password, token, pOnSuccess, pOnError, requester);
		}
	}

	/**
	 * Get the profile of the logged member
	 *
	 * @param pOnSuccess            success callback
	 * @param pOnError              error callback
	 * @param requester             Request context (tag, FragmentActivity...)
	 */
	public static void getProfile(Response.Listener<GetProfileResult> pOnSuccess, Response.ErrorListener pOnError, Requestable requester)
	{
		if (requester != null)
		{
			MemberService.getProfile(pOnSuccess, pOnError, requester);
		}
	}

	/**
	 * Update profile
	 *
	 * @param oldPassword           old password
	 * @param newPassword           new password
	 * @param email                 email address
	 * @param pOnSuccess            success callback
	 * @param pOnError              error callback
	 * @param requester             Request context (tag, FragmentActivity...)
	 */
	public static void updateProfile(String oldPassword, String newPassword, String email,
									 Response.Listener<UpdateInfoResult> pOnSuccess, Response.ErrorListener pOnError, Requestable requester)
	{
		if (requester != null)
		{
			// The service takes the email first, then the old and new password, which is not this
			// method's parameter order.
			MemberService.updateInfo(email, oldPassword, newPassword, pOnSuccess, pOnError, requester);
		}
	}

	/**
	 * Get orders
	 *
	 * @param pOnSuccess listener
	 * @param pOnError listener
	 * @param requester Request context (tag, FragmentActivity...)
	 */
	public static void getOrders(Response.Listener<GetOrdersResult> pOnSuccess, Response.ErrorListener pOnError, Requestable requester)
	{
		if (requester != null)
		{
			MemberService.getOrders(pOnSuccess, pOnError, requester);
		}
	}
}
