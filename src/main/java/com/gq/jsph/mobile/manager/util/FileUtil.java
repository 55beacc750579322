/*
 * Picks cache, temp and save folders by whether external storage is available. It also maps
 * sdcard-style paths onto the real external storage root and creates, deletes or copies files.
 * Other helpers split file names and write a Bitmap to a JPEG file. createFile and
 * createFileByBitmap both rely on getFileByPath, which gives null for a card path while no card is
 * mounted and the device is not an emulator.
 */
package com.gq.jsph.mobile.manager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件系统操作工具类
 *
 */
public class FileUtil {
    
    private static final String TAG = "FileUtil";
    
    /**
     * get the cache file path
     * @return
     */
    public static String getCachePath() {
        // Falls back to the app's data folder when no external storage is available.
        String filePath = "";
        if (MemoryStatus.externalMemoryAvailable()) {
            System.out.println("--FilePath:" + FusionConfig.CACHE_IMAGE_SD_FLODER);
            filePath = FusionConfig.CACHE_IMAGE_SD_FLODER;
        } else {
            filePath = FusionConfig.CACHE_IMAGE_DATA_FLODER;
        }
        return filePath;
    }

    /**
     * get the temp file path
     * @return
     */
    public static String getTempFilePath() {
        if(MemoryStatus.externalMemoryAvailable()) {
            return FusionConfig.TEMP_FILE_SD_FLODER;
        }
        // With no external storage there is no temp folder, so callers must handle null.
        return null;
    }
    
    /**
     * get the save file path
     * @return
     */
    public static String getSavePath() {
        if(MemoryStatus.externalMemoryAvailable()) {
            return FusionConfig.SAVE_FILE_EXTERNAL_PATH;
        }
        return FusionConfig.SAVE_FILE_INTERNAL_PATH;
    }

    /**
     * create file
     * @param filePath
     * @param isPackageFile
     * @return
     */
    public static File createFile(String filePath, boolean isPackageFile) {
        // An empty path gives null, as does a card path while no card is mounted. An existing
        // file is deleted and recreated empty. Creation errors are swallowed, so the returned
        // File may not exist.
        File file = null;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        
        file = getFileByPath(filePath);
        if (file == null) {
            return null;
        }
        
        File dirFolder = file.getParentFile();
        if (!dirFolder.exists()) {
            // Missing parent folders are created first, or createNewFile below would fail.
            dirFolder.mkdirs();
        }
        
        if (file.exists()) {
            file.delete();
        }
        
        try {
            file.createNewFile();
        } catch (Exception e) {

        }
        
        return file;
    }
    
    /**
     * delete the file
     * @param filePath
     * @return
     */
    public static boolean deleteFile(String filePath) {
        File file = getFileByPath(filePath);
        boolean isSuccessful = false;
        // Only regular files are deleted; a folder or missing path gives false.
        if (file.isFile()) {
            isSuccessful = file.delete();
        }
        return isSuccessful;
    }
    
    /**
     * 根据给定的相对路径，返回File类指向的文件(类根目录定义为/sdcard)
     * @param filePath
     * @return
     */
    public static File getFileByPath(String filePath) {
        File file = null;
        // Backslashes become forward slashes first; the regex "\\\\" matches one backslash.
        filePath = filePath.replaceAll("\\\\", "/");
        boolean isCardPath = false;
        int start = 0;
        
        if (filePath.indexOf("/sdcard") == 0) {
            isCardPath = true;
            // 7 is the length of "/sdcard"; for example "/sdcard/a/b.jpg" keeps "/a/b.jpg", which
            // is then resolved under the external storage directory.
            start = 7;
        } else if (filePath.indexOf("/mnt/sdcard") == 0) {
            isCardPath = true;
            // 11 is the length of "/mnt/sdcard".
            start = 11;
        }
        
        if (isCardPath) {
            if (isExistSdcard()) {
                File external = Environment.getExternalStorageDirectory();
                filePath = filePath.substring(start);
                file = new File(external, filePath);
            } else {
                // With no card and no emulator, file stays null.
                if (isEmulator()) {
                    // 模拟器读取SDCARD上文件
                    File external = Environment.getExternalStorageDirectory();
                    filePath = filePath.substring(start);
                    file = new File(external, filePath);
                }
            }
        } else {
            // Other paths are used as given.
            file = new File(filePath);
        }
        
        return file;
    }

    /**
     * 判断手机是否插入sdcard
     * @return
     */
    private static boolean isExistSdcard() {
        if (isEmulator()) {
            return true;
        } else {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
    }

    /**
     * 判断当前设备是否为模拟器
     * 
     * @return
     */
    private static boolean isEmulator() {
        // Counts the device as an emulator only when Build.MODEL is exactly "sdk".
        return Build.MODEL.equals("sdk");
    }
    
    /**
     * 从A文件读取并写入B文件(File I/O)
     * 
     * @param fileAPath
     * @param fileBPath
     */
    private static void fileRW(String fileAPath, String fileBPath) {
        
        FileInputStream fis = null;
        FileOutputStream out = null;
        
        try {
            fis = new FileInputStream(fileAPath);
            out = new FileOutputStream(fileBPath);
            
            // Copies through a 1 MB buffer, writing only the len bytes each read returned.
            byte[] buf = new byte[1024 * 1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Each stream is closed only if it was opened, since either constructor may have
                // thrown.
                if (out != null) {
                    out.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取得文件类型
     * @param file
     * @return
     */
    public static String getFileType(File file) {
        String fileType = "";
        if (null != file) {
            String fileTotalName = file.getName();
            int end = fileTotalName.lastIndexOf(".");
            if (end != -1) {
                // Takes the text after the last dot: "photo.tar.gz" gives "gz", and a name with no
                // dot gives "".
                fileType = fileTotalName.substring(end + 1);
            }
        }
        return fileType;
    }
    
    /**
     * 取得文件名
     * @param file
     * @return
     */
    public static String getFileName(File file) {
        String fileName = "";
        if (null != file) {
            String fileTotalName = file.getName();
            int end = fileTotalName.lastIndexOf(".");
            if (end != -1) {
                // Takes the text before the last dot: "photo.tar.gz" gives "photo.tar", but a name
                // with no dot gives "" and not the whole name.
                fileName = fileTotalName.substring(0, end);
            }
        }
        return fileName;
    }

    /**
     * 根据Bitmap创建一个文件
     * @param context
     * @param path
     * @param bitmap
     */
    public static void createFileByBitmap(Context context, String path, Bitmap bitmap) {
        File file = FileUtil.createFile(path, false);
        // No file to write to, e.g. a card path without a card.
        if (file == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (null != fos) {
                // Always JPEG at quality 100, whatever extension the path has.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }
}
