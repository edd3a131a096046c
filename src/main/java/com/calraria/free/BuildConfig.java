package com.calraria.free;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
