package com.selranor.base.apm.cpu;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU times from /proc. The kernel reports them in clock ticks of USER_HZ, which is 100 per second
 * on Android.
 */
public class CPUUtils
{
    private static final long TICKS_PER_SECOND = 100L;

    private static long mLastAppTicks = -1;
    private static long mLastSampleNanos;

    /**
     * Returns {user, system, idle, iowait, total, app} in ticks: the first five from the "cpu"
     * line of /proc/stat, app as this process's utime + stime from /proc/self/stat. Returns null
     * when either cannot be read, as for /proc/stat from O on.
     */
    public static long[] readCpuInfo()
    {
        try
        {
            // cpu user nice system idle iowait irq softirq steal [guest guest_nice]; guest time is
            // already counted in user and nice, so the total stops at steal.
            String[] cpu = readLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < cpu.length && i <= 8; i++)
            {
                total += Long.parseLong(cpu[i]);
            }
            return new long[]{Long.parseLong(cpu[1]), Long.parseLong(cpu[3]), Long.parseLong(cpu[4]),
                    Long.parseLong(cpu[5]), total, readAppTicks()};
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This process's CPU use since the previous call, in percent of all cores (as the app share
     * from /proc/stat is). The first call, or one where /proc/self/stat cannot be read, only takes
     * the sample and returns 0.
     */
    public static synchronized float innerGetProcessCpuRate()
    {
        long appTicks;
        try
        {
            appTicks = readAppTicks();
        } catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
        long now = System.nanoTime();
        float rate = 0;
        if (mLastAppTicks >= 0 && now > mLastSampleNanos)
        {
            float cpuMs = (appTicks - mLastAppTicks) * 1000f / TICKS_PER_SECOND;
            float wallMs = (now - mLastSampleNanos) / 1000000f;
            rate = cpuMs * 100f / wallMs / Runtime.getRuntime().availableProcessors();
        }
        mLastAppTicks = appTicks;
        mLastSampleNanos = now;
        return rate;
    }

    /**
     * utime + stime of /proc/self/stat (fields 14 and 15). The name in field 2 may hold spaces,
     * so fields are counted from its closing parenthesis, where field 3 starts.
     */
    private static long readAppTicks() throws IOException
    {
        String stat = readLine("/proc/self/stat");
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
    }

    private static String readLine(String path) throws IOException
    {
        try (BufferedReader reader = new BufferedReader(new FileReader(path)))
        {
            String line = reader.readLine();
            if (line == null)
                throw new IOException("empty " + path);
            return line;
        }
    }
}
