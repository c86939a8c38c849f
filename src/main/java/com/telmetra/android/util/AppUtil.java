/*
 * Offers two helpers: one tells whether any location provider is on, and one opens this app's
 * system settings page.
 */
package com.telmetra.android.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 应用工具
 */
public class AppUtil {

	// 定位服务是否打开 (GPS 或网络定位)
	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// True when either GPS or network location is on. It is false only when both are off.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// 打开本应用的设置详情页
	public static void getAppDetailSettingIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
