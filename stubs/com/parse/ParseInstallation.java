/*
 * Stand-in for Parse's installation record. It calls no server: saving is only logged.
 */
package com.parse;

import android.util.Log;

public class ParseInstallation {

	private static final ParseInstallation current = new ParseInstallation();

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public void saveInBackground() {
		Log.i("ParseInstallation", "saveInBackground");
	}
}
