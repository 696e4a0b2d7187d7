// Stand-in for libpisdlib, the native game, which can't be had here (see the class comment).
package stubs;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evsavo.fmhi.PISDLIB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libpisdlib, the native game (engine, game rules and renderer), which can't be had
 * here: a Robolectric shadow of PISDLIB, registered in robolectric.properties. It keeps, plainly,
 * the state the Java side reads back and records what the Java side hands it; the requests the
 * game's own screens make (a purchase, an exit, a purchase refresh) start cleared and are set by
 * a test as the game would set them.
 */
@Implements(PISDLIB.class)
public class ShadowPISDLIB {
	public static final int UI_WIDTH = 320;
	public static final int UI_HEIGHT = 480;
	public static final int FRAME_COLOUR = Color.rgb(30, 120, 50);

	public static int displayWidth, displayHeight, xOffset, yOffset, frames, backPresses, pauses, resumes;
	public static int batteryLevel, androidVersion, startupError, purchasePendingId;
	public static boolean stretch, tablet, exitRequested, refreshRequested;
	public static long secureId, purchasingAvailable;
	public static String language, setupDir;
	public static final List<String> touches = new ArrayList<>();
	public static final List<Integer> purchasedItems = new ArrayList<>();

	/** The game as a new process loads it: not initialised, nothing recorded, nothing requested. */
	public static void reset() {
		displayWidth = displayHeight = -1;
		xOffset = yOffset = frames = backPresses = pauses = resumes = batteryLevel = androidVersion = startupError = 0;
		purchasePendingId = -1;
		stretch = tablet = exitRequested = refreshRequested = false;
		secureId = purchasingAvailable = 0;
		language = setupDir = null;
		touches.clear();
		purchasedItems.clear();
	}

	static {
		reset();
	}

	@Implementation
	protected static void __staticInitializer__() {
		// There is no library to load.
	}

	@Implementation
	protected static void PISDInitialise(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	@Implementation
	protected static int PISDHasStartupErrorOccurred() {
		return startupError;
	}

	@Implementation
	protected static int PISDGetDisplayWidth() {
		return displayWidth;
	}

	@Implementation
	protected static int PISDGetDisplayHeight() {
		return displayHeight;
	}

	/** The game's UI size, or 0 until the game is initialised. */
	@Implementation
	protected static int PISDGetUIWidth() {
		return displayWidth == -1 ? 0 : UI_WIDTH;
	}

	@Implementation
	protected static int PISDGetUIHeight() {
		return displayWidth == -1 ? 0 : UI_HEIGHT;
	}

	/** Centres the game's UI in a view of the given size. */
	@Implementation
	protected static void PISDResetOffsets(int width, int height) {
		xOffset = (width - UI_WIDTH) / 2;
		yOffset = (height - UI_HEIGHT) / 2;
	}

	@Implementation
	protected static int PISDGetXOffset() {
		return xOffset;
	}

	@Implementation
	protected static int PISDGetYOffset() {
		return yOffset;
	}

	@Implementation
	protected static int PISDIsBorderVisible() {
		return xOffset > 0 || yOffset > 0 ? 1 : 0;
	}

	@Implementation
	protected static void PISDSSettretchBitmap() {
		stretch = true;
	}

	@Implementation
	protected static int PISDStretchBitmap() {
		return stretch ? 1 : 0;
	}

	/** The game's frame, painted plainly. */
	@Implementation
	protected static void PISDDrawFrame(Bitmap frame) {
		frame.eraseColor(FRAME_COLOUR);
		frames++;
	}

	@Implementation
	protected static void PISDTouchDown(int x, int y) {
		touches.add("down " + x + "," + y);
	}

	@Implementation
	protected static void PISDTouchMove(int x, int y) {
		touches.add("move " + x + "," + y);
	}

	@Implementation
	protected static void PISDTouchUp(int x, int y) {
		touches.add("up " + x + "," + y);
	}

	@Implementation
	protected static void PISDAndroidBackButtonPressed() {
		backPresses++;
	}

	@Implementation
	protected static void PISDPause() {
		pauses++;
	}

	@Implementation
	protected static void PISDResume() {
		resumes++;
	}

	@Implementation
	protected static void PISDSetupDir(String files_dir) {
		setupDir = files_dir;
	}

	@Implementation
	protected static int PISDIsSoundEnabled() {
		return 1;
	}

	@Implementation
	protected static void PISDSetSecureId(long secure_id) {
		secureId = secure_id;
	}

	@Implementation
	protected static void PISDSetBatteryLevel(int battery_level) {
		batteryLevel = battery_level;
	}

	@Implementation
	protected static int PISDSetAsTablet() {
		tablet = true;
		return 1;
	}

	@Implementation
	protected static void PISDSetAndroidVersion(int android_version) {
		androidVersion = android_version;
	}

	@Implementation
	protected static void PISDSetAndroidLanguage(String system_language) {
		language = system_language;
	}

	@Implementation
	protected static void PISDSetPurchasingAvailable(long available) {
		purchasingAvailable = available;
	}

	@Implementation
	protected static void PISDClearExitRequested() {
		exitRequested = false;
	}

	@Implementation
	protected static int PISDIsExitRequested() {
		return exitRequested ? 1 : 0;
	}

	@Implementation
	protected static void PISDAddPurchasedItem(int item_id) {
		purchasedItems.add(item_id);
	}

	@Implementation
	protected static void PISDClearPurchaseList() {
		purchasedItems.clear();
	}

	@Implementation
	protected static int PISDGetPurchasePendingId() {
		return purchasePendingId;
	}

	@Implementation
	protected static void PISDClearItemPurchasePending() {
		purchasePendingId = -1;
	}

	@Implementation
	protected static int PISDNeedsPurchaseRefresh() {
		return refreshRequested ? 1 : 0;
	}

	@Implementation
	protected static void PISDClearRefreshPurchases() {
		refreshRequested = false;
	}
}
