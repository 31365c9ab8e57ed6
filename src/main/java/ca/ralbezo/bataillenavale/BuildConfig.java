package ca.ralbezo.bataillenavale;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
