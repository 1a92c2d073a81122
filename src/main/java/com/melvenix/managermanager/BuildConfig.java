package com.melvenix.managermanager;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
