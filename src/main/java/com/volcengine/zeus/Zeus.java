package com.volcengine.zeus;

import android.app.Application;

import com.volcengine.zeus.plugin.Plugin;

import java.util.HashMap;

/**
 * Entry point of the plugin framework: holds the host Application and one Plugin per package name.
 */
public class Zeus {
    private static volatile Application sApplication;

    private static final HashMap<String, Plugin> sPlugins = new HashMap<>();

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getAppApplication() {
        return sApplication;
    }

    /**
     * The Plugin is made the first time its package name is asked for.
     */
    public static Plugin getPlugin(String pkgName) {
        synchronized (sPlugins) {
            Plugin plugin = sPlugins.get(pkgName);
            if (plugin == null) {
                plugin = new Plugin();
                sPlugins.put(pkgName, plugin);
            }
            return plugin;
        }
    }
}
