package com.dalnorel.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
