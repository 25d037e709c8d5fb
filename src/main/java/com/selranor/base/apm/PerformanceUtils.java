/*
 * Collects app performance metrics (network traffic and radio signal, memory, and CPU usage) and
 * returns each set as a JSON string, or an empty string when it cannot be built. Network speeds
 * and pre-O CPU percentages come from the difference between the current sample and one kept from
 * the previous call. The byte counters and sample time are static and shared by every instance,
 * while the CPU baseline belongs to each instance, so results depend on how often callers poll.
 * Memory figures are read fresh on each call from MemUtil, with no kept state.
 */
package com.selranor.base.apm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selranor.base.apm.cpu.CPUUtils;
import com.selranor.base.apm.memory.MemUtil;
import com.selranor.base.apm.netinfo.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PerformanceUtils
{
    /**
     * Keys of the memory JSON object; "app" is also used as the CPU key, but the two never share
     * an object.
     */
    public static final String METRIC_MEMORY_APP = "app";
    public static final String METRIC_MEMORY_FIELD_VSS = "vss";
    public static final String METRIC_MEMORY_FIELD_RSS = "rss";
    public static final String METRIC_MEMORY_FIELD_THREADS = "threads";
    public static final String METRIC_MEMORY_FIELD_VSS_JAVA = "vssjavaallocate";
    public static final String METRIC_MEMORY_FIELD_VSS_NATIVE = "vssnativeallocate";
    public static final String METRIC_MEMORY_FIELD_PSS_JAVA = "pssjava";
    public static final String METRIC_MEMORY_FIELD_PSS_NATIVE = "pssnative";
    public static final String METRIC_MEMORY_FIELD_PSS_CODE = "psscode";
    public static final String METRIC_MEMORY_FIELD_PSS_GRAPHIC = "pssgraphic";

    public static final String METRIC_MEMORY_TOTAL_PASS = "total";

    public static final String METRIC_MEMORY_USAGE = "memoryusage";

    /**
     * Keys of the CPU JSON object; "total" is the whole-device busy share and "app" the process
     * share.
     */
    static private final String METRIC_CPU_USAGE = "app";
    static private final String METRIC_TOTAL_CPU_USAGE = "total";

    /**
     * Keys of the network JSON object; the cell branches reuse several of them across radio types.
     */
    static  final private String tx  = "tx";
    static  final private String rx  = "rx";
    static  final private String rsrp  = "rsrp";
    static  final private String rsrq  = "rsrq";
    static  final private String cqi  = "cqi";
    static  final private String rssnr  = "rssnr";
    static  final private String rssi  = "rssi";
    static  final private String level  = "level";
    static  final private String dbm  = "dbm";

    static  final private String ssrsrp  = "ssrsrp";
    static  final private String ssrsrq  = "ssrsrq";
    static  final private String sssinr  = "sssinr";
    static  final private String csisinr  = "csisinr";
    static  final private String timingAdvance  = "timingAdvance";
    static  final private String ip  = "ip";
    static  final private String nettype  = "nettype";
    static  final private String standard  = "standard";
    static  final private String frequency  = "frequency";
    static  final private String wifirssi = "wifirssi";
    static  final private String txspeed = "txspeed";
    static  final private String rxspeed = "rxspeed";
    static  final private String macaddr = "macaddr";

    /**
     * Read once when the class loads; the traffic counters below are queried for this uid.
     */
    final private static int mUid = android.os.Process.myUid();
    /**
     * Static baseline for the speed calculation, shared by every instance; the counters stay zero
     * until the first sample on an available network.
     */
    private static long mRecordRx;
    private static long mRecordTx;
    private static long mRecordTime;

    /**
     * Builds the JSON in order: speeds, network type, Wi-Fi details, then registered-cell signal
     * fields; any exception discards what was built and yields "".
     */
    public String getNetInfo(Context ctx)
    {

        if (ctx == null)
        {
            Log.d("NetInfoUtils","context == null");
            return "";
        }

        try
        {
            JSONObject jsonObject = new JSONObject();
            // With no network only the type is reported and the baseline is left as is, so the
            // next speed spans the offline time too.
            if(!NetworkUtils.isNetworkAvailable(ctx)) {
                jsonObject.put(nettype, NetworkUtils.getNetWorkType(ctx));
                return jsonObject.toString();
            }
            // Old values are saved before the fields are overwritten; the baseline always moves
            // forward, even on the first call.
            long rx0 = mRecordRx;
            long tx0 = mRecordTx;
            long sampleT0 = mRecordTime;
            mRecordRx = TrafficStats.getUidRxBytes(mUid);
            mRecordTx = TrafficStats.getUidTxBytes(mUid);
            mRecordTime = SystemClock.elapsedRealtime();
            // Milliseconds since the previous online sample; a zero period makes the long division
            // below throw ArithmeticException, which the catch turns into "".
            long samplePeriod = mRecordTime - sampleT0;
            // On the first sample the saved counters are zero, so rx and tx are left out instead
            // of reporting the whole lifetime total as one interval.
            if(!(rx0 == 0 || tx0 == 0))
            {
                // Long arithmetic gives whole KiB per second: 2,048,000 bytes over 2000 ms is
                // 2048000*1000/2000/1024 = 1000.
                double rxSpeed = Math.round((mRecordRx - rx0) * 1000 / samplePeriod / 1024);
                double txSpeed = Math.round((mRecordTx - tx0) * 1000 / samplePeriod / 1024);
                jsonObject.put(rx, rxSpeed);
                jsonObject.put(tx, txSpeed);
            }

            jsonObject.put(nettype, NetworkUtils.getNetWorkType(ctx));
            // Wi-Fi fields are added only while Wi-Fi is the active link, on top of the speed and
            // type fields.
            if (NetworkUtils.isWifiActive(ctx))
            {
                Context vContext = ctx.getApplicationContext();
                WifiManager wifiManager = (WifiManager) vContext.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null)
                {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    jsonObject.put(frequency, wifiInfo.getFrequency());
                    jsonObject.put(wifirssi, wifiInfo.getRssi());
                    jsonObject.put(macaddr,wifiInfo.getMacAddress());
                    // Link speeds need API 29 (Q) and the Wi-Fi standard needs API 30 (R); older
                    // devices simply omit those keys.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        jsonObject.put(rxspeed,wifiInfo.getRxLinkSpeedMbps());
                        jsonObject.put(txspeed,wifiInfo.getTxLinkSpeedMbps());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            jsonObject.put(standard,wifiInfo.getWifiStandard());
                        }
                    }
                }
            }

            Context vContext = ctx.getApplicationContext();
            TelephonyManager telephonyManager = (TelephonyManager) vContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Cell signal is read only on API 23+ and only with fine location permission;
            // otherwise the JSON has no radio fields.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                    // Every registered cell writes the same keys, so the last registered cell in
                    // the list wins. A null list adds no radio fields.
                    if (cellInfoList != null) for (CellInfo cellInfo : cellInfoList)
                    {
                        if (!cellInfo.isRegistered()) continue;

                        if (cellInfo instanceof CellInfoLte)
                        {
                            CellSignalStrengthLte signalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();
                            int timingAdvance = signalStrengthLte.getTimingAdvance();
                            // An LTE cell whose timing advance is Integer.MAX_VALUE (the
                            // unavailable value) is skipped without writing anything.
                            if (timingAdvance == Integer.MAX_VALUE) continue;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                jsonObject.put(rsrp, signalStrengthLte.getRsrp());
                                jsonObject.put(rsrq, signalStrengthLte.getRsrq());
                                jsonObject.put(cqi, signalStrengthLte.getCqi());
                                jsonObject.put(rssnr, signalStrengthLte.getRssnr());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                jsonObject.put(rssi, signalStrengthLte.getRssi());
                            }
                            jsonObject.put(level, signalStrengthLte.getLevel());
                            jsonObject.put(dbm, signalStrengthLte.getDbm());
                        }
                        else if (cellInfo instanceof CellInfoGsm)
                        {
                            CellSignalStrengthGsm signalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                            int timingAdvance = Integer.MAX_VALUE;
                            // Below API 26 (O) the timing advance is not read, so every registered
                            // GSM cell writes its fields.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            {
                                timingAdvance = signalStrengthGsm.getTimingAdvance();
                                if (timingAdvance == Integer.MAX_VALUE) continue;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                jsonObject.put(rssi, signalStrengthGsm.getRssi());
                            }
                            jsonObject.put(level, signalStrengthGsm.getLevel());
                            jsonObject.put(dbm, signalStrengthGsm.getDbm());
                        }
                        else if (cellInfo instanceof CellInfoCdma)
                        {
                            CellSignalStrengthCdma signalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                            jsonObject.put(level, signalStrengthCdma.getLevel());
                            jsonObject.put(dbm, signalStrengthCdma.getDbm());
                        }
                        else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && cellInfo instanceof CellInfoNr)
                        {
                            CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr)((CellInfoNr) cellInfo).getCellSignalStrength();
                            // NR CSI values go under the same rsrp and rsrq keys as LTE, so a
                            // later NR cell replaces an earlier LTE cell's values.
                            jsonObject.put(rsrp, cellSignalStrengthNr.getCsiRsrp());
                            jsonObject.put(rsrq, cellSignalStrengthNr.getCsiRsrq());
                            jsonObject.put(ssrsrq, cellSignalStrengthNr.getSsRsrq());
                            jsonObject.put(ssrsrp, cellSignalStrengthNr.getSsRsrp());
                            jsonObject.put(sssinr, cellSignalStrengthNr.getSsSinr());
                            jsonObject.put(csisinr, cellSignalStrengthNr.getCsiSinr());
                            jsonObject.put(level, cellSignalStrengthNr.getLevel());
                            jsonObject.put(dbm, cellSignalStrengthNr.getDbm());
                        }
                    }
                }
            }
            return jsonObject.toString();
        } catch(Exception e)
        {
            // Catches any exception, including a null TelephonyManager or a refused permission,
            // and returns "" rather than partial JSON.
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Reads PSS figures from Debug.MemoryInfo and process status figures from MemUtil, then writes
     * them all into one JSON object.
     */
    public String getMemoryInfo(Context ctx)
    {
        JSONObject jsonObject;
        try
        {
            Debug.MemoryInfo memoryInfo = MemUtil.getMemoryInfo(ctx);
            MemUtil.getPssTotal(memoryInfo);
            int pssJavaHeap = MemUtil.getPssJavaHeap(memoryInfo);
            int pssNativeHeap = MemUtil.getPssNativeHeap(memoryInfo);
            int pssCode = MemUtil.getPssCode(memoryInfo);
            int pssGraphic = MemUtil.getPssGraphic(memoryInfo);
            MemUtil.ProcessStatus appMemStatus = MemUtil.getProcessMemoryUsage();

            jsonObject = new JSONObject();
            // Dividing by 1024.0f gives a float scaled down by 1024, so 2048 becomes 2.0.
            jsonObject.put(METRIC_MEMORY_FIELD_VSS,appMemStatus.vssKbSize/1024.0f);
            jsonObject.put(METRIC_MEMORY_FIELD_RSS,appMemStatus.rssKbSize/1024.0f);
            jsonObject.put(METRIC_MEMORY_FIELD_THREADS,appMemStatus.threadsCount);
            jsonObject.put(METRIC_MEMORY_FIELD_VSS_JAVA,MemUtil.getJavaAllocateMemory() / 1024.0f);
            jsonObject.put(METRIC_MEMORY_FIELD_VSS_NATIVE,MemUtil.getNativeHeapAllocatedSize() / 1024.0f);
            jsonObject.put(METRIC_MEMORY_FIELD_PSS_JAVA, pssJavaHeap/1024.0f);
            jsonObject.put(METRIC_MEMORY_FIELD_PSS_NATIVE, pssNativeHeap/1024.0f);
            jsonObject.put(METRIC_MEMORY_FIELD_PSS_CODE, pssCode/1024.0f);
            jsonObject.put(METRIC_MEMORY_FIELD_PSS_GRAPHIC, pssGraphic/1024.0f);
            // These two use long division and truncate: 3000 becomes 2, not 2.93.
            jsonObject.put(METRIC_MEMORY_TOTAL_PASS, MemUtil.collectPhoneTotalMemory()/1024L);
            jsonObject.put(METRIC_MEMORY_APP, MemUtil.getAppMemory(ctx)/1024L);
        } catch (JSONException e)
        {
            // Only JSONException is caught here; any other exception thrown by MemUtil reaches the
            // caller.
            e.printStackTrace();
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * On API 26+ the process rate comes straight from CPUUtils with no baseline; older versions
     * compute percentages from two raw readings.
     */
    public String getCpuInfo(Context ctx)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CpuInfo cpuInfo = new CpuInfo();
            cpuInfo.app = CPUUtils.innerGetProcessCpuRate();
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put(METRIC_CPU_USAGE,cpuInfo.app);
                // cpuInfo.cpu is never set in this path, so "total" is written as its default 0.
                jsonObject.put(METRIC_TOTAL_CPU_USAGE,cpuInfo.cpu);
            } catch (JSONException e)
            {
                e.printStackTrace();
                return "";
            }
            return jsonObject.toString();
        }
        // cpu times: [0] user, [1] system, [2] idle, [3] iowait, [4] total, [5] app
        long[] cpuInfo = CPUUtils.readCpuInfo();
        // A failed read returns "" and leaves the stored baseline unchanged.
        if (cpuInfo == null)
          return "";

        // The first successful read only stores the baseline and returns "". Each later read that
        // passes the check below becomes the next baseline, so a result covers only the span since
        // the previous one.
        if (mLastCpuInfo == null)
            mLastCpuInfo = cpuInfo;
        else
        {
            // Deltas of cumulative counters; only the differences between two reads are
            // meaningful.
            final long appDiff = (cpuInfo[5] - mLastCpuInfo[5]) ;
            final long totalDiff = (cpuInfo[4] - mLastCpuInfo[4]) ;
            final long idleDiff = (cpuInfo[2] - mLastCpuInfo[2]) ;

            // A negative idle delta or a non-positive total delta returns "" without replacing the
            // baseline, so the next call compares against the older reading.
            if (idleDiff<0 || totalDiff <=0 )
                return "";

            CpuInfo usage = new CpuInfo();
            // Example: total 1000 to 1400 (400) and idle 600 to 700 (100) gives cpu 300*100/400 =
            // 75; an app delta of 40 gives app 10.
            usage.cpu = (totalDiff -  idleDiff) *100L / totalDiff;

            usage.app = (appDiff *100L) / totalDiff;
            usage.user = (cpuInfo[0] - mLastCpuInfo[0]) * 100L / totalDiff;
            usage.system = (cpuInfo[1] - mLastCpuInfo[1]) * 100L / totalDiff;
            usage.ioWait = (cpuInfo[3] - mLastCpuInfo[3]) * 100L / totalDiff;
            // The baseline moves before the sign check below, so a reading that yields a negative
            // share still becomes the next baseline.
            mLastCpuInfo = cpuInfo;

            // Every share must be non-negative; otherwise the method falls through to "".
            if (usage.cpu >= 0 && usage.app >=0 && usage.user >=0 && usage.system >=0 && usage.ioWait >=0)
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put(METRIC_CPU_USAGE,usage.app);
                    jsonObject.put(METRIC_TOTAL_CPU_USAGE,usage.cpu);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    return "";
                }
                return jsonObject.toString();
            }
        }

        return "";
    }

    /**
     * Per-instance baseline for the pre-O path; separate instances keep separate baselines, unlike
     * the static network counters.
     */
    private long[] mLastCpuInfo;
    /**
     * Holds whole-number percentages truncated by long division, except app, which is a float.
     */
    public static class CpuInfo {
        public long cpu;
        public long user;
        public long system;
        public long ioWait;
        public float app;
    }
}
