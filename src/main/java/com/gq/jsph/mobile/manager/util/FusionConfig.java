package com.gq.jsph.mobile.manager.util;

import android.os.Environment;

/**
 * 系统配置文件
 * 
 */
public class FusionConfig {
    
    /**
     * 设置Cache路径 sdcard
     * 如果是模拟器，请设置一个合适的模拟器上的目录
     */
    public final static String CACHE_IMAGE_SD_FLODER = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/.imageCache/";

    /**
     * 设置Cache路径 data
     * 如果是模拟器，请设置一个合适的模拟器上的目录
     */
    public final static String CACHE_IMAGE_DATA_FLODER = Environment.getDataDirectory() +"/data/com.gq.jsph.mobile.manager"+"/download/.imageCache/";
    
    /**
     * 设置临时文件路径 sdcard
     * 如果是模拟器，请设置一个合适的模拟器上的目录
     */
    public final static String TEMP_FILE_SD_FLODER = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/.tempFile/";

    /**
     * 保存文件路径内部存储
     */
    public final static String SAVE_FILE_INTERNAL_PATH = Environment.getDataDirectory() +"/data/com.gq.jsph.mobile.manager"+"/download/";

    /**
     * 保存文件路径外部存储
     */
    public final static String SAVE_FILE_EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/download/";

    

}
