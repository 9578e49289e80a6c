package com.solralix.seoul;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.solralix.X1038";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "A_tx";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
}
