package android.twohou.com;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
