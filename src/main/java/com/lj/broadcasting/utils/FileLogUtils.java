/*
 * Writes throttled diagnostic lines to a shared log file under external storage, and saves a GL
 * texture as a JPEG. Every log writer follows the same sequence: build the ljlog path, make sure
 * the file exists, rotate it once it passes 5 MiB, then append one key=value line. All writers
 * except saveStrFile allow one write per 30 s for each source, tracked by static timestamps and a
 * per-key map that all callers share without synchronization. The image path binds a temporary
 * framebuffer, so it must run on a thread with a current GL context.
 */
package com.lj.broadcasting.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static android.opengl.GLES32.*;

public class FileLogUtils {

    /**
     * Throttle window in milliseconds: 1000 * 30 = 30,000, so writes must be more than 30 s apart.
     */
    private static long interval=1000 * 30;
    /**
     * Time of the last agoraReceivedFile write; 0 means not started, and the first call only sets
     * it. agoraScreenTxid below plays the same role for its method.
     */
    private static long agoraReceived =0;
    private static long agoraScreenTxid = 0;
    private static long screenBitmap = 0;
    /**
     * Last write time per data_key for undefinedStrFile; entries are never removed.
     */
    private static Map<String,Long> hap_time = new HashMap<>();

    /**
     * Creates ljimg under the app's external files directory, then an empty file named by the
     * current millis plus ccc.jpeg, and fills that file from the texture.
     */
    public static void screenBitmap(Application application,int textureId,int width,int height){

        Log.e("FileLogUtils","screenBitmap=======1: "+textureId);

        String packageDirs = application.getExternalFilesDir(null) + "/ljimg/";
        FileUtils.createFile(packageDirs);

        String pic_name = packageDirs + System.currentTimeMillis() + "ccc.jpeg";
        Log.e("FileLogUtils","screenBitmap=======1-1: "+pic_name);
        FileUtils.generateFile(pic_name);

        saveTextureToImage(textureId,width,height,pic_name);

        Log.e("FileLogUtils","screenBitmap=======2: "+textureId);



    }

    /**
     * The first call only records the time, so nothing is written until a call arrives more than
     * 30 s later. For example, calls at 0 s, 20 s and 31 s produce one write, at 31 s, and the
     * window restarts there; values passed in skipped calls are dropped.
     */
    public static void agoraReceivedFile(long receivedtimes){

        long crr_time = System.currentTimeMillis();
        if(agoraReceived == 0){
            agoraReceived = System.currentTimeMillis();
        }
        if(crr_time - agoraReceived > interval){
            agoraReceived = crr_time;

            String path = FileUtils.initFile("ljlog/ljlog.txt");
            FileUtils.generateFile(path);
            long file_size = FileUtils.getFileSize(path);
            // Rotates past 5 * 1024 * 1024 = 5,242,880 bytes. The old backup is deleted first
            // because rename refuses an existing target, then the log becomes ljlog_1.txt and an
            // empty ljlog.txt is made. If rename fails, writing goes on into the large file.
            if(file_size > 1024 * 1024 * 5 ){

                String path_1 = FileUtils.initFile("ljlog/ljlog_1.txt");
                FileUtils.deleteFile(path_1);

                if (FileUtils.rename(path, path_1)) {
                    // After a successful rename nothing remains at path, so this delete returns
                    // false and generateFile creates the empty file.
                    FileUtils.deleteFile(path);
                    FileUtils.generateFile(path);
                }

            }
            FileUtils.saveFile(path,"receive="+receivedtimes);
        }
    }

    /**
     * Follows the same first-call and rotation rules as agoraReceivedFile, with its own timestamp,
     * and writes txid=<value>.
     */
    public static void agoraScreenTxid(long txid){

        long crr_time = System.currentTimeMillis();
        if(agoraScreenTxid == 0){
            agoraScreenTxid = System.currentTimeMillis();
        }
        if(crr_time - agoraScreenTxid > interval){
            agoraScreenTxid = crr_time;

            String path = FileUtils.initFile("ljlog/ljlog.txt");
            FileUtils.generateFile(path);
            long file_size = FileUtils.getFileSize(path);
            if(file_size > 1024 * 1024 * 5 ){

                String path_1 = FileUtils.initFile("ljlog/ljlog_1.txt");
                FileUtils.deleteFile(path_1);

                if (FileUtils.rename(path, path_1)) {
                    FileUtils.deleteFile(path);
                    FileUtils.generateFile(path);
                }

            }
            FileUtils.saveFile(path,"txid="+txid);
        }

    }


