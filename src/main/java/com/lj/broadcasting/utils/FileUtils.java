/*
 * Static file helpers on java.io paths: they build paths under the external storage root, create
 * directories and files, append text lines, and measure, list, rename and delete files.
 * loadFileAsString also reads a text file into a string. Most methods catch and log failures
 * instead of throwing, and report them as a false or 0 return, a null list or nothing at all;
 * loadFileAsString is the one that throws. FileLogUtils chains initFile, generateFile,
 * getFileSize, deleteFile, rename and saveFile to rotate its log.
 */
package com.lj.broadcasting.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileUtils {

    /**
     * Despite the name, makes the directory and any missing parents; a false result from mkdirs is
     * ignored.
     */
    public static void createFile (String destDirName){
        File dir = new File(destDirName);
        if (!dir.exists()){
            dir.mkdirs();
        }
    }
    /**
     * Only joins strings: ljlog/ljlog.txt becomes <external root>/ljlog/ljlog.txt, and nothing is
     * created on disk.
     */
    public static String initFile(String file_name){

        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+file_name;
    }

    /**
     * Creates missing parent directories, then the file. createNewFile leaves an existing file and
     * its content untouched, and failures are only printed, so the path comes back either way.
     */
    public static String generateFile(String filePath){
        //如果文件不存在，那么就新建一个文件
        File ljfile = new File(filePath);
        File fileSave = ljfile.getParentFile();

        if(!fileSave.exists()){
            fileSave.mkdirs();
        }

        try {
            ljfile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Appends msg plus CRLF by seeking to the current length. The rwd mode writes content through
     * to storage on each write, getBytes uses the default charset, and any error is only logged.
     */
    public static void saveFile(String file_url ,String msg){
        //每条日志都换行
        String strContent = msg + "\r\n";
        try {
            File file = new File(file_url);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + file_url);
                File fileSave = file.getParentFile();
                if(!fileSave.exists()){
                    fileSave.mkdirs();
                }
                file.createNewFile();
            }
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Appends getStringDate(), a colon, the message and CRLF in append mode; errors are printed
     * and the writer is closed in finally.
     */
    public static void saveAddFile(String file_url ,String msg){
        BufferedWriter bw = null;
        try{
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_url,true)));
            String str = getStringDate()+":"+msg;
            bw.write(str);
            bw.write("\r\n");
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns false for a missing path or a directory; only regular files are deleted.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Deletes children depth-first and stops at the first failure, leaving the rest in place. The
     * directory itself is removed only if every child went, and true means the directory is gone.
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前空目录
        if (dirFile.delete()) {
            Log.e("--Method--", "Copy_Delete.deleteDirectory: 删除目录" + filePath + "成功！");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the length through the file's channel; a missing path, a directory or an I/O error all
     * give 0, the same as an empty file.
     */
    public static long getFileSize(String path){
        long size = 0;
        File file = new File(path);
        FileInputStream fis = null;
        try {
            if (file.exists()&&file.isFile()){
                fis = new FileInputStream(file);
                FileChannel fc= fis.getChannel();
                size = fc.size();
            }else {

                Log.e("getFileSize", "file doesn't exist or is not a file");
            }
        } catch (FileNotFoundException e) {

            Log.e("getFileSize", e.getMessage());

        } catch (IOException e) {

            Log.e("getFileSize", e.getMessage());

        }
        finally {
            try {
                if (null!=fis){
                    fis.close();
                }
            } catch (IOException e) {

                Log.e("getFileSize", e.getMessage());
            }

        }
        return size;
    }


    /**
     * Returns null when listFiles does, that is when the path is not a directory or cannot be
     * listed, and an empty list for an empty directory. Entries are absolute paths in listFiles
     * order.
     */
    public static List<String> getFilesAllName(String path) {
        File file=new File(path);
        File[] files=file.listFiles();
        if (files == null){
            Log.e("error","空目录");
            return null;
        }
        List<String> paths = new ArrayList<>();
        for(int i =0;i<files.length;i++){
            paths.add(files[i].getAbsolutePath());
        }
        return paths;
    }

    /**
     * Counts direct entries only, not bytes and not nested files.
     */
    public static int getFileDirectorySize(String path){
        File dirFile = new File(path);
        File[] files = dirFile.listFiles();
        return files.length;

    }
    /**
     * Picks the unit by thresholds of 1024, 1048576 and 1073741824 and formats with #.00; e.g.
     * 1536 gives 1.50KB, 5242880 gives 5.00MB, and 0 gives 0B.
     */
    private static String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileS == 0){
            fileSizeString = "0B";
        }else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }


    /**
     * Fails rather than overwrite when newname exists, which is why log rotation deletes the
     * backup first.
     */
    public static boolean rename(String oldname, String newname) {
        File f_old = new File(oldname);
        File f_new = new File(newname);
        if (f_new.exists()) {
            return false;
        } else {
            if (f_old.renameTo(f_new)) {
                System.out.println("已重命名");
                return true;
            } else {
                System.out.println("Error");
                return false;
            }
        }
    }

    /**
     * Same as FileLogUtils.getStringDate; here it supplies saveAddFile's line prefix.
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }


    /**
     * Read the given text file, and return its contents as a string.
     */
    public static String loadFileAsString(String filename) throws java.lang.Exception {
        FileReader is = new FileReader(filename);
        String outputString = loadReaderAsString(is);
        is.close();
        return outputString;
    }
    /**
     * Reads up to 4096 chars at a time until read returns -1 and appends each chunk; the reader
     * stays open for the caller to close.
     */
    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder fileData = new StringBuilder();
        char[] buf = new char[1024 * 4];
        int numRead = 0;
        while ((numRead = reader.read(buf)) >= 0) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        return fileData.toString();
    }

}
