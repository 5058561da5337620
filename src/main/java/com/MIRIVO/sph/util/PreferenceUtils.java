/*
 * Reads the customer ID and payment account saved as strings in the private SharedPreferences file
 * named sph; each getter returns an empty string when its key is absent.
 */
package com.MIRIVO.sph.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取保存在 SharedPreferences "sph" 中的用户信息
 */
public class PreferenceUtils {
	public static final String NAME = "sph";
	public static final String AIPAYACCOUNT = "Aipayaccount";
	public static final String CUSTOMERID = "CustomerID";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getAipayaccount(Context context) {
		return get(context).getString(AIPAYACCOUNT, "");
	}

	public static String getCustomerID(Context context) {
		return get(context).getString(CUSTOMERID, "");
	}
}
