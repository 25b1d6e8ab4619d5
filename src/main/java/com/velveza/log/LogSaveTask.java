/*
 * Captures the device log into a single text file on external storage from a background thread.
 * startTask runs doInBackground on the shared thread pool, which calls saveLog. saveLog clears the
 * old file, starts a logcat process that writes to it, and reads that process's output until the
 * stream ends or stopTask sets the cancel flag and destroys the process. One instance is shared
 * per process, and the folder comes from getAppName, matching the path LogDeleteTask removes.
 */
package com.velveza.log;

import android.content.Context;
import android.os.Environment;

import com.velveza.library.gcm.AbstractAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Single background task that runs logcat and keeps its output in velveza_login_log.txt in a
 * per-app folder on external storage.
 */
public class LogSaveTask extends AbstractAsyncTask<Void, Void, String> {
    private Context context;
    /**
     * Volatile because stopTask writes these fields from the caller's thread while saveLog reads
     * them on the background thread.
     */
    private volatile boolean isCancelled = false;
    private volatile Process logProcess = null;

    private volatile static LogSaveTask instance = null;

    /**
     * Double-checked locking: the volatile field lets the second null check inside the lock see a
     * finished instance. Later calls return that instance and ignore their Context.
     */
    public static LogSaveTask getInstance(Context context) {
        if (instance == null) {
            synchronized (LogSaveTask.class) {
                if (instance == null) {
                    instance = new LogSaveTask(context);
                }
            }
        }
        return instance;
    }

