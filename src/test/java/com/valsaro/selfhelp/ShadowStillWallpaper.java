package com.valsaro.selfhelp;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part (registered in robolectric.properties): the phone's wallpaper service, with a still picture set (no live wallpaper).
 * Robolectric's own WallpaperManager shadow names a class the SDK 35 framework lacks
 * (android.app.wallpaper.WallpaperDescription), so any call on WallpaperManager fails there.
 */
@Implements(WallpaperManager.class)
public class ShadowStillWallpaper {

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
