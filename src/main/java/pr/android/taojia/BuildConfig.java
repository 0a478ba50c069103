package pr.android.taojia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
