/*
 * Stores the data host and media host strings in the HostsInfos table, filled from Gson-exposed
 * JSON fields.
 */
package com.garrinia.levoyage.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "HostsInfos")
public class Hosts extends Model
{
	@Expose
	@Column
	public String	dataHost;

	@Expose
	@Column
	public String	mediaHost;
}
