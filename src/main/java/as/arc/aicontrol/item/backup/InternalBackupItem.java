/*
 * Turns one backup schedule's JSON object into a model ready for display. init copies the
 * top-level strings, then builds the optional nested Time values for the next and last run and an
 * optional Progress with its optional ProgressFile. Setting the status also picks the color, hint
 * text and icon resources shown for it. Each Time converts its raw year, month, day, hour and
 * minute strings into text in the formats chosen by the two numeric selectors passed to init,
 * which is why those selectors are stored before any Time is built.
 */
package as.arc.aicontrol.item.backup;

import as.arc.nasmaster.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class InternalBackupItem {
    private String id;
    private String name;

    private Time nextTime;
    private Time lastTime;
    private String failedCode;

    private Progress progress;

    /**
     * Set by setStatus from the status code; these hold resource ids from R, not colors or text
     * themselves.
     */
    private int resourceColor;
    private int resourceIcon;
    private int statusHint;

    /**
     * Numeric format selectors kept as strings; each Time parses them with Integer.parseInt, so a
     * non-numeric value throws NumberFormatException once a time or date has parsed.
     */
    private String formatTime;
    private String formatDate;

    private String status;

    /**
     * Fills this item in place and returns it for chaining. mJson must not be null, and its status
     * must parse as an integer: optString yields "" for a missing key, and setStatus then throws
     * NumberFormatException with id and name already set. Absent next_time, last_time or progress
     * keys leave those fields null.
     */
    public InternalBackupItem init(String mFormatTime, String mFormatDate, JSONObject mJson) {

        // Stored first because the Time blocks below read them back through getFormatTime and
        // getFormatDate.
        setFormatTime(mFormatTime);
        setFormatDate(mFormatDate);

        setId(mJson.optString("id"));
        setName(mJson.optString("name"));
        setStatus(mJson.optString("status"));
        setFailedCode(mJson.optString("fail_code"));


        // isNull is true for an absent key and for a JSON null alike; either way nextTime stays
        // null, so callers must null-check getNextTime.
        if (!mJson.isNull("next_time")) {
            JSONObject mTimeJson = mJson.optJSONObject("next_time");
            Time mTime = new Time();
            mTime.setYear(mTimeJson.optString("year"));
            mTime.setMonth(mTimeJson.optString("month"));
            mTime.setDay(mTimeJson.optString("day"));
            mTime.setHour(mTimeJson.optString("hour"));
            mTime.setMinute(mTimeJson.optString("minute"));
            // Must follow the five component setters, since formatting reads hour, minute, year,
            // month and day; called earlier it would see nulls, fail to parse "null:null" and keep
            // that raw text.
            mTime.setFormatedTime(getFormatTime());
            mTime.setFormatedDate(getFormatDate());
            setNextTime(mTime);
        }

        // Built the same way as next_time above; a change to one block usually needs the same
        // change here.
        if (!mJson.isNull("last_time")) {
            JSONObject mTimeJson = mJson.optJSONObject("last_time");
            Time mTime = new Time();
            mTime.setYear(mTimeJson.optString("year"));
            mTime.setMonth(mTimeJson.optString("month"));
            mTime.setDay(mTimeJson.optString("day"));
            mTime.setHour(mTimeJson.optString("hour"));
            mTime.setMinute(mTimeJson.optString("minute"));
            mTime.setFormatedTime(getFormatTime());
            mTime.setFormatedDate(getFormatDate());
            setLastTime(mTime);
        }

        if (!mJson.isNull("progress")) {
            JSONObject mProgressJson = mJson.optJSONObject("progress");
            Progress mProgress = new Progress();
            mProgress.setDone(mProgressJson.optString("done"));
            mProgress.setTotal(mProgressJson.optString("total"));
            // The JSON key is running_seconds; the value stays an unparsed string.
            mProgress.setRunningSecond(mProgressJson.optString("running_seconds"));

            // The file entry is optional even when progress is present, so getProgress().getFile()
            // can be null.
            if (!mProgressJson.isNull("file")) {
                JSONObject mProgressFileJson = mProgressJson.optJSONObject("file");
                ProgressFile mProgressFile = new ProgressFile();
                mProgressFile.setDone(mProgressFileJson.optString("done"));
                mProgressFile.setPath(mProgressFileJson.optString("path"));
                mProgressFile.setTotal(mProgressFileJson.optString("total"));
                mProgress.setFile(mProgressFile);
            }
            setProgress(mProgress);
        }


        return this;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    /**
     * @return id This is item ID
     */
    public String getId() {
        return id;
    }

    /**
     * @param id This is item id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return name Backup schedule name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name Backup schedule name
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
        // Code 4 is the only one that gets the pause icon; every other code gets the start icon.
        // For example "4" gives status_backingup, STATUS_BACKINGUP and item_pause. The field is
        // assigned before parsing, so a non-numeric string is stored and then throws
        // NumberFormatException, leaving the three resources unchanged.
        switch (Integer.parseInt(status)) {
            case 0:
                setResourceColor(R.color.status_finish);
                setStatusHint(R.string.STATUS_FINISHED);
                setResourceIcon(R.drawable.item_start);
                break;
            case 1:
                setResourceColor(R.color.status_error);
                setStatusHint(R.string.STATUS_FAILED);
                setResourceIcon(R.drawable.item_start);
                break;
            // Codes 2, 3 and 5 share the abort color and differ only in hint text.
            case 2:
                setResourceColor(R.color.status_abort);
                setStatusHint(R.string.STATUS_NEVER_EXE);
                setResourceIcon(R.drawable.item_start);
                break;
            case 3:
                setResourceColor(R.color.status_abort);
                setStatusHint(R.string.STATUS_CANNOT_RETRIVE);
                setResourceIcon(R.drawable.item_start);
                break;
            case 4:
                setResourceColor(R.color.status_backingup);
                setStatusHint(R.string.STATUS_BACKINGUP);
                setResourceIcon(R.drawable.item_pause);
                break;
            case 5:
                setResourceColor(R.color.status_abort);
                setStatusHint(R.string.STATUS_ABORTED);
                setResourceIcon(R.drawable.item_start);
                break;
            // Any code outside 0 to 5, such as "9" or "-1", is shown the same as 5.
            default:
                setResourceColor(R.color.status_abort);
                setStatusHint(R.string.STATUS_ABORTED);
                setResourceIcon(R.drawable.item_start);
                break;
        }
    }

    public int getResourceColor() {
        return resourceColor;
    }

    public void setResourceColor(int resourceColor) {
        this.resourceColor = resourceColor;
    }

    public int getStatusHint() {
        return statusHint;
    }

    /**
     * Private, as are the icon, Time and Progress setters, so outside code changes the hint and
     * icon only through setStatus and the nested values only through init.
     */
    private void setStatusHint(int statusHint) {
        this.statusHint = statusHint;
    }

    public int getResourceIcon() {
        return resourceIcon;
    }

    private void setResourceIcon(int resourceIcon) {
        this.resourceIcon = resourceIcon;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public String getFailedCode() {
        return failedCode;
    }

    public void setFailedCode(String failedCode) {
        this.failedCode = failedCode;
    }

    public Time getLastTime() {
        return lastTime;
    }

    private void setLastTime(Time lastTime) {
        this.lastTime = lastTime;
    }

    public Time getNextTime() {
        return nextTime;
    }

    private void setNextTime(Time nextTime) {
        this.nextTime = nextTime;
    }

    public Progress getProgress() {
        return progress;
    }

    private void setProgress(Progress progress) {
        this.progress = progress;
    }

    /**
     * Inner (non-static) class, so each instance belongs to an enclosing InternalBackupItem; path,
     * done and total stay raw strings.
     */
    public class ProgressFile {
        String path;
        String done;
        String total;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getDone() {
            return done;
        }

        public void setDone(String done) {
            this.done = done;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }

    /**
     * Overall progress: done, total and running seconds as unparsed strings, plus the optional
     * file entry.
     */
    public class Progress {
        ProgressFile file;
        String done;
        String total;
        String running_second;

        public String getDone() {
            return done;
        }

        public void setDone(String done) {
            this.done = done;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public String getRunningSecond() {
            return running_second;
        }

        public void setRunningSecond(String running_second) {
            this.running_second = running_second;
        }

        public ProgressFile getFile() {
            return file;
        }

        public void setFile(ProgressFile file) {
            this.file = file;
        }
    }

    /**
     * Component setters do not refresh the formatted texts, so setFormatedTime and setFormatedDate
     * must be called again after any component changes.
     */
    public class Time {

        private String formatedTime;
        private String formatedDate;

        private String year;
        private String month;
        private String day;
        private String hour;
        private String minute;

        public String getFormatedTime() {
            return formatedTime;
        }

        /**
         * Parses "hour:minute" with HH:mm, then reformats it by selector. For hour "14" and minute
         * "5", selector "1" gives "14:05" and selector "0" gives the locale's afternoon marker
         * then "02:05". If parsing fails, the raw concatenation is kept; a non-numeric selector
         * throws NumberFormatException, which is not caught.
         */
        public void setFormatedTime(String mTimeFormat) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // This local shadows the field and is the fallback stored when parsing fails.
            String formatedTime = hour + ":" + minute;
            try {
                Date date = format.parse(formatedTime);
                SimpleDateFormat format1;
                // 1 selects 24-hour text; 0 and any other value select 12-hour text with the AM/PM
                // marker first.
                switch (Integer.parseInt(mTimeFormat)) {
                    case 0:
                        format1 = new SimpleDateFormat("a hh:mm", Locale.getDefault());
                        break;
                    case 1:
                        format1 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        break;
                    default:
                        format1 = new SimpleDateFormat("a hh:mm", Locale.getDefault());
                        break;
                }
                formatedTime = format1.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.formatedTime = formatedTime;
        }


        public String getFormatedDate() {
            return formatedDate;
        }

        /**
         * Parses "year/month/day" with yyyy/MM/dd, then writes it in the layout picked by
         * mDateFormat, zero-padding month and day: month "3" and day "7" come out as "03" and
         * "07". If components are missing, optString gave "", so "//" fails to parse and is stored
         * as is.
         */
        public void setFormatedDate(String mDateFormat) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            String formatedDate = year + "/" + month + "/" + day;
            try {
                Date date = format.parse(formatedDate);
                SimpleDateFormat format1;
                // 0 and unknown values give year first with slashes, 1 and 2 keep year first with
                // dashes or dots, 3 to 5 put month first and 6 to 8 put day first, each trio using
                // slash, dash and dot in that order.
                switch (Integer.parseInt(mDateFormat)) {
                    case 0:
                        format1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                        break;
                    case 1:
                        format1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        break;
                    case 2:
                        format1 = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                        break;
                    case 3:
                        format1 = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                        break;
                    case 4:
                        format1 = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
                        break;
                    case 5:
                        format1 = new SimpleDateFormat("MM.dd.yyyy", Locale.getDefault());
                        break;
                    case 6:
                        format1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        break;
                    case 7:
                        format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                        break;
                    case 8:
                        format1 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                        break;
                    default:
                        format1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                        break;
                }
                formatedDate = format1.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            this.formatedDate = formatedDate;
        }

        public String getYear() {
            return year;
        }

        public void setYear(String year) {
            this.year = year;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getHour() {
            return hour;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public String getMinute() {
            return minute;
        }

        public void setMinute(String minute) {
            this.minute = minute;
        }
    }
}
