/*
 * Volley error adding no state; the optional message goes to the base class.
 */
package com.garrinia.levoyage.exception;

import com.android.volley.VolleyError;

public class VPUnknownException extends VolleyError {

	public VPUnknownException() {
		super();
	}

	public VPUnknownException(String message) {
		super(message);
	}

}
