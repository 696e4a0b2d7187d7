package com.evsavo.fmhi;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/**
 * What a user of the phone sees and does in the tests: the dialog on top, its buttons, and the
 * data that an earlier run installed.
 */
final class User {
	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static String button(int which) {
		return dialog().getButton(which).getText().toString();
	}

	static void press(int which) {
		dialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(int text_number) {
		return Language.get_instance().get_translation(text_number);
	}

	/** The class name of the next activity the app started, or null. */
	static String started() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	static File installFolder() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "fmh_data");
	}

	/** The files an earlier run's install left: its markers and the skin marker for this screen. */
	static void installedData() throws IOException {
		installFolder().mkdirs();
		for (String marker : new String[] { ".nomedia", "update2.txt", "sd_installed.txt" }) {
			new File(installFolder(), marker).createNewFile();
		}
	}
}
