/*
 * Moves an intent's extras into a static in-memory map and back, so that only a long key travels
 * with the intent. A caller can mark an intent with setUseMemory. Otherwise
 * saveBundle2MemoryIfNeed assigns a key itself when the plugin's mUseMemoryForActivityIntent is
 * set. restoreBundleFromMemoryIfNeed then puts the bundle back and removes it from the map, so
 * each key restores at most once.
 */
package com.volcengine.zeus.activity;

import android.content.Intent;
import android.os.Bundle;

import com.volcengine.zeus.Zeus;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class IntentUtils {
    private static final String TAG_USE_MEMORY = "zeus_use_memory";
    // keys count up from the start time, so two intents marked in one millisecond get two keys
    private static final AtomicLong lastKey = new AtomicLong(System.currentTimeMillis());

    public static void setUseMemory(Intent intent) {
        intent.putExtra(TAG_USE_MEMORY, lastKey.incrementAndGet());
    }

    public static void saveBundle2MemoryIfNeed(Intent intent, String pluginPkgName) {
        long key = intent.getLongExtra(TAG_USE_MEMORY, 0);
        if(Zeus.getPlugin(pluginPkgName).mUseMemoryForActivityIntent && key == 0) {
            key = lastKey.incrementAndGet();
        }
        if (key != 0) {
            Bundle bundle = intent.getExtras();
            // Extras are cleared before the key is written back, so afterwards the intent carries
            // only the key.
            intent.replaceExtras((Bundle) null);
            save(key, bundle);
            intent.putExtra(TAG_USE_MEMORY, key);
        }
    }

    // extras kept in memory, keyed by the value stored under TAG_USE_MEMORY
    static HashMap<Long, Bundle> cache = new HashMap<>();

    private static void save(long key, Bundle extras) {
        cache.put(key, extras);
    }

    public static void restoreBundleFromMemoryIfNeed(Intent intent) {
        long key = intent.getLongExtra(TAG_USE_MEMORY, 0);
        if (key != 0) {
            // A second restore with the same key finds nothing and leaves the intent unchanged.
            Bundle bundle = remove(key);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
        }
    }

    private static Bundle remove(long key) {
        return cache.remove(key);
    }
}