    /**
     * Turns the long into its decimal text and defers to undefinedStrFile.
     */
    public static void undefinedFile(String data_key,long crr_value){

        undefinedStrFile(data_key,crr_value+"");
    }

    /**
     * Unlike the two methods above, the first call for a key writes at once, and later calls for
     * that key write only after more than 30 s. For example, key a at 0 s writes, at 10 s returns
     * early, and at 40 s writes.
     */
    public static void undefinedStrFile(String data_key,String crr_value){

        long crr_time = System.currentTimeMillis();
        if(hap_time.containsKey(data_key)){

            if(crr_time - hap_time.get(data_key) > interval){

                hap_time.put(data_key,crr_time);
            }else {
                return;
            }
        }else {
            hap_time.put(data_key,crr_time);
        }
        String path = FileUtils.initFile("ljlog/ljlog.txt");
        FileUtils.generateFile(path);
        long file_size = FileUtils.getFileSize(path);
        if(file_size > 1024 * 1024 * 5 ){

            String path_1 = FileUtils.initFile("ljlog/ljlog_1.txt");
            FileUtils.deleteFile(path_1);

            if (FileUtils.rename(path, path_1)) {
                FileUtils.deleteFile(path);
                FileUtils.generateFile(path);
            }

        }
        FileUtils.saveFile(path,data_key+"="+crr_value);

    }


    /**
     * Uses the same rotation and line format as undefinedStrFile but has no throttle, so every
     * call appends.
     */
    public static void saveStrFile(String data_key,String crr_value){

        String path = FileUtils.initFile("ljlog/ljlog.txt");
        FileUtils.generateFile(path);
        long file_size = FileUtils.getFileSize(path);
        if(file_size > 1024 * 1024 * 5 ){

            String path_1 = FileUtils.initFile("ljlog/ljlog_1.txt");
            FileUtils.deleteFile(path_1);

            if (FileUtils.rename(path, path_1)) {
                FileUtils.deleteFile(path);
                FileUtils.generateFile(path);
            }

        }
        FileUtils.saveFile(path,data_key+"="+crr_value);

    }


    /**
     * Reads width*height RGBA pixels, 4 bytes each; for example, 1280x720 needs 3,686,400 bytes.
     * If the framebuffer is incomplete, it is deleted, nothing is written and the file made by
     * screenBitmap stays empty.
     */
    private static void saveTextureToImage(int textureId, int width, int height,String filePath) {
        int[] fbos = new int[1];
        glGenFramebuffers(1, fbos, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, fbos[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureId, 0);
        glDrawBuffers(1, new int[]{GL_COLOR_ATTACHMENT0}, 0);
        int complete = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (complete != GL_FRAMEBUFFER_COMPLETE) {
            glDeleteFramebuffers(1, IntBuffer.wrap(fbos));
            glBindFramebuffer(GL_FRAMEBUFFER, 0);
            return;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * width * height);
        buffer.position(0);
        // Binding to GL_FRAMEBUFFER also set the read framebuffer, so the pixels come from the
        // attached texture, bottom row first.
        glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, buffer);
        saveRgb2Bitmap(buffer, filePath, width, height);

        // Leaves framebuffer 0 bound afterwards, not whichever framebuffer was bound before the
        // call.
        glDeleteFramebuffers(1, IntBuffer.wrap(fbos));
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    /**
     * Fills an ARGB_8888 bitmap from the buffer, flips it and writes it through a buffered stream.
     * Only IOException is caught, and the stream is closed in finally.
     */
    private static void saveRgb2Bitmap(ByteBuffer buf, String filePath,int width, int height) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            Bitmap bmp = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buf);
            // GL rows run from the bottom up and bitmap rows from the top down: flip the rows.
            Matrix flip = new Matrix();
            flip.preScale(1, -1);
            Bitmap upright = Bitmap.createBitmap(bmp, 0, 0, width, height, flip, false);
            // JPEG, as the file is named.
            upright.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            upright.recycle();
            bmp.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Creates a new SimpleDateFormat on each call, so no formatter is shared between threads; the
     * time is in the default time zone.
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }

}
