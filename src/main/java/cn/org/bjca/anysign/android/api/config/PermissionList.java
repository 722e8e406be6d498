/*
 * Holds one static list of permissions marked missing; until setUnsupportedList gets a non-null
 * list, hasPermission answers true for every permission.
 */
package cn.org.bjca.anysign.android.api.config;

import java.util.ArrayList;

/**
 * 清单中缺少的权限
 */
public final class PermissionList {

	private static ArrayList<String> unsupportedList;

	private PermissionList() {
	}

	public static void setUnsupportedList(ArrayList<String> list) {
		unsupportedList = list;
	}

	/**
	 * @return 权限未列为缺少时返回 true
	 */
	public static boolean hasPermission(String permission) {
		return unsupportedList == null || !unsupportedList.contains(permission);
	}
}
