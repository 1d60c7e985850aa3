/*
 * Reads the target SDK level recorded in the running app's ApplicationInfo.
 */
package com.ixsania.mi.utils;

import android.content.Context;

public class VersionUtil {

	public static int getTargetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}
}
