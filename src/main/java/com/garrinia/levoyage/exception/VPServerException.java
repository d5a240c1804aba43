/*
 * Volley error keeping a title and message in its own public fields.
 */
package com.garrinia.levoyage.exception;

import com.android.volley.VolleyError;

public class VPServerException extends VolleyError {
	public String mTitle;
	public String mMessage;

	public VPServerException(String title, String message) {
		mTitle = title;
		mMessage = message;
	}

}
