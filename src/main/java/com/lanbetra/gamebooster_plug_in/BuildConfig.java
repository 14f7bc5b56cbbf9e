package com.lanbetra.gamebooster_plug_in;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
