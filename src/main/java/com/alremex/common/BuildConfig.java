package com.alremex.common;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.alremex.propertyforce";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "propertyForce";
    public static final int VERSION_CODE = 4145;
    public static final String VERSION_NAME = "5.5.37";
    public static final boolean DEBUG = false;
}
