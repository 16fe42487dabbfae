package bic.em.emma;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the system's part under Robolectric: delivers BOOT_COMPLETED, finds the wallpaper as the
 * picker does, binds it, attaches an engine as a preview and on the home screen, makes it visible,
 * lets the engine's own timer tick, and prints what was asked for and drawn.
 * Run: mvn -B test -Dtest=WallpaperStart
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void run() throws Exception {
		// Prints the stub's ad requests in line with the frames.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		System.out.println("BOOT_COMPLETED");
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered only when the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		for (boolean preview : new boolean[] {true, false}) {
			System.out.println(preview ? "Attach as a preview" : "Attach on the home screen");
			MoviesService.FerrariEngine engine = attach(preview);
			System.out.println("Visible: " + drawn(engine));
			for (int tick = 1; tick <= 3; tick++) {
				// The waits add up to 7.5 s, 12.5 s and 17.5 s after becoming visible.
				Thread.sleep(tick == 1 ? 7500 : 5000); // half-way between the timer's ticks
				System.out.println("Tick " + tick + ": " + drawn(engine));
			}
			// Stops this engine's timer thread before the next attach or the end of the test.
			engine.mTimer.cancel();
		}
	}

	/** Finds the wallpaper as the picker does: the wallpaper action and its meta-data. */
	static WallpaperInfo find() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
	}

	/** Finds, binds and attaches the wallpaper as the system does, and makes it visible. */
	static MoviesService.FerrariEngine attach(boolean preview) throws Exception {
		WallpaperInfo info = find();
		// The explicit component makes the built service the one that was found.
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(info.getComponent());
		WallpaperService service = Robolectric.buildService(
				Class.forName(info.getServiceName()).asSubclass(WallpaperService.class),
				intent).create().get();
		List<IWallpaperEngine> engines = new ArrayList<>();
		IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(
				IWallpaperConnection.class.getClassLoader(), new Class<?>[] {IWallpaperConnection.class},
				(proxy, method, args) -> {
					if (method.getName().equals("attachEngine")) {
						engines.add((IWallpaperEngine) args[0]);
					}
					// asBinder needs a non-null binder. Every other call returns null, which only
					// suits void or object returns.
					return method.getName().equals("asBinder") ? new Binder() : null;
				});
		// WallpaperAppTest.frame expects width=320 and height=470, matching this size.
		IWallpaperService.Stub.asInterface(service.onBind(intent)).attach(connection, new Binder(),
				WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 320, 470, new Rect(),
				Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, info);
		// The engine is attached through a main-looper message, so engines stays empty until this
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
		engines.get(0).setVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		// The app's engine sits in the mEngine field of the system-facing wrapper.
		return ReflectionHelpers.getField(engines.get(0), "mEngine");
	}

	/** The last thing drawn on the engine's canvas. */
	static String drawn(MoviesService.FerrariEngine engine) {
		// The shadow canvas keeps one line per draw, so the last line is the latest.
		String[] lines = shadowOf(ReflectionHelpers.<Canvas>getField(engine, "canvas")).getDescription()
				.split("\n");
		return lines[lines.length - 1];
	}
}
