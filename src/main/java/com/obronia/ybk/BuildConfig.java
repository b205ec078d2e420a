package com.obronia.ybk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
