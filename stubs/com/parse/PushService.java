/*
 * Stand-in for Parse's push service (Maven Central's parse-android no longer has
 * setDefaultPushCallback). It calls no server: the registration is only logged.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public class PushService {

	public static void setDefaultPushCallback(Context context, Class<?> activityClass) {
		Log.i("PushService", "default push callback " + activityClass.getName());
	}
}
