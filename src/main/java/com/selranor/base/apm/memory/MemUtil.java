package com.selranor.base.apm.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory figures of this process and the phone. Sizes are in kilobytes.
 */
public class MemUtil
{
    /**
     * VmSize, VmRSS and Threads from /proc/self/status; 0 when not read.
     */
    public static class ProcessStatus
    {
        public long vssKbSize;
        public long rssKbSize;
        public int threadsCount;
    }

    /**
     * This process's memory stats from the ActivityManager. When it gives none, Debug fills them
     * for the calling process, which is the same one.
     */
    public static Debug.MemoryInfo getMemoryInfo(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null)
        {
            Debug.MemoryInfo[] infos = activityManager.getProcessMemoryInfo(new int[]{Process.myPid()});
            if (infos != null && infos.length > 0 && infos[0] != null)
                return infos[0];
        }
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static int getPssTotal(Debug.MemoryInfo memoryInfo)
    {
        return memoryInfo.getTotalPss();
    }

    /**
     * The summary stats need M; before it the Dalvik and native PSS stand in, and code and
     * graphics are not split out (0).
     */
    public static int getPssJavaHeap(Debug.MemoryInfo memoryInfo)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return memoryInfo.dalvikPss;
        return getMemoryStat(memoryInfo, "summary.java-heap");
    }

    public static int getPssNativeHeap(Debug.MemoryInfo memoryInfo)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return memoryInfo.nativePss;
        return getMemoryStat(memoryInfo, "summary.native-heap");
    }

    public static int getPssCode(Debug.MemoryInfo memoryInfo)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return 0;
        return getMemoryStat(memoryInfo, "summary.code");
    }

    public static int getPssGraphic(Debug.MemoryInfo memoryInfo)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return 0;
        return getMemoryStat(memoryInfo, "summary.graphics");
    }

    private static int getMemoryStat(Debug.MemoryInfo memoryInfo, String statName)
    {
        try
        {
            return Integer.parseInt(memoryInfo.getMemoryStat(statName));
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public static ProcessStatus getProcessMemoryUsage()
    {
        ProcessStatus status = new ProcessStatus();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status")))
        {
            // Lines look like "VmRSS:\t   51234 kB" and "Threads:\t21".
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.startsWith("VmSize:"))
                    status.vssKbSize = parseValue(line);
                else if (line.startsWith("VmRSS:"))
                    status.rssKbSize = parseValue(line);
                else if (line.startsWith("Threads:"))
                    status.threadsCount = (int) parseValue(line);
            }
        } catch (IOException | NumberFormatException e)
        {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Java heap in use: what the runtime has taken minus what is free in it.
     */
    public static long getJavaAllocateMemory()
    {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024L;
    }

    public static long getNativeHeapAllocatedSize()
    {
        return Debug.getNativeHeapAllocatedSize() / 1024L;
    }

    /**
     * MemTotal from /proc/meminfo; 0 when it cannot be read.
     */
    public static long collectPhoneTotalMemory()
    {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo")))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.startsWith("MemTotal:"))
                    return parseValue(line);
            }
        } catch (IOException | NumberFormatException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The app's memory use: total PSS of this process.
     */
    public static long getAppMemory(Context context)
    {
        return getPssTotal(getMemoryInfo(context));
    }

    private static long parseValue(String line)
    {
        return Long.parseLong(line.substring(line.indexOf(':') + 1).replace("kB", "").trim());
    }
}
