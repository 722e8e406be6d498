package cn.com.seldara.customer2;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
