/*
 * Static list of names; hasActivity is true for any name absent from it, and for every name while
 * no list is set.
 */
package cn.org.bjca.anysign.android.api.config;

import java.util.ArrayList;

/**
 * 清单中未声明的 Activity
 */
public final class ActivityList {

	private static ArrayList<String> unsupportedList;

	private ActivityList() {
	}

	public static void setUnsupportedList(ArrayList<String> list) {
		// Keeps this list object itself, not a copy.
		unsupportedList = list;
	}

	/**
	 * @return Activity 未列为未声明时返回 true
	 */
	public static boolean hasActivity(String activityName) {
		return unsupportedList == null || !unsupportedList.contains(activityName);
	}
}
