/*
 * Deletes the login log file that LogSaveTask writes, in a folder on external storage chosen from
 * the running package name. One shared instance is created lazily and keeps the Context it was
 * first built with.
 */
package com.velveza.log;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class LogDeleteTask {
    private Context context;
    private volatile static LogDeleteTask instance = null;

    public static LogDeleteTask getInstance(Context context) {
        if (instance == null) {
            // Locks on LogSaveTask.class, so creating this instance shares a lock with
            // LogSaveTask.getInstance.
            synchronized (LogSaveTask.class) {
                if (instance == null) {
                    instance = new LogDeleteTask(context);
                }
            }
        }
        return instance;
    }

    public LogDeleteTask(Context context) {
        this.context = context;
    }

    /**
     * Matches the package name, ignoring case, to a folder name. An unknown package yields an
     * empty name, which puts the file straight under the storage root.
     */
    private String getAppName() {
        String mAppName = "";

        if (context.getPackageName().equalsIgnoreCase("as.arc.nasmaster")) {
            mAppName = "AiMaster";
        }

        if ((context.getPackageName().equalsIgnoreCase("aiphoto.init")) || (context.getPackageName().equalsIgnoreCase("com.velveza.aifoto"))) {
            mAppName = "AiFoto";
        }

        if (context.getPackageName().equalsIgnoreCase("com.velveza.aidownload")) {
            mAppName = "AiDownload";
        }

        if ((context.getPackageName().equalsIgnoreCase("aimusics.main")) || (context.getPackageName().equalsIgnoreCase("com.velveza.aimusics"))) {
            mAppName = "AiMusic";
        }

        if (context.getPackageName().equalsIgnoreCase("com.velveza.aidata.phone")) {
            mAppName = "AiData";
        }

        return mAppName;
    }

    public void deleteLogFiles() {
        String mAppName = getAppName();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        // This is the same path LogSaveTask builds, so this call removes the file that task wrote.
        File mFile = new File(path + File.separator + mAppName + "/velveza_login_log.txt");
        if (mFile.exists()) {
            mFile.delete();
        }
    }
}
