package com.example.guoweionoff;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
