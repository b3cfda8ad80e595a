package ralleren.grenadelauncher;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
