package com.lorvalia.utility.log;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lorvalia.main.model.Globals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger {
    public enum LogLevel {
        Debug,
        Info,
        Warning,
        Error
    }

    private static LogLevel minLevel = LogLevel.Debug;
    private static File logDirectory = null;
    private static File logFile = null;

    private static Context appContext = null;

    // ***** Logger (file out) *****
    private static void writeToFile(String message) {
        if (!com.lorvalia.main.model.Globals.isDebugMode())
            return;

        if (writeFailures >= 3)
            return;

        if (!hasStoragePermission()) // file I/O permission
            return;

        try {
            if (logFile == null) {
                // 기본 로그 파일 "yyyy-MM-dd HH:mm:ss.log"
                String path = "/sdcard/GTA/lorvaliaGeneral"; // 로그 파일 경로 (SDcard/폴더명)
                String filename = currentTimestamp()
                        + ".log"; // File Name
                logDirectory = new File(path);
                if (logDirectory.exists() == false || logDirectory.isDirectory() == false)
                    logDirectory.mkdirs();
                logFile = new File(logDirectory, filename);
                if (logFile.exists() == false)
                    logFile.createNewFile();

            } else {
                if (logDirectory.exists() == false || logDirectory.isDirectory() == false)
                    logDirectory.mkdirs();
                if (logFile.exists() == false)
                    logFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            FileWriter logFileWriter = new FileWriter(logFile, true);
            logFileWriter.append(currentTimestamp() + " " + message + "\n");
            logFileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            writeFailures++;
            return;
        }
    }

    // ***** END 로그 (파일 아웃) *****
    private static int writeFailures = 0;

    private static boolean hasStoragePermission() {
        if (appContext == null)
            return false;

        int permissionState = ContextCompat.checkSelfPermission(appContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }


    private static String currentTimestamp() {
        SimpleDateFormat dateFormat;
        Calendar calendar;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Debug 레벨 로그를 출력.
     *
     * @param tag     로그 태그.
     * @param message 로그 메시지.
     */
    public static void d(String tag, String message) {
        log(LogLevel.Debug, tag, message);
    }

    /**
     * Error 레벨 로그를 출력.
     *
     * @param tag     로그 태그.
     * @param message 로그 메시지.
     */
    public static void e(String tag, String message) {
        log(LogLevel.Error, tag, message);
    }

    /**
     * Info 레벨 로그를 출력.
     *
     * @param tag     로그 태그.
     * @param message 로그 메시지.
     */
    public static void i(String tag, String message) {
        log(LogLevel.Info, tag, message);
    }

    /**
     * 로그를 출력.
     *
     * @param level   로그 레벨.
     * @param tag     로그 태그.
     * @param message 로그 메시지.
     */
    public static synchronized void log(LogLevel level, String tag, String message) {
        if (!com.lorvalia.main.model.Globals.isDebugMode()) {
            return;
        }
        if (Logger.minLevel.ordinal() > level.ordinal()) {
            return;
        }
        switch (level) {
            case Debug:
                Log.d(tag, message);
                break;
            case Info:
                Log.i(tag, message);
                break;
            case Warning:
                Log.w(tag, message);
                break;
            case Error:
                Log.e(tag, message);
                break;
        }
        writeToFile(String.format("(%d) %s %s", Thread.currentThread().getId(), tag, message));
    }

    /**
     * Warning 레벨 로그를 출력.
     *
     * @param tag     로그 태그.
     * @param message 로그 메시지.
     */
    public static void w(String tag, String message) {
        log(LogLevel.Warning, tag, message);
    }

    // ***** Logger (file out) *****
    /**
     * 예외가 발생 했을 때 파일로 로그를 남기는 함수
     *
     * @param tr 예외 객체(오브젝트)
     */
    public static synchronized void logCrashToFile(final Throwable tr) {
        if (!com.lorvalia.main.model.Globals.isDebugMode())
            return;

        if (!hasStoragePermission()) // file I/O permission
            return;

        PrintWriter out = null;
        try {
            String path = "/sdcard/GTA/lorvaliaGeneral"; // 로그 파일 경로 (SDcard/폴더명)
            String filename = currentTimestamp()
                    + "_crash.log"; // File Name

            File logDirectory = new File(path);
            if (!logDirectory.exists() || !logDirectory.isDirectory())
                logDirectory.mkdirs();
            File logFile = new File(logDirectory, filename);

            out = new PrintWriter(logFile);
            tr.printStackTrace(out);

            out.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    } // ***** END 로그 (파일 아웃) *****

    public static void setContext(Context context) {
        appContext = context;
    }
}
