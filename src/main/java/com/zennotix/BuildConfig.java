/*
 * Build constants, as the Android build would generate them for a debug build.
 */
package com.zennotix;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
