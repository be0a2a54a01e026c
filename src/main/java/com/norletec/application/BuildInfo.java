/*
 * Compile-time constants for this build: a non-debug release build with its application id,
 * version code and version name.
 */
package com.norletec.application;

public final class BuildInfo {
    public static final boolean IS_DEBUG = false;
    public static final String APPLICATION_ID = "com.norletec.application";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 56;
    public static final String VERSION_NAME = "2.5.1";
}
