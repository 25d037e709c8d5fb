package com.volcengine.zeus.plugin;

/**
 * One plugin known to the framework, got through Zeus.getPlugin.
 */
public class Plugin {
    // When set, activity intents of this plugin carry their extras in memory (see IntentUtils).
    public boolean mUseMemoryForActivityIntent;
}
