/*
 * Stores the Facebook, Twitter, custom and sponsorship email share texts as ShareLinks rows keyed
 * by label, reads them back by label, and requests them from the network. save takes the response
 * apart into the four labelled rows, and each load method returns the content for its label.
 */
package com.garrinia.levoyage.datasource;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garrinia.levoyage.model.ShareLinks;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.callback.ShareLinksCallbacks;
import com.garrinia.levoyage.network.result.ShareLinksResult;
import com.garrinia.levoyage.network.service.GlobalService;

public class ShareLinksDataSource
{

	final static String TWITTER_LABEL = "twitter";
	final static String EMAIL_LABEL = "email";
	final static String CUSTOM_LABEL = "custom";
	final static String FACEBOOK_LABEL = "facebook";

	public static void save(ShareLinksResult shareLinksResult)
	{
		ShareLinksResult.SharedLinkData links = shareLinksResult.datas;

		// Runs with no transaction, so each label is written on its own and a failure partway
		// leaves the earlier labels already replaced.
		saveFacebook(links.facebook);
		saveTwitter(links.twitter);
		saveCustom(links.custom);
		saveEmail(links.sponsorshipEmailContent);
	}

	public static void saveTwitter(String link)
	{
		save(TWITTER_LABEL, link);
	}

	public static String loadTwitterContent()
	{
		return load(TWITTER_LABEL);
	}

	public static void saveFacebook(String link)
	{
		save(FACEBOOK_LABEL, link);
	}

	public static String loadFacebookContent()
	{
		return load(FACEBOOK_LABEL);
	}

	public static void saveCustom(String link)
	{
		save(CUSTOM_LABEL, link);
	}

	public static String loadCustomContent()
	{
		return load(CUSTOM_LABEL);
	}

	public static void saveEmail(String link)
	{
		save(EMAIL_LABEL, link);
	}

	public static String loadEmailContent()
	{
		return load(EMAIL_LABEL);
	}

	private static void save(String label, String content)
	{
		// Deleting by label before inserting keeps at most one row per label. A null content is
		// stored as it is.
		new Delete().from(ShareLinks.class).where("label = ?", label).execute();
		ShareLinks link = new ShareLinks();
		link.label = label;
		link.content = content;
		link.save();
	}

	private static String load(String label)
	{
		ShareLinks links = new Select()
				.from(ShareLinks.class)
				.where("label = ?", label)
				.executeSingle();

		// Returns null when nothing has been saved for the label.
		return (links == null) ? null : links.content;
	}

	/**
	 * Retrieve share links
	 *
	 * @param callbacks listeners callback
	 * @param requester     request context (tag, FragmentActivity...)
	 */
	public static void getShareLinks(ShareLinksCallbacks callbacks, Requestable requester)
	{
		// Makes no request when requester is null. Storing the response is up to the success
		// callback, for example by calling save.
		if (requester != null)
		{
			GlobalService.getShareLinks(callbacks.getOnSuccess(), callbacks.getOnError(), requester);
		}
	}
}
