/*
 * Shows msg as a short Toast in the given context.
 */
package com.MIRIVO.sph.util;

import android.content.Context;
import android.widget.Toast;

public class SToast {
	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
