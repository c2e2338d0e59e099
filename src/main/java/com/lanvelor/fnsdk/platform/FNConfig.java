package com.lanvelor.fnsdk.platform;

/**
 * The platform's ids as the SDK core reads them; FNAdapterYYB's constructor copies them from
 * FNConfigYYB.
 */
public class FNConfig {
    /**
     * Null until that constructor runs.
     */
    public static String fn_gameId;
    public static String fn_platformId;
    public static String fn_platformTag;
}
