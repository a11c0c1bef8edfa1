/*
 * Holds process-wide state in static fields, such as the session id, signing key and value, and
 * user and team identity. Other code reads and writes these fields directly. attachBaseContext
 * runs first and installs MultiDex. onCreate then ensures the collects list exists, records the
 * singleton instance, caches the app version name and SDK level, installs a crash handler, and
 * starts JPush and Bmob. On an uncaught exception on the thread that ran onCreate, the handler
 * writes the stack trace to a file on external storage, launches LoginActivity in a cleared new
 * task, and kills the current process.
 */
package com.ralrelio.football.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.bmob.v3.Bmob;
import cn.jpush.android.api.JPushInterface;

import com.ralrelio.football.activity.login.LoginActivity;
import com.zxinsight.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SdCardPath")
public class MyApplication extends MultiDexApplication {
    /************************ 对阵列表排序方式 ************************/
    public static int sortstring = 2;
    /************************ 方案类型 **************************/
    public static String scheme_type = "0";

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication mInstance = null;

    public static int SDKVersion;
    public static String versionName;
    /** CP状态 **/
    public static boolean is_cp = false;
    /** CP地址 **/
    public static String cp_url;
    /** 用户uid **/
    public static String uid;
    /** 战队ID - team_id **/
    public static String team_id;
    /** 用户昵称 **/
    public static String nickname;
    /** 头像URL **/
    public static String avatar;
    /** 用户名 **/
    public static String username;
    /** 用户收藏方案IDs **/
    public static List<String> collects;
    /******************* 方案的球队ID **********************/
    public static String scheme_team_id;
    /******************* 方案的比赛ID **********************/
    public static String scheme_match_id;
    /******************* SESSION_ID **********************/
    public static String SESSION_ID;
    /** 签名key **/
    public static String auth_k;
    /** 签名value **/
    public static String auth_v;
    /******************* 战队名称 **********************/
    public static String team_name;

    @Override
    public void onCreate() {
        // super.onCreate must run before the SDKs below are initialized with this context.
        super.onCreate();
        /** 收藏 **/
        if (collects == null)
            collects = new ArrayList<>();
        /** 实例 **/
        mInstance = this;
        // Cached once; getVersionName returns "" if the package lookup fails.
        versionName = getVersionName();
        /** 系统SDK版本 **/
        SDKVersion = getAndroidSDKVersion();

        // 异常处理
        Thread.currentThread().setUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        /** 极光推送 **/
        JPushInterface.setDebugMode(true);
        // JPush is started in debug mode, which the line above enables before init.
        JPushInterface.init(MyApplication.this);
        /** 初始化Bmob **/
        Bmob.initialize(MyApplication.this, "YOUR_BMOB_APP_ID");
    }

    /**
     * 解决65535问题
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here rather than in onCreate so that classes from secondary dex files can be
        // loaded before any application code needs them.
        MultiDex.install(this);
    }

    public static MyApplication getInstance() {
        return mInstance;
    }

    // 获取系统版本号
    public int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK is a string; if it cannot be parsed, the method returns 0.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    // 获取当前程序的版本名
    public String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        try {
            // Flags 0 request only basic package information, which is enough to read versionName.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 全局未捕获异常异常处理器，用于终止程序运行
     **/
    private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            //捕获异常并写入错误日志文件，同时重启
            ex.printStackTrace();
            try {
                // The path is fixed; if the file cannot be opened, the error is only printed and
                // the restart below still proceeds.
                PrintStream ps = new PrintStream(new File("/mnt/sdcard/FootBall/" + "football_error.txt"));
                ex.printStackTrace(ps);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            intent.setClass(mInstance, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the existing activity stack, and NEW_TASK
            // is required when starting from the application context rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mInstance.startActivity(intent);
            Session.onKillProcess();
            // Killing the process ends the crashed state; the login intent has already been handed
            // off just before.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
