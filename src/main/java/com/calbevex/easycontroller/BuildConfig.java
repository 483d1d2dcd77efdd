package com.calbevex.easycontroller;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
