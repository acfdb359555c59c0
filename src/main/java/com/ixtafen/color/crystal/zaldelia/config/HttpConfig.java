/*
 * Builds download URLs for three remote config files (version, resources and error resources) and
 * for SVG files and preview images. Each public getter calls home() and appends a fixed path that
 * ends in ?alt=media. Config.APP_DEBUG chooses between the v3 and test config file names, and that
 * choice is fixed when the class initializes.
 */
package com.ixtafen.color.crystal.zaldelia.config;

public class HttpConfig {
	private static final String TEST_FILE = "";
	@Deprecated
	private static final String GAME_VERSION_FILE_NAME_V2 = "inpoly_res_version_v2.config";
	private static final String GAME_VERSION_FILE_NAME_V3 = "inpoly_res_version_v3.config";
	private static final String GAME_VERSION_FILE_NAME_TEST = "inpoly_res_version_test.config";
	/**
	 * Worked case: with APP_DEBUG false, the version URL ends in
	 * config%2Finpoly_res_version_v3.config?alt=media. With it true, the _test file is used
	 * instead. The resource and error configs below make the same choice.
	 */
	public static final String GAME_VERSION_FILE_NAME = !Config.APP_DEBUG
			? GAME_VERSION_FILE_NAME_V3 : GAME_VERSION_FILE_NAME_TEST;

	@Deprecated
	private static final String GAME_CONFIG_FILE_NAME_V2 = "inpoly_res_online_v2.config";
	private static final String GAME_CONFIG_FILE_NAME_V3 = "inpoly_res_online_v3.config";
	private static final String GAME_CONFIG_FILE_NAME_TEST = "inpoly_res_online_test.config";
	public static final String GAME_CONFIG_FILE_NAME = !Config.APP_DEBUG
			? GAME_CONFIG_FILE_NAME_V3 : GAME_CONFIG_FILE_NAME_TEST;

	@Deprecated
	private static final String GAME_ERR_CONFIG_FILE_NAME_V2 = "inpoly_res_err_online_v2.config";
	private static final String GAME_ERR_CONFIG_FILE_NAME_V3 = "inpoly_res_err_online_v3.config";
	private static final String GAME_ERR_CONFIG_FILE_NAME_TEST = "inpoly_res_err_online_test.config";
	public static final String GAME_ERR_CONFIG_FILE_NAME = !Config.APP_DEBUG
			? GAME_ERR_CONFIG_FILE_NAME_V3 : GAME_ERR_CONFIG_FILE_NAME_TEST;
	private static final String HOME_NAME = "YOUR_FIREBASE_PROJECT_ID";
	/**
	 * Firebase Storage download base. The object path follows /o/ with each '/' encoded as %2F,
	 * and ?alt=media returns the file bytes rather than its metadata. The system property
	 * "lowpoly.content.url", read at each call, replaces this base, e.g. with a local stand-in server
	 * in runs and tests.
	 */
	private static final String URL_HOME = "https://firebasestorage.googleapis.com/v0/b/" + HOME_NAME
			+ ".appspot.com/o/";
	/**
	 * The folder prefixes already carry the encoded slash, so a getter only appends the id. For
	 * example, getSvgFileUrl("a1") gives the base plus svg%2Fa1?alt=media.
	 */
	private static final String URL_PRE_IMAGE = "images%2F";
	private static final String URL_VERSION_CONFIG = "config%2F" + GAME_VERSION_FILE_NAME
			+ "?alt=media";
	private static final String URL_RES_CONFIG = "config%2F" + GAME_CONFIG_FILE_NAME
			+ "?alt=media";
	private static final String URL_ERR_RES_CONFIG = "config%2F" + GAME_ERR_CONFIG_FILE_NAME
			+ "?alt=media";
	private static final String URL_SVG_FILE = "svg%2F";

	private static String home() {
		return System.getProperty("lowpoly.content.url", URL_HOME);
	}

	public static String getErrResConfigUrl() {
		return home() + URL_ERR_RES_CONFIG;
	}

	public static String getResConfigUrl() {
		return home() + URL_RES_CONFIG;
	}

	/**
	 * The id is appended without encoding, so a '/' or '?' inside it changes the object path or
	 * the query.
	 */
	public static String getSvgFileUrl(String id) {
		return home() + URL_SVG_FILE + id + "?alt=media";
	}

	public static String getSvgPreImageUrl(String id) {
		return home() + URL_PRE_IMAGE + id + "?alt=media";
	}

	public static String getVersionConfigUrl() {
		return home() + URL_VERSION_CONFIG;
	}

}
