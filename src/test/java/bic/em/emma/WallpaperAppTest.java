/*
 * Tests the wallpaper as the system drives it, using WallpaperStart to find, bind, attach and show
 * an engine under Robolectric. Each test inspects the last line of the engine's shadow canvas, or
 * the requests that the stub ad controller logs under its tag.
 */
package bic.em.emma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.os.Looper;
import android.service.wallpaper.IWallpaperEngine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAppTest {

	/** Attaches an engine as the start does, and stops its timer so that the test ticks it. */
	private static MoviesService.FerrariEngine attach(boolean preview) throws Exception {
		MoviesService.FerrariEngine engine = WallpaperStart.attach(preview);
		// Cancelling the engine's own timer stops background ticks, so each test runs mTimerTask
		// by hand and the frame it sees is fixed.
		engine.mTimer.cancel();
		return engine;
	}

	private static String frame(String name) {
		// Matches the shadow canvas's description of a whole drawable at the origin; 320 by 470
		// are the sizes WallpaperStart.attach passes to the service.
		return "Bitmap for resource:bic.em.emma:drawable/" + name
				+ " at (0.0,0.0) with height=470.0 and width=320.0";
	}

	private static List<String> adRequests() {
		return ShadowLog.getLogsForTag("AdController").stream().map(log -> log.msg)
				.collect(Collectors.toList());
	}

	@Test
	public void thePickerFindsTheWallpaperWithItsThumbnail() throws Exception {
		WallpaperInfo found = WallpaperStart.find();
		assertEquals(MoviesService.class.getName(), found.getServiceInfo().name);
		assertEquals(Manifest.permission.BIND_WALLPAPER, found.getServiceInfo().permission);
		assertEquals(R.drawable.icon, shadowOf(found.loadThumbnail(
				RuntimeEnvironment.getApplication().getPackageManager())).getCreatedFromResId());
	}

	@Test
	public void attachAsksForBothAdsAndSchedulesTheSlideshow() throws Exception {
		MoviesService.FerrariEngine engine = attach(false);
		assertEquals(List.of("loadNotification YOUR_NOTIFICATION_AD_ID", "loadIcon YOUR_ICON_AD_ID"),
				adRequests());
		// TimerTask.cancel returns true only if the task had been scheduled and not yet cancelled,
		// so this proves attach scheduled it.
		assertTrue(engine.mTimerTask.cancel());
	}

	@Test
	public void eachTickDrawsTheNextFrameOverTheSurfaceAndWrapsToTheFirst() throws Exception {
		MoviesService.FerrariEngine engine = attach(false);
		for (int tick = 1; tick <= 27; tick++) {
			engine.mTimerTask.run();
			// Ticks cycle through 26 frames: ticks 1 to 25 draw ferrari_01 to ferrari_25, tick 26
			// gives 26 % 26 = 0 and draws ferrari_00, and tick 27 draws ferrari_01 again.
			assertEquals(frame(String.format("ferrari_%02d", tick % 26)), WallpaperStart.drawn(engine));
		}
	}

	@Test
	public void becomingVisibleDrawsTheFirstFrameAsAPreviewAndOnTheHomeScreen() throws Exception {
		for (boolean preview : new boolean[] {true, false}) {
			assertEquals(frame("ferrari_00"), WallpaperStart.drawn(attach(preview)));
		}
	}

	@Test
	public void destroyingTheEngineStopsItsTimerAndALateTickPrintsCanvasNull() throws Exception {
		MoviesService.FerrariEngine engine = WallpaperStart.attach(false);
		ReflectionHelpers.<IWallpaperEngine>getField(engine, "mIWallpaperEngine").destroy();
		// Idling runs the destroy message that the engine binder posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// A cancelled java.util.Timer rejects any new schedule with IllegalStateException, which
		// shows destroy stopped it.
		assertThrows(IllegalStateException.class, () -> engine.mTimer.schedule(new TimerTask() {
			@Override
			public void run() {}
		}, 0));
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			engine.mTimerTask.run();
		} finally {
			// Restoring stdout in finally keeps later output visible even if the task throws.
			System.setOut(stdout);
		}
		assertEquals("Canvas null", out.toString().trim());
	}

	@Test
	public void bootCompletedAsksForTheNotificationAd() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast reaches the receiver only once the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("loadNotification YOUR_NOTIFICATION_AD_ID"), adRequests());
	}
}
