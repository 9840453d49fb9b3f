package com.dorvirel.genikidsmobile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
