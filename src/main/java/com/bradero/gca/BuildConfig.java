package com.bradero.gca;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bradero.gca";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 500210;
    public static final String VERSION_NAME = "5.17";
}
