package com.gq.jsph.mobile.manager;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
