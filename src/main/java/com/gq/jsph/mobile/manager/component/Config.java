/*
 * Holds app-wide constants: directory names under the app root, attachment subpaths and the
 * default page size. It also keeps device name and MAC values that are set at runtime in static
 * fields. getCrashLogName combines the stored device name with the current time to name crash
 * logs, so setDeviceName must run before crashes are logged.
 */
package com.gq.jsph.mobile.manager.component;

import com.gq.jsph.mobile.manager.util.DateFormatUtil;

import java.util.Date;

public class Config {

    public static final String APP_ROOT_DIR = "JsphMobileHospital";       // 应用程序根目录
    public static final String APP_ROOT_DIR_OLD = "JsphMobileHospital";   // 应用程序根目录old
    public static final String APP_CACHE_DIR = "cache";                  // 应用程序缓存目录
    public static final String APP_CACHE_IMAGE_DIR = "image";            // 应用程序图片缓存目录
    public static final String APP_TEMP_DIR = "temp";                    // 应用程序临时目录
    public static final String APP_LOG_DIR = "log";                      // 应用程序日志目录
    public static final String APP_LOG_CRASH_DIR = "crash";               // 应用程序CRASH日志目录
    public static final String APP_DATA_DIR = "data";                     // 应用程序数据目录
    public static final String APP_DOWNLOAD_DIR = "download";             // 应用程序下载目录
    public static final String APP_UPGRADE_DIR = "upgrade";                 // 应用程序升级目录

    public static final String ATTACHMENTS_DIR = "attachments";          // 获取附件目录
    public static final String ATTACHMENTS_DIR_FOR_EMAIL = "attachments/email"; // 获取邮件主题附件目录
    public static final String ATTACHMENTS_DIR_FOR_ARTICLE = "attachments/article"; // 获取文章主题附件目录

    public static final int PAGE_SIZE = 10;                              // 默认分页大小
    /**
     * Static and shared across the process; stays null until setDeviceName is called.
     */
    private static String deviceName;
    private static String deviceMac;


    public static String getDeviceName() {
        return deviceName;
    }

    public static void setDeviceName(String deviceName) {
        Config.deviceName = deviceName;
    }

    public static String getDeviceMac() {
        return deviceMac;
    }

    public static void setDeviceMac(String deviceMac) {
        Config.deviceMac = deviceMac;
    }


    public static String getCrashLogName() {
        // Produces name_timestamp_suffix: Math.random()*1000 lies in [0,1000), the int cast gives
        // 0..999, and adding 1000 keeps the suffix at four digits, e.g. 0.4567 gives 456 + 1000 =
        // 1456. An unset device name is formatted as "null".
        return String.format("%1$s_%2$s_%3$d", getDeviceName(), DateFormatUtil.formatDate("yyyyMMddHHmmss", new Date()), ((int) (Math.random() * 1000)) + 1000);
    }


}
