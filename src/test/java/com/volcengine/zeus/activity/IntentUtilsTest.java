/*
 * Checks how IntentUtils moves an Intent's extras into the static in-memory cache and back. A
 * marked Intent, or one whose named Zeus plugin sets mUseMemoryForActivityIntent, has its extras
 * swapped for a single long key under "zeus_use_memory". Restoring with that key puts the extras
 * back and removes the cache entry, so each saved bundle can be restored once.
 */
package com.volcengine.zeus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.volcengine.zeus.Zeus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilsTest {
    private static Intent withExtra() {
        return new Intent().putExtra("k", "v");
    }

    @Test
    public void markedIntentCarriesOnlyTheKeyAndGetsItsExtrasBack() {
        Intent intent = withExtra();
        IntentUtils.setUseMemory(intent);
        IntentUtils.saveBundle2MemoryIfNeed(intent, "plain");
        // The one remaining extra is the cache key.
        assertEquals(1, intent.getExtras().size());
        assertFalse(intent.hasExtra("k"));

        // Copying the Intent mirrors delivery: the copy carries only the key, yet its extras still
        // come back from the cache.
        Intent delivered = new Intent(intent);
        IntentUtils.restoreBundleFromMemoryIfNeed(delivered);
        assertEquals("v", delivered.getStringExtra("k"));
    }

    @Test
    public void zeroKeyStoresNothingUnlessThePluginAsks() {
        // The cache is static and shared across tests, so the test compares against the size it
        // finds here rather than zero.
        int before = IntentUtils.cache.size();
        Intent intent = withExtra();
        IntentUtils.saveBundle2MemoryIfNeed(intent, "plain");
        assertEquals(1, intent.getExtras().size());
        assertEquals("v", intent.getStringExtra("k"));
        assertEquals(before, IntentUtils.cache.size());

        // Setting this flag on the plugin named "asks" makes saving take effect without
        // setUseMemory.
        Zeus.getPlugin("asks").mUseMemoryForActivityIntent = true;
        IntentUtils.saveBundle2MemoryIfNeed(intent, "asks");
        assertFalse(intent.hasExtra("k"));
        IntentUtils.restoreBundleFromMemoryIfNeed(intent);
        assertEquals("v", intent.getStringExtra("k"));
    }

    @Test
    public void entryIsGoneAfterOneRestore() {
        Intent intent = withExtra();
        IntentUtils.setUseMemory(intent);
        IntentUtils.saveBundle2MemoryIfNeed(intent, "plain");
        // Copied before the restore, so the copy still holds the same key.
        Intent again = new Intent(intent);
        // Reading with a default of 0 gives 0 if the key extra is missing.
        long key = intent.getLongExtra("zeus_use_memory", 0);

        IntentUtils.restoreBundleFromMemoryIfNeed(intent);
        assertTrue(intent.hasExtra("k"));
        assertNull(IntentUtils.cache.get(key));
        // The entry was removed by the first restore, so the same key finds nothing and "k" stays
        // missing.
        IntentUtils.restoreBundleFromMemoryIfNeed(again);
        assertFalse(again.hasExtra("k"));
    }
}
