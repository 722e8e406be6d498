/*
 * Finds a resource id by type and name at run time; getIdentifier gives 0 when nothing matches.
 */
package cn.com.torlario.plugins;

import android.content.Context;

public class MResource {

    /**
     * 按类型和名称取应用包内的资源 id
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
