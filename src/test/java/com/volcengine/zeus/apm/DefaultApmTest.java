/*
 * Checks how DefaultApm uses the APM libraries. After init, the device id from AppLog is saved in
 * ZeusSpUtils, returned by getDid and set as the SDK monitor's "device_id" header. reportError
 * passes the message and throwable to MonitorCrashUtils.monitorCrash, and does nothing before
 * init. monitorEvent turns every dimension into a string and stores non-numeric values as -1.
 */
package com.volcengine.zeus.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.text.TextUtils;

import com.apm.applog.AppLog;
import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.util.ZeusSpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultApmTest {
    /**
     * AppLog and SDKMonitorUtils instances are looked up under this id, so it must match the app
     * id that DefaultApm registers.
     */
    private static final String AID = "YOUR_APM_APP_ID";
    private final DefaultApm apm = new DefaultApm();

    @Before
    public void setUp() {
        Zeus.init(RuntimeEnvironment.getApplication());
        // monitorCrash is static and outlives each test, so it is cleared here to let
        // reportErrorBeforeInitDoesNothing see the state before init.
        MonitorCrashUtils.monitorCrash = null;
    }

    @Test
    public void initSavesDidAndStartsMonitorsThenErrorsReachCrashMonitor() throws Exception {
        apm.init();
        String did = AppLog.getInstance(AID).getDid();
        assertFalse(TextUtils.isEmpty(did));
        assertEquals(did, ZeusSpUtils.getInst().getDid());
        assertEquals(did, apm.getDid());
        assertEquals(did, SDKMonitorUtils.getInstance(AID).header.getString("device_id"));

        Throwable error = new IllegalStateException();
        apm.reportError("boom", error);
        // The error list is empty after the reset and the fresh init, so this error is at index 0.
        assertEquals("boom", MonitorCrashUtils.monitorCrash.errors.get(0).log);
        assertEquals(error, MonitorCrashUtils.monitorCrash.errors.get(0).throwable);
    }

    @Test
    public void reportErrorBeforeInitDoesNothing() {
        apm.reportError("early", new RuntimeException());
        assertNull(MonitorCrashUtils.monitorCrash);
    }

    @Test
    public void monitorEventStringifiesDimensionsAndFlushesNonNumbersAsMinusOne() throws Exception {
        // Expected results: 7 becomes "7", and JSONObject.NULL becomes "null".
        JSONObject dims = new JSONObject().put("n", 7).put("z", JSONObject.NULL);
        // Expected results: 2.5 is kept, while the string "abc" and the boolean true both become
        // -1.
        JSONObject values = new JSONObject().put("d", 2.5).put("s", "abc").put("b", true);
        apm.monitorEvent("metric", dims, values, null);

        SDKMonitor monitor = SDKMonitorUtils.getInstance(AID);
        // The newest log is the last entry, because the monitor's log list may already hold
        // entries from other tests.
        JSONObject event = monitor.logs.get(monitor.logs.size() - 1);
        assertEquals("metric", event.getString("service"));
        JSONObject d = event.getJSONObject("dimension");
        assertEquals("7", d.get("n"));
        assertEquals("null", d.get("z"));
        JSONObject v = event.getJSONObject("value");
        assertEquals(2.5, v.getDouble("d"), 0);
        assertEquals(-1, v.getDouble("s"), 0);
        assertEquals(-1, v.getDouble("b"), 0);
    }
}
