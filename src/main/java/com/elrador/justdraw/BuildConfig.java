package com.elrador.justdraw;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elrador.jd";

    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.25";
    public static final int VERSION_CODE = 12500;
}
