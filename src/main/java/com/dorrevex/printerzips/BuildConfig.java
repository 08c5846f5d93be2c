package com.dorrevex.printerzips;

public final class BuildConfig {

    public static final String APPLICATION_ID = "com.dorrevex.printerzips";
    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "china";


    public static final int VERSION_CODE = 63;
    public static final String VERSION_NAME = "6.3";
    public static final boolean DEBUG = false;
}
