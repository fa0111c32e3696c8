package com.ixravel.appandroid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ixravel.appandroid.sampleoffice";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sampleoffice";
    public static final int VERSION_CODE = 102;
    public static final String VERSION_NAME = "1.16.2.0-sampleoffice";
}
