package com.alralix.awjk.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
