package io.github.drarano.teletape;

public final class BuildConfig {

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
