/*
 * Reads and writes the user's options as typed key/value pairs in one per-user preferences node.
 * Each getter supplies the default that applies while the key is absent. Every call looks the node
 * up again instead of caching it, so the class itself holds no state.
 */
import java.util.prefs.Preferences;

/**
 * Static access to the user's options, kept in the preferences node "I3SC_Options" that I3SC.main
 * and Updates use as well.
 */
public class I3SCPrefs {

	private static Preferences prefs() {
		return Preferences.userRoot().node("I3SC_Options");
	}

	/**
	 * The main window size is in pixels and stays 1024 by 768 until a size is stored.
	 */
	public static int getWinSizeX() { return prefs().getInt("WinSizeX", 1024); }
	public static void putWinSizeX(int x) { prefs().putInt("WinSizeX", x); }
	public static int getWinSizeY() { return prefs().getInt("WinSizeY", 768); }
	public static void putWinSizeY(int y) { prefs().putInt("WinSizeY", y); }

	/**
	 * Logging is off by default; when it is on, Database.compare writes the ranked results to a
	 * log file.
	 */
	public static boolean getLogging() { return prefs().getBoolean("Logging", false); }
	public static void putLogging(boolean b) { prefs().putBoolean("Logging", b); }
	public static boolean getWarnMouseDrag() { return prefs().getBoolean("WarnMouseDrag", true); }
	public static void putWarnMouseDrag(boolean b) { prefs().putBoolean("WarnMouseDrag", b); }
	/**
	 * Top50 defaults to true and caps the result list at Database.TOP entries.
	 */
	public static boolean getTop50() { return prefs().getBoolean("Top50", true); }
	public static void putTop50(boolean b) { prefs().putBoolean("Top50", b); }

	// 0 automatically, 1 ask, 2 and 3 never; the key and default are the ones Updates reads
	public static int getUpdateCheck() { return prefs().getInt("UpdateCheckOption", 1); }
	public static void putUpdateCheck(int n) { prefs().putInt("UpdateCheckOption", n); }

	/**
	 * The contour colour is stored as three separate components, pure red (255, 0, 0) by default;
	 * no range check is made here.
	 */
	public static int getContourRed() { return prefs().getInt("ContourRed", 255); }
	public static void putContourRed(int n) { prefs().putInt("ContourRed", n); }
	public static int getContourGreen() { return prefs().getInt("ContourGreen", 0); }
	public static void putContourGreen(int n) { prefs().putInt("ContourGreen", n); }
	public static int getContourBlue() { return prefs().getInt("ContourBlue", 0); }
	public static void putContourBlue(int n) { prefs().putInt("ContourBlue", n); }

	/**
	 * The control colour defaults to (255, 255, 0), yellow.
	 */
	public static int getControlRed() { return prefs().getInt("ControlRed", 255); }
	public static void putControlRed(int n) { prefs().putInt("ControlRed", n); }
	public static int getControlGreen() { return prefs().getInt("ControlGreen", 255); }
	public static void putControlGreen(int n) { prefs().putInt("ControlGreen", n); }
	public static int getControlBlue() { return prefs().getInt("ControlBlue", 0); }
	public static void putControlBlue(int n) { prefs().putInt("ControlBlue", n); }
}
