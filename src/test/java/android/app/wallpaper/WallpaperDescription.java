// Empty class that gets past a Robolectric 4.18.1 bug on SDK 35: ShadowWallpaperManager refers to
// this class, which android-all 35 does not hold.
package android.app.wallpaper;

/**
 * Must stay in package android.app.wallpaper so that the shadow's reference resolves.
 */
public class WallpaperDescription {
}
