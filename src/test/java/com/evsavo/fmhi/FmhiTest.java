/*
 * Launches fmhi under Robolectric in several device setups and checks which dialog it shows, what
 * it passes to the game through ShadowPISDLIB, and where it hands on. Dialog titles, buttons and
 * messages are read through User. Download tests press through the dialogs and call Phone.settle
 * until the download ends, then check the file on disk and the activity started. Each test boots
 * with Phone.FREE_MB free and no installed data unless it installs some.
 */
package com.evsavo.fmhi;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.Phone;
import stubs.ShadowPISDLIB;

/** fmhi, the launcher: the first screen, and the data download. */
@RunWith(RobolectricTestRunner.class)
public class FmhiTest {
	@Before
	public void boot() throws Exception {
		// No installed data, so each launch here is a first run.
		Phone.boot(Phone.FREE_MB);
	}

	@Test
	public void firstRunAsksToConfirmTheDataDownload() throws Exception {
		Phone.follow(Phone.launch());

		assertEquals("Confirm Data Download", User.title());
		assertEquals("Confirm", User.button(BUTTON_POSITIVE));
		assertEquals("Cancel", User.button(BUTTON_NEGATIVE));
		// Default qualifiers describe a phone, so the tablet flag stays false.
		assertFalse(ShadowPISDLIB.tablet);
	}

	@Test
	@Config(qualifiers = "fr")
	public void frenchDeviceShowsFrenchText() throws Exception {
		Phone.follow(Phone.launch());

		assertEquals("Confirmer le téléchargement des données", User.title());
		// The game receives the locale's name in its own language.
		assertEquals("français", ShadowPISDLIB.language);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void tabletScreenIsToldToTheGame() throws Exception {
		// No follow is needed: the tablet flag is already set during the launch.
		Phone.launch();

		assertTrue(ShadowPISDLIB.tablet);
	}

	@Test
	public void installedDataGoesStraightToSplashSi() throws Exception {
		User.installedData();
		Activity fmhi = Phone.launch();

		// With data installed, fmhi finishes at once and hands on to splashSi without a dialog.
		assertTrue(fmhi.isFinishing());
		assertEquals(splashSi.class.getName(), User.started());
	}

	@Test
	public void runningGameGoesStraightToMain() throws Exception {
		User.installedData();
		// Following the first launch runs the game, so the second launch takes the running-game
		// path to main.
		Phone.follow(Phone.launch());

		Phone.launch();
		assertEquals(main.class.getName(), User.started());
	}

	@Test
	public void runningGameWithItsCardAsleepWarns() throws Exception {
		// The game runs from an external card (a new install state looks there) that is not mounted.
		ShadowPISDLIB.displayWidth = 480;
		// A display width other than -1 marks the game as initialised, as MainTest uses -1 for
		// uninitialised. The launch therefore takes the running-game path and finds the card
		// unmounted.
		Phone.launch();

		assertEquals(User.text(24), User.title());
		assertEquals(User.text(25), User.message());
		assertNull(User.started());
	}

	@Test
	public void runningGameWaitsForItsCardToWake() throws Exception {
		// The executor mounts the card from another thread one second later, so the launch must
		// wait for it instead of showing the warning.
		ShadowPISDLIB.displayWidth = 480;
		// The card is mounted a second after the launch
		CompletableFuture.delayedExecutor(1, TimeUnit.SECONDS).execute(() -> ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED));
		Phone.launch();

		assertEquals(main.class.getName(), User.started());
	}

	@Test
	@Config(qualifiers = "w240dp-h400dp-mdpi")
	public void screenUnder320ShowsTheResolutionError() throws Exception {
		// A 240dp-wide screen is below 320, so fmhi shows the resolution error and starts nothing.
		Phone.launch();

		assertEquals(User.text(11), User.title());
		assertEquals(User.text(26), User.message());
		assertNull(User.started());
	}

	@Test
	public void mobileNetworkWarnsThenDownloadsToTheInstallFolder() throws Exception {
		Activity fmhi = Phone.launch();
		// The first positive press confirms the download. The next dialog, text 18, warns about
		// the mobile network, and pressing positive again starts the download with the progress
		// message text 8.
		User.press(BUTTON_POSITIVE);

		assertEquals(User.text(18), User.title());
		User.press(BUTTON_POSITIVE);
		assertEquals(User.text(8), shadowOf(User.dialog()).getMessage());
		Phone.settle(fmhi);

		assertTrue(new File(User.installFolder(), "sd.zip").isFile());
		// The flag tells splashSi that the downloaded zip still has to be unpacked.
		assertTrue(installState.getInstance().get_unpack_download_required());
		assertEquals(splashSi.class.getName(), User.started());
		assertTrue(fmhi.isFinishing());
	}

	@Test
	public void noNetworkShowsTheNetworkAlert() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so confirming shows the network alert. The
		// install folder has already been created by then.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Phone.launch();
		User.press(BUTTON_POSITIVE);

		assertEquals(User.text(4), User.title());
		assertEquals(User.text(5), User.message());
		assertTrue(User.installFolder().isDirectory());
	}

	@Test
	public void missingFileShowsTheDownloadErrorAndRetryDownloadsAgain() throws Exception {
		fmhi fmhi = (fmhi) Phone.launch();
		String file_url = fmhi.file_url;
		// Keeps everything up to and including the last slash and swaps in a file name that does
		// not exist.
		fmhi.file_url = file_url.substring(0, file_url.lastIndexOf('/') + 1) + "missing.zip";
		User.press(BUTTON_POSITIVE);
		User.press(BUTTON_POSITIVE);
		Phone.settle(fmhi);

		assertEquals(User.text(6), User.title());
		assertNull(User.started());

		// Restoring the URL and pressing positive on the error dialog downloads again, and this
		// time the game goes on to splashSi.
		fmhi.file_url = file_url;
		User.press(BUTTON_POSITIVE);
		Phone.settle(fmhi);
		assertEquals(splashSi.class.getName(), User.started());
	}

	@Test
	public void cancelEndsTheApp() throws Exception {
		Activity fmhi = Phone.launch();
		User.press(BUTTON_NEGATIVE);

		assertTrue(fmhi.isFinishing());
	}

	@Test
	public void tooLittleSpaceSaysHowMuchIsFreeAndForceInstallDownloadsToTheCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Booting with 37 MB free puts that figure into the message. Pressing positive then
		// downloads to fmh_data on external storage, which is mounted above.
		Phone.boot(37);
		Activity fmhi = Phone.launch();

		assertEquals(User.text(16), User.button(BUTTON_NEUTRAL));
		assertTrue(User.message(), User.message().endsWith("(37MB free)"));
		User.press(BUTTON_POSITIVE);
		Phone.settle(fmhi);

		assertTrue(new File(Environment.getExternalStorageDirectory(), "fmh_data/sd.zip").isFile());
		assertEquals(splashSi.class.getName(), User.started());
	}
}
