/*
 * These tests check the JSON reports of PerformanceUtils (getNetInfo, getMemoryInfo and
 * getCpuInfo) against Robolectric's shadows of ConnectivityManager, TelephonyManager, permissions
 * and the clock. Methods run in name order so the a_ test is the first to call getNetInfo. Calls
 * that must not share a clock millisecond go through net(), which moves the shadow clock forward.
 * The CPU tests busy-spin real time between calls and read the core count from /proc/stat.
 */
package com.selranor.base.apm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

// The traffic baseline is static: a_ must make this JVM's first getNetInfo call.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PerformanceUtilsTest
{
    /**
     * elapsedRealtime at the previous net() call. It is static because JUnit makes a new instance
     * for each test.
     */
    private static long lastCall;
    private final Application app = RuntimeEnvironment.getApplication();
    private final PerformanceUtils utils = new PerformanceUtils();

    // Two calls in one clock millisecond divide by zero, so each call moves the clock past the last.
    private JSONObject net() throws Exception
    {
        // The advance is max(1000, lastCall + 1000 - now). For example, with lastCall 5000 and now
        // 5200 it is max(1000, 800) = 1000, so the clock reaches 6200. It is always at least one
        // second.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1000, lastCall + 1000 - SystemClock.elapsedRealtime())));
        lastCall = SystemClock.elapsedRealtime();
        return new JSONObject(utils.getNetInfo(app));
    }

    private void network(int type, int subtype, boolean connected)
    {
        // The network is reported as available, with the given type and subtype, and connected
        // only when connected is true.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, connected));
    }

    @Test
    public void a_netInfoFirstCallOnlySetsTrafficBaseline() throws Exception
    {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        JSONObject first = net();
        // An LTE subtype is reported as 4G; the first call only records the traffic baseline, so
        // it has no rx or tx.
        assertEquals("4G", first.getString("nettype"));
        assertFalse(first.has("rx") || first.has("tx"));
        // Robolectric's per-uid counters stay at -1: speeds now, and no traffic.
        JSONObject second = net();
        assertEquals(0, second.getDouble("rx"), 0);
        assertEquals(0, second.getDouble("tx"), 0);
    }

    @Test
    public void netInfoTypeWifiAndCellFields() throws Exception
    {
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, false);
        // A network that is not connected gives only nettype NONE, even with the NR subtype.
        assertEquals("{\"nettype\":\"NONE\"}", utils.getNetInfo(app));

        // A registered LTE cell with an RSRP of -95, which the report shows once location
        // permission is granted.
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellSignalStrength(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setTimingAdvance(3).build()).build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setAllCellInfo(Collections.singletonList(lte));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true);
        JSONObject mobile = net();
        assertEquals("3G", mobile.getString("nettype"));
        // HSPA is reported as 3G. Without ACCESS_FINE_LOCATION no cell fields appear, and a mobile
        // network has no wifirssi.
        assertFalse(mobile.has("rsrp") || mobile.has("level") || mobile.has("wifirssi"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(-95, net().getInt("rsrp"));

        // The Wi-Fi type is reported as WIFI, and the report gains the six Wi-Fi keys checked
        // below.
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        JSONObject wifi = net();
        assertEquals("WIFI", wifi.getString("nettype"));
        for (String key : new String[]{"frequency", "wifirssi", "macaddr", "rxspeed", "txspeed", "standard"})
            assertTrue(key, wifi.has(key));
    }

    @Test
    public void memoryInfoFromThisProcess() throws Exception
    {
        // The figures come from this JVM's own process: rss above 1, vss at least rss, the total
        // at least rss, and more than one thread.
        JSONObject mem = new JSONObject(utils.getMemoryInfo(app));
        assertTrue(mem.getDouble("rss") > 1);
        assertTrue(mem.getDouble("vss") >= mem.getDouble("rss"));
        assertTrue(mem.getLong("total") >= mem.getDouble("rss"));
        assertTrue(mem.getInt("threads") > 1);
        assertTrue(mem.getDouble("vssjavaallocate") > 0);
        assertTrue(mem.has("pssjava") && mem.has("pssgraphic") && mem.has("app"));
    }

    @Test
    public void cpuInfoGivesAppShareSinceLastCall() throws Exception
    {
        utils.getCpuInfo(app);
        // The first call sets the starting point; the 300 ms busy-spin gives the process CPU time
        // to measure.
        long end = System.nanoTime() + 300_000_000L;
        while (System.nanoTime() < end) ;
        JSONObject cpu = new JSONObject(utils.getCpuInfo(app));
        // Only app and total are reported, and total is 0 here.
        assertEquals(2, cpu.length());
        double share = cpu.getDouble("app");
        assertTrue(String.valueOf(share), share > 0 && share <= 100);
        assertEquals(0, cpu.getLong("total"));
    }

    @Test
    public void cpuInfoBelowOCoversOnlyTheSpanSinceTheLastCall() throws Exception
    {
        // Below Android O (N_MR1) a different CPU path runs; the finally block sets SDK_INT to
        // VANILLA_ICE_CREAM again for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try
        {
            utils.getCpuInfo(app);
            // A second of sleep, then a call, so that the idle second falls before the span that
            // the third call measures.
            Thread.sleep(1000);
            utils.getCpuInfo(app);
            long end = System.nanoTime() + 300_000_000L;
            while (System.nanoTime() < end) ;
            // one core kept busy since the last call: about 100 / cores percent, not a share of the idle second before
            long cores = Files.readAllLines(Paths.get("/proc/stat")).stream().filter(line -> line.matches("cpu\\d+ .*")).count();
            long share = new JSONObject(utils.getCpuInfo(app)).getLong("app");
            // One busy core gives about 100 / cores percent. With 8 cores that is about 12, and 12
            // × 8 = 96 > 60; a share diluted by the idle second would fall below the bound.
            assertTrue(share + "% of " + cores, share * cores > 60);
        } finally
        {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }
}