    public LogSaveTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Clears any earlier stop request before capture begins, so the read loop is allowed to
        // run.
        isCancelled = false;
        saveLog();
        return null;
    }

    /**
     * Sets the flag first, then destroys logcat so a blocked readLine returns and the loop sees
     * the flag. cancel(true) also interrupts the worker thread, and the Context given replaces the
     * stored one.
     */
    public void stopTask(Context context) {
        this.context = context;
        isCancelled = true;
        Process process = logProcess;
        if (process != null) {
            process.destroy();
        }
        this.cancel(true);
    }

    public void startTask(Context context) {
        // Ignores the call while a run is in progress; otherwise it stores the given Context and
        // executes on the thread pool.
        if (this != null && this.getStatus().equals(Status.RUNNING)) {
            return;
        } else {
            this.context = context;
            executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    private void saveLog() {
        // Getting the path also deletes any previous log file, so each run begins with an empty
        // file.
        String path = getLogFilePathWithTime();
        File mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getAppName());

        // Creates the per-app folder before the file, because createNewFile fails when the parent
        // folder is missing.
        if (!mFile.exists()) {
            mFile.mkdirs();
        }

        File mDebugFile = new File(path);

        try {
            mDebugFile.createNewFile();

            // With -f, the logcat process writes its time-stamped lines into the file itself.
            String[] mCmd_debug = new String[]{"logcat", "-v", "time", "-f", path};
            Process process_debug = Runtime.getRuntime().exec(mCmd_debug);
            logProcess = process_debug;
            BufferedReader bufferedReader_debug = new BufferedReader(
                    new InputStreamReader(process_debug.getInputStream()));
            StringBuilder log_debug = new StringBuilder();
            String line_debug = "";
            // Collects stdout lines until end of stream or cancel. readLine strips line ends and
            // append adds none, so the kept lines are joined without separators.
            while (!isCancelled) {
                line_debug = bufferedReader_debug.readLine();

                if (line_debug != null) {
                    log_debug.append(line_debug);
                } else {
                    break;
                }

                if (isCancelled) {
                    break;
                }
            }

            // Appends whatever was collected to the same file in append mode, then ends the logcat
            // process.
            FileWriter fw_debug = new FileWriter(path, true);
            fw_debug.flush();
            fw_debug.append(log_debug);
            fw_debug.close();
            process_debug.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the package name, ignoring case, to a folder name. No match leaves the empty name,
     * so the log goes directly under the storage root.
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

    /**
     * Returns the fixed log path under the per-app folder after deleting any file already there.
     * No time is part of the name.
     */
    private String getLogFilePathWithTime() {       
        String mAppName = getAppName();
        
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        File mFile = new File(path + File.separator + mAppName + "/velveza_login_log.txt");
        if (mFile.exists()) {
            mFile.delete();
        }
        
        path = path + File.separator + mAppName + "/velveza_login_log.txt";
        return path;
    }

    /**
     * Picks one of five rotating debug file slots: the first slot number, from 1 to 5, whose file
     * does not exist.
     */
    private String getLogFilePath() {
        String mPath = "";
        String mAppName = getAppName();

        String path = Environment.getExternalStorageDirectory().getAbsolutePath();

        File mFile_1 = new File(path + File.separator + mAppName + "/velveza_logcat_debug_1.txt");
        if (!mFile_1.exists()) {
            mPath = path + File.separator + mAppName + "/velveza_logcat_debug_1.txt";
        } else {
            File mFile_2 = new File(path + File.separator + mAppName + "/velveza_logcat_debug_2.txt");
            if (!mFile_2.exists()) {
                mPath = path + File.separator + mAppName + "/velveza_logcat_debug_2.txt";
            } else {
                File mFile_3 = new File(path + File.separator + mAppName + "/velveza_logcat_debug_3.txt");
                if (!mFile_3.exists()) {
                    mPath = path + File.separator + mAppName + "/velveza_logcat_debug_3.txt";
                } else {
                    File mFile_4 = new File(path + File.separator + mAppName + "/velveza_logcat_debug_4.txt");
                    if (!mFile_4.exists()) {
                        mPath = path + File.separator + mAppName + "/velveza_logcat_debug_4.txt";
                    } else {
                        File mFile_5 = new File(path + File.separator + mAppName + "/velveza_logcat_debug_5.txt");
                        if (!mFile_5.exists()) {
                            mPath = path + File.separator + mAppName + "/velveza_logcat_debug_5.txt";
                        } else {
                            // All five slots are used: reuse the oldest one
                            long[] mModifiedTimeArray = new long[5];
                            mModifiedTimeArray[0] = mFile_1.lastModified();
                            mModifiedTimeArray[1] = mFile_2.lastModified();
                            mModifiedTimeArray[2] = mFile_3.lastModified();
                            mModifiedTimeArray[3] = mFile_4.lastModified();
                            mModifiedTimeArray[4] = mFile_5.lastModified();
                            // The comparison uses <=, so among equally old files the last one
                            // wins. Times 100, 50, 50, 200, 300 move the choice to index 1 and
                            // then index 2, so slot 3 is picked.
                            long min = mFile_1.lastModified();
                            int mChooseIndex = 0;
                            for (int i = 0; i < 5; i++) {
                                if (mModifiedTimeArray[i] <= min) {
                                    min = mModifiedTimeArray[i];
                                    mChooseIndex = i;
                                }
                            }
                            // The chosen file is deleted before its path is returned, so the
                            // caller starts that slot empty.
                            switch (mChooseIndex) {
                                case 0:
                                    mPath = mFile_1.getAbsolutePath();
                                    mFile_1.delete();
                                    break;
                                case 1:
                                    mPath = mFile_2.getAbsolutePath();
                                    mFile_2.delete();
                                    break;
                                case 2:
                                    mPath = mFile_3.getAbsolutePath();
                                    mFile_3.delete();
                                    break;
                                case 3:
                                    mPath = mFile_4.getAbsolutePath();
                                    mFile_4.delete();
                                    break;
                                case 4:
                                    mPath = mFile_5.getAbsolutePath();
                                    mFile_5.delete();
                                    break;
                                default:
                                    mPath = mFile_1.getAbsolutePath();
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return mPath;
    }
}
