/*
 * Holds a name and URL pair, stored as an ActiveAndroid row and filled from Gson-exposed JSON
 * fields.
 */
package com.garrinia.levoyage.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.google.gson.annotations.Expose;

public class ExternalUrl extends Model
{
	@Expose
	@Column
	public String name;

	@Expose
	@Column
	public String url;
}
