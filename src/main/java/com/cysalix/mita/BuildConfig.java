package com.cysalix.mita;

/**
 * Build constants (what the Android Gradle plugin would generate); kept by hand for the Maven
 * build, in step with AndroidManifest.xml.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cysalix.mita";
    public static final int VERSION_CODE = 100;
    public static final String VERSION_NAME = "1.0.0";
    /**
     * VERSION_NAME without its dots, as the update check compares it.
     */
    public static final int buildBuildVersion = 100;
}
