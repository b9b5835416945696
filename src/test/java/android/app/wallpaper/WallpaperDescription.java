/*
 * Test-only placeholder: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in
 * its method signatures, and the SDK 35 runtime lacks it, so WallpaperManager fails to load
 * (NoClassDefFoundError) unless a class of this name is on the test class path. Nothing uses it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
