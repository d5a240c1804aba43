/*
 * Stores the general parameters response in local tables and reads it back. save writes hosts,
 * registration infos, filters and web view URLs in one transaction, and any section that is null
 * in the response keeps its earlier rows. Hosts, filters and external URLs are cleared before they
 * are written. getMediaUrl builds full media URLs from the stored media host.
 */
package com.garrinia.levoyage.datasource;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garrinia.levoyage.model.ExternalUrl;
import com.garrinia.levoyage.model.Filter;
import com.garrinia.levoyage.model.Hosts;
import com.garrinia.levoyage.model.RegistrationInfos;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.callback.GeneralsParametersCallbacks;
import com.garrinia.levoyage.network.result.ParametersResult;
import com.garrinia.levoyage.network.service.GlobalService;

import java.util.HashMap;
import java.util.Map;

public class ParametersDataSource
{

	public static void save(ParametersResult parameters)
	{
		ParametersResult.Parameter datas = parameters.datas;

		try
		{
			ActiveAndroid.beginTransaction();

			if (datas.hosts != null)
			{
				saveHosts(datas.hosts);
			}

			if (datas.registrationInfos != null)
			{
				saveRegistrationInfo(datas.registrationInfos);
			}

			if (datas.filters != null)
			{
				saveFilters(datas.filters);
			}

			if (datas.webView != null)
			{
				saveWebViews(datas.webView);
			}

			// In Android SQLite, a transaction that ends without being marked successful is rolled
			// back. If any save above throws, none of its writes stay, and the exception still
			// propagates after the finally block.
			ActiveAndroid.setTransactionSuccessful();
		}
		finally
			{
			try
			{
				// Exceptions thrown while ending the transaction are swallowed.
				ActiveAndroid.endTransaction();
			}
			catch (Exception e){
				// ignored
			}
		}
	}

	static void saveHosts(Hosts host)
	{
		// Clear Hosts
		new Delete().from(Hosts.class).execute();

		//add 'https://' to hosts given without a scheme
		if (!TextUtils.isEmpty(host.dataHost) && !host.dataHost.startsWith("http"))
		{
			host.dataHost = "https://" + host.dataHost;
		}
		if (!TextUtils.isEmpty(host.mediaHost) && !host.mediaHost.startsWith("http"))
		{
			host.mediaHost = "https://" + host.mediaHost;
		}
		host.save();
	}

	public static String getDataHostUrl()
	{
		Hosts hosts = getHosts();
		return (hosts == null)? null : hosts.dataHost;
	}

	public static String getMediaHostUrl()
	{
		Hosts hosts = getHosts();
		return (hosts == null)? null : hosts.mediaHost;
	}

	public static Hosts getHosts()
	{
		return new Select().from(Hosts.class).executeSingle();
	}

	public static String getMediaUrl(String media)
	{

		// A null or empty media path gives "" rather than null.
		if (TextUtils.isEmpty(media))
		{
			return "";
		}

		// Paths already starting with "http" are returned unchanged. Otherwise the media host is
		// joined to the path by plain concatenation with no separator added, and if no host is
		// stored the path comes back unchanged.
		if (!media.startsWith("http"))
		{
			String mediaServer = ParametersDataSource.getMediaHostUrl();
			if (!TextUtils.isEmpty(mediaServer))
			{
				media = mediaServer + media;
			}
		}

		return media;
	}

	/**
	 * Earlier registration rows are not cleared before saving. getRegistrationInfos returns one
	 * row that matches the siteId.
	 */
	static void saveRegistrationInfo(RegistrationInfos[] registrationInfos)
	{
		if (registrationInfos != null)
		{
			for (RegistrationInfos info : registrationInfos)
			{
				info.save();
			}
		}
	}

	public static RegistrationInfos getRegistrationInfos(int siteId)
	{
		return new Select()
				.from(RegistrationInfos.class)
				.where("siteId = ?", siteId)
				.executeSingle();
	}

	/**
	 * Flattens the groups so that each item becomes one Filter row, with type set to the group id
	 * and filterId set to the item id. For example, two groups with 3 and 2 items give 5 rows.
	 */
	static void saveFilters(ParametersResult.Parameter.Filters[] filters)
	{
		//we should delete previous one
		new Delete().from(Filter.class).execute();

		// save all the filters
		for (ParametersResult.Parameter.Filters typeFilter : filters)
		{
			for (ParametersResult.Parameter.Filters.Item filter : typeFilter.items)
			{
				Filter f = new Filter();
				f.type = typeFilter.id;
				f.label = filter.label;
				f.filterId = filter.itemId;
				f.save();
			}
		}
	}

	/**
	 * Each map entry becomes one ExternalUrl row, and getExternalUrl later finds it by its name.
	 */
	static void saveWebViews(HashMap<String, String> webView)
	{
		new Delete().from(ExternalUrl.class).execute();

		for (Map.Entry<String, String> webViewItem : webView.entrySet())
		{
			ExternalUrl urlModel = new ExternalUrl();
			urlModel.name = webViewItem.getKey();
			urlModel.url = webViewItem.getValue();
			urlModel.save();
		}
	}

	public static ExternalUrl getExternalUrl(String name)
	{
		return new Select()
				.from(ExternalUrl.class)
				.where("name = ?", name)
				.executeSingle();
	}


	/**
	 * Get general parameters
	 *
	 * @param culture    culture of the requested parameters
	 * @param callbacks  listeners callback
	 * @param requester      request context (tag, FragmentActivity...)
	 */
	public static void getGeneralParameters(String culture, GeneralsParametersCallbacks callbacks, Requestable requester)
	{
		if (requester != null)
		{
			// Sends the stored IceFox update date along with the culture. No request is made when
			// requester is null.
			String iceFoxParameter = IceFoxDataSource.getPreferenceIceFoxUpdateDate();
			GlobalService.getGeneralParameters(culture, iceFoxParameter, callbacks.getOnSuccess(), callbacks.getOnError(), requester);
		}
	}
}
