/*
 * Stand-in for android.app.wallpaper.WallpaperDescription, a framework class from Android 16 (SDK 36)
 * that the SDK 35 host lacks: Robolectric 4.18.1's ShadowWallpaperManager names it in its method
 * signatures, so WallpaperManager can't load on SDK 35 without it. Nothing calls into it.
 */
package android.app.wallpaper;

/**
 * Empty here, unlike the framework class, which has members.
 */
public final class WallpaperDescription {
}
