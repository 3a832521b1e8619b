/*
 * Stand-in for the system wallpaper service's side of WallpaperManager.getDrawable(): Robolectric's
 * ShadowWallpaperManager keeps the wallpaper set with setBitmap but its getDrawable() answers null.
 * This shadow (registered by a test with @Config(shadows = ...)) hands back the home-screen
 * wallpaper that was set, as the system does; null when none was set.
 */
package com.android.server.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

@Implements(WallpaperManager.class)
public class WallpaperDrawableShadow extends ShadowWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        Bitmap bmp = getBitmap(WallpaperManager.FLAG_SYSTEM);
        // No wallpaper gives null; Android then returns its default wallpaper.
        return bmp == null ? null : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bmp);
    }
}
