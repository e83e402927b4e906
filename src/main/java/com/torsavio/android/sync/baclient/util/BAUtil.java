/*
 * Reports whether Wi-Fi is enabled by reading a wifi_enabled flag from the system.properties
 * asset. The file is loaded once into a static Properties cache that later calls reuse. The HTS
 * check returns false without reading anything.
 */
package com.torsavio.android.sync.baclient.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BAUtil {
	private static Properties systemInfoProperties;
	private static final String WIFI_ENABLED = "wifi_enabled";
	private static final String HTS_ENABLED_FLAG_KEY = "f1-htsfeaturecode";
	private static final String HTS_ENABLED_CODE = "10005";

	public static boolean isHtsEnabled(Context _context) {
		return false;
	}

	public static boolean isWifiEnabled(Context _context) {
		// The asset is opened only on the first call, so every later call sees the values read
		// then.
		if (systemInfoProperties == null) {
			AssetManager assetManager = _context.getResources().getAssets();
			InputStream inputStream = null;
			try {
				inputStream = assetManager.open("system.properties");
				systemInfoProperties = new Properties();
				systemInfoProperties.load(inputStream);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Be sure to close the stream.
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.i("BAUtil--", "wifiproperty -- "
				+ systemInfoProperties.getProperty(WIFI_ENABLED));

		// Wi-Fi counts as enabled unless the property is present and equals "false", ignoring
		// case; e.g. a missing value or "no" gives true, "FALSE" gives false.
		if ((systemInfoProperties.getProperty(WIFI_ENABLED) == null)
				|| (!systemInfoProperties.getProperty(WIFI_ENABLED)
						.equalsIgnoreCase("false"))) {
			return true;
		} else {
			return false;
		}
	}
}
