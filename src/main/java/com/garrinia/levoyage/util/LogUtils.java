/*
 * Wraps android.util.Log with a flag per level: verbose, debug, info, warning and error. Each
 * level has five overloads: a tag with a message, a tag with a format and arguments passed to
 * StringUtils.formatSafe, the same two using the caller's simple class name as tag, and a caller
 * with a Throwable. A call writes only when its flag is true and its text is non-empty, and no
 * formatting happens otherwise.
 */
package com.garrinia.levoyage.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	/**
	 * The flags are public and mutable so other code can switch levels at run time. The static
	 * block overrides these initial values.
	 */
	public static boolean DEBUG_ENABLED = true;
	public static boolean VERBOSE_ENABLED = true;
	public static boolean WARNING_ENABLED = true;
	public static boolean INFO_ENABLED = true;
	public static boolean ERROR_ENABLED = true;

	static {
		// Runs once at class load and turns every level off, so nothing is logged until some code
		// sets a flag to true.
		WARNING_ENABLED = false;
		VERBOSE_ENABLED = false;
		DEBUG_ENABLED = false;
		ERROR_ENABLED = false;
		INFO_ENABLED = false;
	}

	/**
	 * The private constructor allows only static use.
	 */
	private LogUtils() {

	}

	public static void logVerbose(String pTag, String pMessage) {
		// TextUtils.isEmpty is true for null as well as "", so both are dropped.
		if (VERBOSE_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.v(pTag, pMessage);
		}
	}

	public static void logVerbose(String pTag, String pMessage, Object... pArguments) {
		if (VERBOSE_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.v(pTag, StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	/**
	 * The tag is pSource's runtime simple class name, so an anonymous class gives an empty tag. A
	 * null source throws only once the level and message checks have passed.
	 */
	public static void logVerbose(Object pSource, String pMessage) {
		if (VERBOSE_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.v(pSource.getClass().getSimpleName(), pMessage);
		}
	}

	public static void logVerbose(Object pSource, String pMessage, Object... pArguments) {
		if (VERBOSE_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.v(pSource.getClass().getSimpleName(), StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	/**
	 * Logs an empty message plus the stack trace, but only when the throwable's own message is
	 * non-empty. A throwable without a message is not logged at all.
	 */
	public static void logVerbose(Object pSource, Throwable pThrowable) {
		if (VERBOSE_ENABLED && !TextUtils.isEmpty(pThrowable.getMessage())) {
			Log.v(pSource.getClass().getSimpleName(), "", pThrowable);
		}
	}

	public static void logDebug(String pTag, String pMessage) {
		if (DEBUG_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.d(pTag, pMessage);
		}
	}

	public static void logDebug(String pTag, String pMessage, Object... pArguments) {
		if (DEBUG_ENABLED && !TextUtils.isEmpty(pMessage)) {
			// Arguments are formatted only after both checks pass, so disabled levels cost no
			// formatting.
			Log.d(pTag, StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	public static void logDebug(Object pSource, String pMessage) {
		if (DEBUG_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.d(pSource.getClass().getSimpleName(), pMessage);
		}
	}

	public static void logDebug(Object pSource, String pMessage, Object... pArguments) {
		if (DEBUG_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.d(pSource.getClass().getSimpleName(), StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	public static void logDebug(Object pSource, Throwable pThrowable) {
		if (DEBUG_ENABLED && !TextUtils.isEmpty(pThrowable.getMessage())) {
			// Follows the same message rule as the other Throwable overloads, so an exception with
			// a null message is silently skipped.
			Log.d(pSource.getClass().getSimpleName(), "", pThrowable);
		}
	}

	public static void logInfo(String pTag, String pMessage) {
		if (INFO_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.i(pTag, pMessage);
		}
	}

	public static void logInfo(String pTag, String pMessage, Object... pArguments) {
		if (INFO_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.i(pTag, StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	public static void logInfo(Object pSource, String pMessage) {
		if (INFO_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.i(pSource.getClass().getSimpleName(), pMessage);
		}
	}

	public static void logInfo(Object pSource, String pMessage, Object... pArguments) {
		if (INFO_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.i(pSource.getClass().getSimpleName(), StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	public static void logInfo(Object pSource, Throwable pThrowable) {
		if (INFO_ENABLED && !TextUtils.isEmpty(pThrowable.getMessage())) {
			Log.i(pSource.getClass().getSimpleName(), "", pThrowable);
		}
	}

	public static void logWarn(String pTag, String pMessage) {
		if (WARNING_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.w(pTag, pMessage);
		}
	}

	public static void logWarn(String pTag, String pMessage, Object... pArguments) {
		if (WARNING_ENABLED && !TextUtils.isEmpty(pMessage)) {
			// Warnings are gated by WARNING_ENABLED alone, independent of the other levels.
			Log.w(pTag, StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	public static void logWarn(Object pSource, String pMessage) {
		if (WARNING_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.w(pSource.getClass().getSimpleName(), pMessage);
		}
	}

	public static void logWarn(Object pSource, String pMessage, Object... pArguments) {
		if (WARNING_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.w(pSource.getClass().getSimpleName(), StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	public static void logWarn(Object pSource, Throwable pThrowable) {
		if (WARNING_ENABLED && !TextUtils.isEmpty(pThrowable.getMessage())) {
			Log.w(pSource.getClass().getSimpleName(), "", pThrowable);
		}
	}

	public static void logError(String pTag, String pMessage) {
		if (ERROR_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.e(pTag, pMessage);
		}
	}

	public static void logError(String pTag, String pMessage, Object... pArguments) {
		if (ERROR_ENABLED && !TextUtils.isEmpty(pMessage)) {
			// Errors are gated like every other level, so they are silent too unless ERROR_ENABLED
			// is set.
			Log.e(pTag, StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	public static void logError(Object pSource, String pMessage) {
		if (ERROR_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.e(pSource.getClass().getSimpleName(), pMessage);
		}
	}

	public static void logError(Object pSource, String pMessage, Object... pArguments) {
		if (ERROR_ENABLED && !TextUtils.isEmpty(pMessage)) {
			Log.e(pSource.getClass().getSimpleName(), StringUtils.formatSafe(pMessage, pArguments));
		}
	}

	public static void logError(Object pSource, Throwable pThrowable) {
		if (ERROR_ENABLED && !TextUtils.isEmpty(pThrowable.getMessage())) {
			// A null pThrowable throws NullPointerException only when error logging is enabled.
			Log.e(pSource.getClass().getSimpleName(), "", pThrowable);
		}
	}

}
