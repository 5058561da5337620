/*
 * Keeps one process-wide list of live screens that screens add themselves to and remove themselves
 * from; the LinkedList has no locking and accepts duplicates.
 */
package com.MIRIVO.sph.reporterror;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存所有存活的界面
 */
public class ExitAppUtils {
	private static final ExitAppUtils instance = new ExitAppUtils();
	private final List<Activity> activityList = new LinkedList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void delActivity(Activity activity) {
		activityList.remove(activity);
	}
}
