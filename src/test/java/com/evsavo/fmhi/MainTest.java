/*
 * Starts main through fmhi with installed data and checks how it connects to the game through
 * ShadowPISDLIB. This covers drawing the frame at an offset or scaled, passing touches, keys,
 * pause, resume and the battery level, and acting on flags the game sets. Other tests restart main
 * with the .nomedia marker missing or with the game uninitialised, and check the warning or the
 * redirect.
 */
package com.evsavo.fmhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import stubs.Phone;
import stubs.ShadowPISDLIB;

/** main, the game screen, started as splashLegal starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private main main;

	@Before
	public void startTheInstalledGame() throws Exception {
		Phone.boot(Phone.FREE_MB);
		// Set before the launch so main reads it; gameFrameIsDrawnAtTheUIOffset expects the game
		// to receive this string as a hexadecimal long.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		User.installedData();
		main = (main) Phone.follow(Phone.launch());
	}

	private String drawnAt(int width, int height) {
		// Lays out the content view at the given size and draws it into a bitmap. It returns the
		// shadow canvas's record of the draw calls, whose end the tests compare.
		View view = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		view.layout(0, 0, width, height);
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return ((ShadowLegacyCanvas) Shadow.extract(canvas)).getDescription();
	}

	@Test
	public void gameFrameIsDrawnAtTheUIOffset() {
		assertTrue(((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof PISDVIEW);
		assertFalse(main.getActionBar().isShowing());
		assertEquals(0x9774d56d682e549cL, ShadowPISDLIB.secureId);
		int frames = ShadowPISDLIB.frames;

		String drawn = drawnAt(480, 800);
		assertTrue(drawn, drawn.endsWith("at (80,160)"));
		// Each draw passes exactly one frame to the game.
		assertEquals(frames + 1, ShadowPISDLIB.frames);
	}

	@Test
	public void viewUnder320StretchesTheFrame() {
		String drawn = drawnAt(240, 400);
		// 0.75 is 240/320, and 0.8333333 is 400/480 as a float.
		assertTrue(drawn, drawn.endsWith("scaled by (0.75,0.8333333)"));
	}

	@Test
	public void viewLaidOutBeforeTheGameHasAUISizeDrawsNothing() {
		// A width of -1 means the game has no UI size yet, so drawing must skip the frame.
		ShadowPISDLIB.displayWidth = -1;
		int frames = ShadowPISDLIB.frames;

		drawnAt(480, 800);
		assertEquals(frames, ShadowPISDLIB.frames);
	}

	@Test
	public void missingNoMediaMarkerShowsTheSDCardWarning() throws Exception {
		// Without the marker, restarting main shows the same card warning, texts 24 and 25, that
		// fmhi shows for an unmounted card.
		new File(User.installFolder(), ".nomedia").delete();
		Phone.start(new Intent(app, main.class));

		assertEquals(User.text(24), User.title());
		assertEquals(User.text(25), User.message());
	}

	@Test
	public void uninitialisedGameGoesBackToSplashSi() throws Exception {
		ShadowPISDLIB.displayWidth = -1;
		// An uninitialised game sends a normal restart of main back to splashSi and finishes main.
		Activity again = Phone.start(new Intent(app, main.class));

		assertTrue(again.isFinishing());
		assertEquals(splashSi.class.getName(), User.started());
	}

	@Test
	public void uninitialisedGameAfterAnInstallWarns() throws Exception {
		// A first run, in a new process, that downloads and installs the data
		Phone.boot(Phone.FREE_MB);
		// Emptying the install folder makes this launch a first run, which downloads, installs and
		// follows through to main.
		for (File file : User.installFolder().listFiles()) {
			file.delete();
		}
		Activity fmhi = Phone.launch();
		User.press(DialogInterface.BUTTON_POSITIVE);
		User.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(Phone.follow(fmhi) instanceof main);

		// After a fresh install, the uninitialised case shows texts 22 and 23 instead of going
		// back to splashSi.
		ShadowPISDLIB.displayWidth = -1;
		Phone.start(new Intent(app, main.class));
		assertEquals(User.text(22), User.title());
		assertEquals(User.text(23), User.message());
	}

	private boolean touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Returns whether main consumed the event.
		return main.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void touchesReachTheGameAndReleaseClicks() {
		// Read by reflection because the test needs the SoundPool itself to ask whether the click
		// was played.
		SoundPool sounds = ReflectionHelpers.getField(main, "spool");

		touch(MotionEvent.ACTION_DOWN, 10, 20);
		touch(MotionEvent.ACTION_MOVE, 15, 25);
		// Down and move play no click; only the release does.
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.click));
		assertTrue(touch(MotionEvent.ACTION_UP, 16, 26));

		// Each touch reaches the game as its action and integer coordinates.
		assertEquals(Arrays.asList("down 10,20", "move 15,25", "up 16,26"), ShadowPISDLIB.touches);
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.click));
	}

	@Test
	public void menuIsSwallowedAndBackGoesToTheGame() {
		// Both halves of the menu key return true, so the system never handles it.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// One down and up pair of the back key counts as one press for the game, and main stays
		// open.
		assertEquals(1, ShadowPISDLIB.backPresses);
		assertFalse(main.isFinishing());
	}

	@Test
	public void pauseAndResumeReachTheGameAndTheBatteryReceiverFollows() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42);
		app.sendBroadcast(battery);
		// Idling the main looper delivers the broadcast to main's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42, ShadowPISDLIB.batteryLevel);

		int pauses = ShadowPISDLIB.pauses;
		int resumes = ShadowPISDLIB.resumes;
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		assertEquals(pauses + 1, ShadowPISDLIB.pauses);
		// Pausing unregisters the battery receiver, and resuming registers it again.
		assertFalse(shadowOf(app).hasReceiverForIntent(battery));

		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertEquals(resumes + 1, ShadowPISDLIB.resumes);
		assertTrue(shadowOf(app).hasReceiverForIntent(battery));
	}

	@Test
	public void exitRequestFinishesMainOnTheNextFrame() {
		ShadowPISDLIB.exitRequested = true;
		assertFalse(main.isFinishing());

		// main checks the exit flag when it draws a frame, finishes, and starts nothing else.
		Phone.frame(main);
		assertTrue(main.isFinishing());
		assertNull(User.started());
	}
}
