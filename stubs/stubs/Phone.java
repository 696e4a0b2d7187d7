// Stand-in for the phone itself: the start (see the class comment).
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evsavo.fmhi.Language;
import com.evsavo.fmhi.billing.BillingController;
import com.evsavo.fmhi.installState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The start, standing in for the phone itself: under Robolectric it launches the launcher
 * activity that AndroidManifest.xml names, on a phone with free storage, Google Play's billing
 * (the Market stand-in) and the download server stand-in; it follows each activity the app
 * starts, as Android would, lets the splash delays pass, draws the screen's frames and prints
 * what each screen shows. It presses nothing. Run it with -Dtest=Phone; the tests boot and follow
 * the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
	/** The free space the phone reports for the app's files folder, in MB. */
	public static final int FREE_MB = 1024;
	private static final int BLOCKS_PER_MB = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

	private static int shownDialogs;
	private static int shownToasts;

	@Test
	public void start() throws Exception {
		boot(FREE_MB);
		follow(launch());
	}

	/** A new process of the app on a phone with freeMb free, the market and the download server. */
	public static void boot(int freeMb) throws Exception {
		newProcess();
		Application app = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(app.getFilesDir(), freeMb * BLOCKS_PER_MB, freeMb * BLOCKS_PER_MB, freeMb * BLOCKS_PER_MB);
		DownloadServer.start();
		Market.install(app);
		shownDialogs = ShadowDialog.getShownDialogs().size();
		shownToasts = shadowOf(app).getShownToasts().size();
	}

	/** The app's static state as a new process has it, and the game library loaded anew. */
	private static void newProcess() throws IllegalAccessException {
		for (Class<?> c : new Class<?>[] { installState.class, Language.class, BillingController.class }) {
			for (Field field : c.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				if (!Modifier.isFinal(field.getModifiers())) {
					field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
				} else if (field.get(null) instanceof Collection) {
					((Collection<?>) field.get(null)).clear();
				}
			}
		}
		ShadowPISDLIB.reset();
	}

	/** Starts the launcher activity, as the home screen does. */
	public static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity that the intent names, as Android does. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		System.out.println("screen: " + screen.getSimpleName() + describe(activity.findViewById(android.R.id.content)));
		shown();
		return activity;
	}

	/**
	 * Lets the phone run until it settles: background work ends, delays pass, each activity the
	 * app starts is started and the screen on top draws its frames. Prints each new dialog and
	 * toast, and returns the screen on top.
	 */
	public static Activity follow(Activity screen) throws Exception {
		return run(screen, true);
	}

	/** As follow, but leaves the activities the app starts unstarted, for a test to look at. */
	public static void settle(Activity screen) throws Exception {
		run(screen, false);
	}

	private static Activity run(Activity screen, boolean startNext) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 20 && System.currentTimeMillis() < end; quiet++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame(screen);
			Intent next = startNext ? shadowOf(app).getNextStartedActivity() : null;
			if (next != null && next.getComponent() == null) {
				System.out.println("screen: another app's, " + next.getAction() + " " + next.getExtras());
				quiet = 0;
			} else if (next != null) {
				screen = start(next);
				quiet = 0;
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (shown() || dialog instanceof ProgressDialog && dialog.isShowing()) {
				quiet = 0;
			}
		}
		return screen;
	}

	/** Prints the dialogs and toasts shown since the last call; tells if there were any. */
	private static boolean shown() {
		boolean any = false;
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; shownDialogs < dialogs.size(); shownDialogs++, any = true) {
			System.out.println("dialog:" + describe(dialogs.get(shownDialogs).getWindow().getDecorView()));
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; shownToasts < toasts.size(); shownToasts++, any = true) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(shownToasts)), "text"));
		}
		return any;
	}

	/** Draws one frame of the screen's content, as the display does. */
	public static void frame(Activity screen) {
		View content = screen.findViewById(android.R.id.content);
		if (content != null && content.getWidth() > 0 && content.getHeight() > 0) {
			content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** The texts a view shows, or the class of the view that fills it. */
	private static String describe(View view) {
		List<String> texts = new ArrayList<>();
		texts(view, texts);
		if (texts.isEmpty() && view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			return " (" + ((ViewGroup) view).getChildAt(0).getClass().getSimpleName() + ")";
		}
		return texts.isEmpty() ? "" : " [" + String.join(" | ", texts) + "]";
	}

	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
