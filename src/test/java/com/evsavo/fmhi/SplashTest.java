/*
 * Checks splashSi's install of the downloaded zip and splashLegal's timed hand-on to main.
 * download runs fmhi's first run as a user would answer it. splashSi is then started directly and
 * settled before checking the installed files, the size and setup folder given to the game, or the
 * failure dialogs. The last test drives splashLegal alone by advancing the main looper's clock.
 */
package com.evsavo.fmhi;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.Phone;
import stubs.ShadowPISDLIB;

/** splashSi's install of the downloaded data and splashLegal. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void boot() throws Exception {
		Phone.boot(Phone.FREE_MB);
	}

	/** Runs fmhi's download as a user answers it; fmhi hands on to splashSi. */
	private static void download() throws Exception {
		// Two positive presses confirm the download and then the mobile network warning.
		Activity fmhi = Phone.launch();
		User.press(BUTTON_POSITIVE);
		User.press(BUTTON_POSITIVE);
		Phone.settle(fmhi);
		assertEquals(splashSi.class.getName(), User.started());
	}

	private static Activity startSplashSi() throws Exception {
		return Phone.start(new Intent(RuntimeEnvironment.getApplication(), splashSi.class));
	}

	@Test
	public void downloadedDataIsInstalledAndTheGameInitialised() throws Exception {
		download();
		Activity splash = startSplashSi();

		// Text 9 is shown before settling, while the install is still running.
		assertEquals(User.text(9), User.title());
		Phone.settle(splash);

		for (String file : new String[] { "skin/hvga.txt", "gamedata.txt", ".nomedia", "update2.txt", "sd_installed.txt" }) {
			assertTrue(file, new File(User.installFolder(), file).isFile());
		}
		// After installing, the game is given a 320 by 470 display and the app's files folder as
		// its setup folder.
		assertEquals(320, ShadowPISDLIB.displayWidth);
		assertEquals(470, ShadowPISDLIB.displayHeight);
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getPath(), ShadowPISDLIB.setupDir);
		assertEquals(splashLegal.class.getName(), User.started());
		// The second call returns null, so splashSi started splashLegal and nothing after it.
		assertNull(User.started());
	}

	@Test
	public void brokenDownloadShowsTheInstallFailure() throws Exception {
		download();
		// A zip cut short after its first entry's header
		try (FileOutputStream zip = new FileOutputStream(new File(User.installFolder(), "sd.zip"))) {
			// Keeps only the first 60 bytes of the zip, so the install fails, texts 13 and 14
			// appear, and the game's width stays -1.
			zip.write(java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(new File("stubs/downloads/hvga.zip").toPath()), 60));
		}
		Phone.settle(startSplashSi());

		assertEquals(User.text(13), User.title());
		assertEquals(User.text(14), User.message());
		assertEquals(-1, ShadowPISDLIB.displayWidth);
		assertNull(User.started());
	}

	@Test
	public void startupErrorShowsTheStartupWarning() throws Exception {
		// Set before the download so the game's startup reports an error once the install ends.
		ShadowPISDLIB.startupError = 1;
		download();
		Activity splash = startSplashSi();
		Phone.settle(splash);

		assertEquals(User.text(11), User.title());
		assertEquals(User.text(12), User.message());
		assertNull(User.started());
	}

	@Test
	public void forceInstallWithTooLittleSpaceInstallsTheDownload() throws Exception {
		Phone.boot(37);
		Activity fmhi = Phone.launch();
		// With only 37 MB free, a single positive press downloads, as in FmhiTest's low-space
		// test.
		User.press(BUTTON_POSITIVE);
		Phone.settle(fmhi);
		Phone.settle(startSplashSi());

		for (String file : new String[] { "skin/hvga.txt", "gamedata.txt", ".nomedia", "update2.txt", "sd_installed.txt" }) {
			assertTrue(file, new File(User.installFolder(), file).isFile());
		}
		assertEquals(320, ShadowPISDLIB.displayWidth);
		assertEquals(splashLegal.class.getName(), User.started());
	}

	@Test
	public void legalScreenStartsMainAfterOneAndAHalfSeconds() throws Exception {
		Phone.start(new Intent(RuntimeEnvironment.getApplication(), splashLegal.class));

		// At 1400 ms nothing has started yet; 100 ms more reaches 1500 ms, and main starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(User.started());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(main.class.getName(), User.started());
	}
}
