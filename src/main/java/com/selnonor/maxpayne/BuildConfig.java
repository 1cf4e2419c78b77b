package com.selnonor.maxpayne;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
