package com.pelvelix.ane.alarm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
