/*
 * Shared constants for the plugin framework: name prefixes, directory and asset names, config
 * request settings, a size cap and timing thresholds; the four directory fields are not final and
 * can be reassigned.
 */
package com.volcengine.zeus;

public class ZeusConstants {
    /**
     * Evaluates to "ZEUS_PLUGIN_".
     */
    public static final String METE_DATA_PREFIX = "zeus".toUpperCase() + "_PLUGIN_";
    public static String PLUGIN_DIR = "_p";
    public static String DOWNLOAD_DIR = "_d";
    public static String INTERNAL_PLUGIN_DIR = "_i";
    public static String INTERNAL_PLUGIN_ASSETS_PATH = "zeus_p";

    public final static String CONTENT_TYPE = "application/json; charset=utf-8";
    public final static String PLUGIN_CONFIG_SERVER_URL = "https://config-api.example/zeus/client/v2/query";
    public final static String sdkId = "YOUR_SDK_ID";

    /**
     * 33554432 bytes is 32 MiB.
     */
    public static final int MAX_SIZE = 33554432;

    /**
     * 1800; unlike the values below, it carries no 1000L millisecond factor.
     */
    public static final long AUTO_DOWNLOAD_INTERVAL = 30 * 60;
    /**
     * Three days in milliseconds: 259200000.
     */
    public static final long DOWNLOAD_TEMP_FILE_PAST_TIME = 3 * 24 * 60 * 60 * 1000L;
    public static final long PRE_DOWNLOAD_PLUGIN_PAST_TIME = 24 * 60 * 60 * 1000L;

    /**
     * Five minutes in milliseconds: 300000.
     */
    public static final long FETCH_PLUGIN_CONFIG_MIN_INTERVAL = 5 * 60 * 1000L;

    public static final long REQUEST_HAS_NEW_PLUGIN_INTERVAL = 5 * 1000L;

    public static final String TARGET_ACTIVITY = "targetPlugin";

    /**
     * Starts and ends with a dot, so text can be joined onto both sides.
     */
    public final static String PROVIDER_MANAGER_AUTHORITY = ".zeus.provider.proxy.";

    public final static String SERVER_MANAGER_AUTHORITY = ".zeus.servermanager.";


}
