/*
 * Sends messages to Logcat when the debug flag is on, and for warn and error also appends a
 * timestamped line to a per-day text file. verbose, debug and info only reach the console. warn
 * and error go through writeLog, which chooses a directory from the application id, appends the
 * line and then calls deleteOldLogs. deleteOldLogs reads the static logDir that writeLog has just
 * set, so it relies on running after that assignment.
 */
package com.prisavan.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import cn.yutk_fire.BuildConfig;

import org.xutils.x;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * 日志工具类：调试时输出到控制台，warn 与 error 日志另写入按日期命名的文件。
 */
public class LogUtils {

    /**
     * Public and false by default: console output stays off until it is set, while warn and error
     * still write to the file either way.
     */
    public static boolean debug = false;
    /**
     * Number of newest day files that deleteOldLogs keeps.
     */
    private static int maxLogFiles = 5;

    /**
     * Used both to name the log files and to choose which files in the directory take part in
     * rotation.
     */
    private static String fileSuffix = ".txt";
    /**
     * Reassigned on every writeLog call and read by deleteOldLogs; it is null until the first warn
     * or error.
     */
    private static String logDir;
    @SuppressLint({"SdCardPath", "SimpleDateFormat"})
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Fixed-width digits, so names sort as strings in calendar order and each day gets its own
     * file.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");


    /**
     * 输出详细的信息
     *
     * @param tag
     * @param msg
     */
    public static void verbose(String tag, String msg) {
        if (debug) {
            // An empty or null message is replaced before it reaches Logcat; the same guard
            // repeats in each level below.
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.v(tag, msg);
        }

    }

    /**
     * 调试信息
     *
     * @param tag
     * @param msg
     */
    public static void debug(String tag, String msg) {
        if (debug) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.d(tag, msg);
        }
    }

    /**
     * 打印一般的信息
     *
     * @param tag
     * @param msg
     */
    public static void info(String tag, String msg) {
        if (debug) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.i(tag, msg);
        }
    }

    /**
     * 打印警告信息，并写入日志文件
     *
     * @param tag
     * @param msg
     */
    public static void warn(String tag, String msg) {
        if (debug) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.w(tag, msg);
        }

        // The placeholder is applied only inside the debug block. With debug off, an empty message
        // is written to the file as it is, and a null one becomes "null" through string
        // concatenation.
        writeLog("warn的日志", tag, msg);
    }

    /**
     * 打印错误信息，并写入日志文件
     *
     * @param tag
     * @param msg
     */
    public static void error(String tag, String msg) {
        if (debug) {
            if (TextUtils.isEmpty(msg)) {
                msg = "msg is null";
            }
            Log.e(tag, msg);
        }

        // Runs whether or not debug is on, so error lines are always written to the file.
        writeLog("error的日志", tag, msg);
    }


    /**
     * 把日志追加到当天的日志文件，然后清除老的文件
     *
     * @param logPref
     * @param tag
     * @param msg
     */
    private static void writeLog(String logPref, String tag, String msg) {
        Date curDate = new Date();
        String time = dateFormat.format(curDate);
        String timeNow = timeFormat.format(curDate);
        // Line format is the timestamp, level label, tag and message joined by single spaces.
        String logMsg = timeNow + " " + logPref + " " + tag + " " + msg;

        // The application id matches none of the cases, so logDir always becomes "/ytklog/".
        switch (BuildConfig.APPLICATION_ID) {// 按应用包名选择日志目录
            case "com.prisavan_bank":
                logDir = "/banklog/";
                break;
            case "com.prisavan_junioraccountant":
                logDir = "/junioraccountantlog/";
                break;
            case "com.prisavan_registaccountant":
                logDir = "/registaccountantlog/";
                break;
            case "com.prisavan_futures":
                logDir = "/futureslog/";
                break;
            case "com.prisavan_teacher":
                logDir = "/teacherlog/";
                break;
            case "com.prisavan_institute":
                logDir = "/institutelog/";
                break;
            case "com.prisavan_security":
                logDir = "/securitylog/";
                break;
            case "com.prisavan_fire":
                logDir = "/firelog/";
                break;
            case "com.prisavan_erjian":
                logDir = "/erjianlog/";
                break;
            case "com.prisavan_meconomist":
                logDir = "/meconomistlog/";
                break;
            case "com.prisavan_maccounting":
                logDir = "/maccountinglog/";
                break;
            case "com.prisavan_bankrecruit":
                logDir = "/bankrecruitlog/";
                break;
            case "com.prisavan_abuilding":
                logDir = "/abuildinglog/";
                break;
            case "cn.bkw_fire_control":
                logDir = "/bkcontrol/";
                break;
            case "com.bkquestionbank_abuilding":
                logDir = "/bktkabuilding/";
                break;
            case "cn.bkw_cpa":
                logDir = "/bktkcpa/";
                break;
            case "bcom.prisavan_health":
                logDir = "/healthlog/";
                break;
            case "cn.manufacturing_cost":
                logDir = "/costlog/";
                break;
            case "bkw_fire_control":
                logDir = "/controllog/";
                break;
            case "com.prisavan_abuildingtfw":
                logDir = "/abuildingtfw/";
                break;
            case "com.cqwgquestionbank_firetfw":
                logDir = "/firetfw/";
                break;
            case "com.prisavan_registaccountanttfw":
                logDir = "/registaccountanttfw/";
                break;
            default:
                logDir = "/ytklog/";
                break;
        }

        // The folder sits under the app's external files directory. mkdirs creates any missing
        // parents, and its result is not checked.
        String path = x.app().getExternalFilesDir("") + logDir;
        File logPath = new File(path);
        if (!logPath.exists()) {
            logPath.mkdirs();
        }
        // The file name is the yyyyMMdd day stamp plus ".txt", so every call on the same day
        // appends to one file.
        File logFile = new File(path, time + fileSuffix);

        // Append mode keeps the earlier lines written the same day. Both writers close even when
        // a write fails.
        try (FileWriter fileWriter = new FileWriter(logFile, true);
             BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
            bufferedWriter.write(logMsg);
            bufferedWriter.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Rotation runs after every single write, so the file count is trimmed on each warn or
        // error.
        deleteOldLogs();
    }

    // 只保留最新的 maxLogFiles 个日志文件
    private static void deleteOldLogs() {
        // Rebuilds the same directory path from logDir, which writeLog assigned just before.
        File path = new File(x.app().getExternalFilesDir("") + logDir);
        if (path.isDirectory()) {
            File[] files = path.listFiles();
            ArrayList<String> logNames = new ArrayList<String>();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String name = files[i].getName();
                    // Only ".txt" names are counted, so other files in the folder are never
                    // deleted.
                    if (name != null && name.length() > 0 && name.endsWith(LogUtils.fileSuffix)) {
                        logNames.add(name);
                    }
                }
            }

            if (logNames.size() > 0) {
                // Because the names are fixed-width dates, this string sort orders them oldest
                // first.
                Collections.sort(logNames);
                int size = logNames.size();
                // Deletes the oldest names beyond the newest maxLogFiles (5). With 8 files, indexes
                // 0 to 2 are deleted. With 5 or fewer the loop does not run.
                for (int i = 0; i < size - maxLogFiles; i++) {
                    String name = logNames.get(i);
                    File oldLog = new File(path, name);
                    // The boolean result of delete is ignored; a file that cannot be deleted is
                    // simply skipped.
                    oldLog.delete();
                }
            }
        }

    }

}
