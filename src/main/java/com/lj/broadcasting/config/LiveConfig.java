/*
 * Integer codes 0, 1 and 2 for live platforms, kept in non-final static fields.
 */
package com.lj.broadcasting.config;

public class LiveConfig {

    public static int present_live_platform = 0;
    public static int douying_live_platform = 1;
    public static int kuaishou_live_platform = 2;
}
