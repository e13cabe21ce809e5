package ctu.glass.demos.schemeviewer;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
