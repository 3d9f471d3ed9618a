package com.jalsadex.tastingguide;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
