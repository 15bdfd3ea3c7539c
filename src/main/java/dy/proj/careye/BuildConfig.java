package dy.proj.careye;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
