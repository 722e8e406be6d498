/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package cn.com.seldara.customer2;

public final class Manifest {
    public static final class permission {
        public static final String customer2 = "getui.permission.GetuiService.cn.com.seldara.customer2";
    }
}
