package com.volcengine.zeus.apm;

import static org.junit.Assert.assertEquals;

import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.util.ZeusSpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A class of its own: AppLog keeps its instance for the JVM, so no init may run here first.
@RunWith(RobolectricTestRunner.class)
public class DefaultApmDidTest {
    @Test
    public void getDidFallsBackToSavedIdWithoutAppLog() {
        Zeus.init(RuntimeEnvironment.getApplication());
        ZeusSpUtils.getInst().saveDid("saved-did");
        assertEquals("saved-did", new DefaultApm().getDid());
    }
}
