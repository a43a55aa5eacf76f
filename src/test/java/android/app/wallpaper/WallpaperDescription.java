package android.app.wallpaper;

/**
 * Host gap: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which the SDK 35
 * runtime lacks; without it WallpaperManager can't load in tests.
 */
public final class WallpaperDescription {
}
