/*
 * FileLogUtils appends key=value lines, each ending in CRLF, to ljlog/ljlog.txt under external
 * storage. These tests check that format, the per-key throttle of the undefined* writers, and
 * rotation into ljlog_1.txt once the log is past 5 MB. They also check that FileUtils.rename will
 * not overwrite an existing file, and that screenBitmap writes a JPEG of the requested size.
 */
package com.lj.broadcasting.utils;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

// Keys differ between tests: the throttle's per-key times are static.
@RunWith(RobolectricTestRunner.class)
public class FileLogUtilsTest
{
    /**
     * The live log, and the backup that rotation moves it to.
     */
    private final File log = new File(Environment.getExternalStorageDirectory(), "ljlog/ljlog.txt");
    private final File backup = new File(Environment.getExternalStorageDirectory(), "ljlog/ljlog_1.txt");

    private static String read(File file) throws Exception
    {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void logLinesLandInLjlog() throws Exception
    {
        FileLogUtils.saveStrFile("fps", "30");
        FileLogUtils.undefinedFile("bitrate", 2000);
        assertEquals("fps=30\r\nbitrate=2000\r\n", read(log));
    }

    @Test
    public void throttledPerKey() throws Exception
    {
        // The second undefinedStrFile with key a is dropped by the throttle, while key b still
        // writes. saveStrFile is not throttled, so a=4 lands.
        FileLogUtils.undefinedStrFile("a", "1");
        FileLogUtils.undefinedStrFile("a", "2");
        FileLogUtils.undefinedStrFile("b", "3");
        FileLogUtils.saveStrFile("a", "4");
        assertEquals("a=1\r\nb=3\r\na=4\r\n", read(log));
    }

    @Test
    public void rotatesOnlyPast5MB() throws Exception
    {
        FileUtils.saveFile(backup.getPath(), "stale");
        FileUtils.generateFile(log.getPath());
        try (RandomAccessFile file = new RandomAccessFile(log, "rw"))
        {
            // 5 << 20 is 5,242,880 bytes, exactly 5 MB. That is not past the limit, so the next
            // write appends the 5 bytes "k=v\r\n", giving 5,242,885.
            file.setLength(5 << 20);
        }
        FileLogUtils.saveStrFile("k", "v");
        assertEquals((5 << 20) + 5, log.length());
        // The log is now past 5 MB, so it replaces the stale backup whole, and the new log holds
        // only k=w.
        FileLogUtils.saveStrFile("k", "w");
        assertEquals((5 << 20) + 5, backup.length());
        assertEquals("k=w\r\n", read(log));
    }

    @Test
    public void renameNeverOverwrites() throws Exception
    {
        String a = log.getParent() + "/a", b = log.getParent() + "/b", c = log.getParent() + "/c";
        FileUtils.saveFile(a, "A");
        FileUtils.saveFile(b, "B");
        // Renaming onto the existing b fails and leaves b intact; renaming to the free name c
        // succeeds and removes a.
        assertFalse(FileUtils.rename(a, b));
        assertEquals("B\r\n", read(new File(b)));
        assertTrue(FileUtils.rename(a, c));
        assertEquals("A\r\n", read(new File(c)));
        assertFalse(new File(a).exists());
    }

    @Test
    public void screenBitmapWritesTheTextureImage()
    {
        Application app = RuntimeEnvironment.getApplication();
        // The image is 4 wide and 2 high; it is written as the only file in ljimg under the app's
        // external files dir, with a name ending in ccc.jpeg.
        FileLogUtils.screenBitmap(app, 7, 4, 2);
        File[] images = new File(app.getExternalFilesDir(null), "ljimg").listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith("ccc.jpeg"));
        Bitmap bitmap = BitmapFactory.decodeFile(images[0].getPath());
        assertEquals(4, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
    }
}
