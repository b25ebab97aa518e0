package kr.co.selreren.app;

/**
 * App-wide settings set at start.
 */
public class AppConfig {
	/**
	 * The default download folder (the public Downloads folder), set by MyApp.
	 */
	public static String defaultDownFolder = "";

	/**
	 * Debug behaviour of the downloads (DownloadHelper); off in a release.
	 */
	public static boolean debug = false;
}
