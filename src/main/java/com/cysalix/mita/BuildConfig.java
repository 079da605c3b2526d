package com.cysalix.mita;

/**
 * Build constants (what the Android Gradle plugin would generate); kept by hand for the Maven
 * build, in step with AndroidManifest.xml.
 */
public final class BuildConfig {
    /**
     * The version name (1.0.0) without its dots, as the update check compares it.
     */
    public static final int buildBuildVersion = 100;
}
