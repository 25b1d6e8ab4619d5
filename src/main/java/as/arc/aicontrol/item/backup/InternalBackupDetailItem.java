package as.arc.aicontrol.item.backup;

import android.content.Context;

import as.arc.nasmaster.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of one internal backup task, filled by init from the "task" object of act=detail, or
 * the progress of a running task, filled from the whole act=progress reply. Fields the JSON does
 * not carry stay null.
 */
public class InternalBackupDetailItem {
    private String name;
    private String destination;
    private String[] sourceFiles;
    private String[] sourceFolders;

    private Schedule schedule;
    private Progresses progress;

    /**
     * Same argument order as InternalBackupItem.init. The time format code picks 12- or 24-hour
     * schedule times; weekday names follow the context's locale. A missing or null schedule,
     * sources or progresses entry leaves that field null.
     */
    public InternalBackupDetailItem init(Context mContext, String mFormatTime, String mFormatDate, JSONObject mJson) {

        name = mJson.optString("name");
        destination = mJson.optString("destination");

        if (!mJson.isNull("sources")) {
            JSONObject mSourcesJson = mJson.optJSONObject("sources");
            sourceFiles = toArray(mSourcesJson.optJSONArray("files"));
            sourceFolders = toArray(mSourcesJson.optJSONArray("folders"));
        }

        if (!mJson.isNull("schedule")) {
            JSONObject mScheduleJson = mJson.optJSONObject("schedule");
            Schedule mSchedule = new Schedule();
            mSchedule.setType(mScheduleJson.optString("type"));
            mSchedule.setTime(mScheduleJson.optString("hour"), mScheduleJson.optString("minute"), mFormatTime);
            mSchedule.setPeriod(mContext, mScheduleJson);
            schedule = mSchedule;
        }

        // act=progress answers with one entry per requested id; a single id is asked for.
        JSONArray mProgresses = mJson.optJSONArray("progresses");
        if (mProgresses != null && mProgresses.length() > 0) {
            JSONObject mProgressJson = mProgresses.optJSONObject(0);
            Progresses mProgress = new Progresses();
            mProgress.errorCode = mProgressJson.optString("error_code");
            mProgress.done = mProgressJson.optLong("done");
            mProgress.total = mProgressJson.optLong("total");
            mProgress.runningSecond = mProgressJson.optLong("running_seconds");

            if (!mProgressJson.isNull("file")) {
                JSONObject mFileJson = mProgressJson.optJSONObject("file");
                ProgressFile mFile = new ProgressFile();
                mFile.done = mFileJson.optLong("done");
                mFile.total = mFileJson.optLong("total");
                mFile.path = mFileJson.optString("path");
                mProgress.file = mFile;
            }
            progress = mProgress;
        }

        return this;
    }

    private static String[] toArray(JSONArray mArray) {
        if (mArray == null) {
            return null;
        }
        String[] mValues = new String[mArray.length()];
        for (int i = 0; i < mArray.length(); i++) {
            mValues[i] = mArray.optString(i);
        }
        return mValues;
    }

    public String getName() {
        return name;
    }

    public String getDestination() {
        return destination;
    }

    public String[] getSourceFiles() {
        return sourceFiles;
    }

    public String[] getSourceFolders() {
        return sourceFolders;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public Progresses getProgress() {
        return progress;
    }

    /**
     * When the task runs: daily, weekly on some weekdays, or monthly on one day of the month.
     */
    public class Schedule {
        private int type;
        private String time;
        private String period;

        /**
         * @return the string resource naming the schedule type
         */
        public int getType() {
            return type;
        }

        private void setType(String mType) {
            if (mType.equalsIgnoreCase("weekly")) {
                type = R.string.INITIAL_FRQUENCE_WEEKLY;
            } else if (mType.equalsIgnoreCase("monthly")) {
                type = R.string.INITIAL_FRQUENCE_MONTHLY;
            } else {
                type = R.string.INITIAL_FRQUENCE_DAILY;
            }
        }

        public String getTime() {
            return time;
        }

        /**
         * Same rendering as InternalBackupItem.Time: code 1 gives 24-hour time, any other number
         * 12-hour time with the AM/PM marker. On a parse failure hour:minute is kept.
         */
        private void setTime(String hour, String minute, String mTimeFormat) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String formatedTime = hour + ":" + minute;
            try {
                Date date = format.parse(formatedTime);
                SimpleDateFormat format1 = new SimpleDateFormat(
                        Integer.parseInt(mTimeFormat) == 1 ? "HH:mm" : "a hh:mm", Locale.getDefault());
                formatedTime = format1.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            time = formatedTime;
        }

        /**
         * @return the weekdays of a weekly schedule, the day of a monthly one, or null
         */
        public String getPeriod() {
            return period;
        }

        /**
         * Weekdays come as numbers 1 (Sunday) to 7 (Saturday), as in java.util.Calendar.
         */
        private void setPeriod(Context mContext, JSONObject mScheduleJson) {
            JSONArray mWeekdays = mScheduleJson.optJSONArray("weekdays");
            if (type == R.string.INITIAL_FRQUENCE_WEEKLY && mWeekdays != null) {
                String[] mNames = DateFormatSymbols.getInstance(
                        mContext.getResources().getConfiguration().locale).getWeekdays();
                StringBuilder mPeriod = new StringBuilder();
                for (int i = 0; i < mWeekdays.length(); i++) {
                    int mDay = mWeekdays.optInt(i);
                    if (mDay >= 1 && mDay <= 7) {
                        mPeriod.append(mPeriod.length() == 0 ? "" : ", ").append(mNames[mDay]);
                    }
                }
                period = mPeriod.toString();
            } else if (type == R.string.INITIAL_FRQUENCE_MONTHLY && !mScheduleJson.isNull("monthday")) {
                period = mScheduleJson.optString("monthday");
            }
        }
    }

    /**
     * Progress of a running task. An empty error code means it is still running; "5005" means it
     * has finished.
     */
    public class Progresses {
        private String errorCode;
        private long done;
        private long total;
        private long runningSecond;
        private ProgressFile file;

        public String getErrorCode() {
            return errorCode;
        }

        public long getDone() {
            return done;
        }

        public long getTotal() {
            return total;
        }

        public long getRunningSecond() {
            return runningSecond;
        }

        public ProgressFile getFile() {
            return file;
        }
    }

    /**
     * The file being copied: bytes done of its total, and its path.
     */
    public class ProgressFile {
        private long done;
        private long total;
        private String path;

        public long getDone() {
            return done;
        }

        public long getTotal() {
            return total;
        }

        public String getPath() {
            return path;
        }
    }
}
