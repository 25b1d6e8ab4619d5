package as.arc.aicontrol.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.aicontrol.initial.InitialConfig;
import as.arc.aicontrol.initial.InitialSetupTime;
import as.arc.nasmaster.R;

import com.velveza.library.login.LoginTool;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helpers shared by the screens: the HTTP(S) form post to the NAS, messages, size, time and date
 * texts, fonts, and the checks of names, mail addresses and passwords.
 */
public class Tools {
	private static final String TAG = Tools.class.getSimpleName();
	/** Reply of sendPostDataToInternet when the NAS cannot be reached at all. */
	public static final String NETWORK_ERROR = "network-error";
	private static final int DEFAULT_TIMEOUT = 10000;
	/** The manifest's signature permission that a sender to the app's own receivers must hold before Android 13. */
	public static final String LOCAL_BROADCAST = "as.arc.nasmaster.permission.LOCAL_BROADCAST";
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	private Context context;
	/** Country of the phone's locale, such as "US". */
	public String countryCode;

	public Tools(Context context) {
		this.context = context;
		countryCode = context.getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Registers a receiver of the app's own broadcasts so that other apps cannot reach it: not
	 * exported from Android 13, and before that open only to senders holding LOCAL_BROADCAST.
	 */
	public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, LOCAL_BROADCAST, null);
		}
	}

	// ------------------------------------------------------------------ network

	public String sendPostDataToInternet(Context context, String url, Map<String, String> params) {
		return sendPostDataToInternet(context, url, params, DEFAULT_TIMEOUT);
	}

	/**
	 * Posts params form-encoded and returns the reply's body. Returns "network-error" when the
	 * phone has no network or the NAS cannot be reached, and null when the NAS does not answer in
	 * timeout milliseconds or answers with an HTTP error.
	 */
	public String sendPostDataToInternet(Context context, String url, Map<String, String> params, int timeout) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return NETWORK_ERROR;
		}
		HttpURLConnection conn = null;
		try {
			conn = LoginTool.open(url, timeout);
			LoginTool.sendForm(conn, params == null ? new HashMap<String, String>() : params);
			if (conn.getResponseCode() >= 400) {
				Log.w(TAG, url + ": HTTP " + conn.getResponseCode());
				return null;
			}
			return LoginTool.read(conn.getInputStream());
		} catch (SocketTimeoutException e) {
			Log.w(TAG, url + ": " + e);
			return null;
		} catch (Exception e) {
			Log.w(TAG, url + ": " + e);
			return NETWORK_ERROR;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Posts params and returns the reply, or the text to show instead: the network error message,
	 * or null when the NAS did not answer.
	 */
	public String cgi_return_msg(Context context, String url, Map<String, String> params) {
		String result = sendPostDataToInternet(context, url, params);
		if (NETWORK_ERROR.equalsIgnoreCase(result)) {
			return context.getString(R.string.NETWORK_ERROR);
		}
		return result;
	}

	// ------------------------------------------------------------------ messages

	/** Shows msg briefly, or longer when longTime is true (from any thread). */
	public void showInfo(final String msg, final boolean longTime) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Shows what went wrong in a failed reply ({"success":false,"error_code":N}): the message of
	 * the error code, with the code.
	 */
	public void showErrorMsgInfo(Define.actErrorType type, JSONObject json) {
		int code = json == null ? -1 : json.optInt("error_code", -1);
		Log.w(TAG, type.name() + " failed: " + json);
		String msg;
		switch (code) {
		case 5000:
			msg = context.getString(R.string.SESSION_TIMEOUT);
			break;
		case 5001:
			msg = context.getString(R.string.ERROR_PERMISSION_DENIED);
			break;
		case 5005:
			msg = context.getString(R.string.ERROR_NOT_EXIST);
			break;
		case 5023:
			msg = context.getString(R.string.ERROR_BUSY);
			break;
		default:
			msg = context.getString(R.string.UNKNOWN_ERROR);
			break;
		}
		showInfo(code == -1 ? msg : context.getString(R.string.ERROR_WITH_CODE, msg, code), true);
	}

	/** Shows msg as a notification with the icon; alert adds the default sound and vibration. */
	public void notifyUser(String msg, int icon, boolean alert) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg)
				.setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		}
		if (alert) {
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		}
		manager.notify((int) (System.currentTimeMillis() / 1000), builder.build());
	}

	/** A string stored under key in the app's preferences (Define.PREF), "" if none. */
	public String getSharePreferences(String key) {
		return context.getSharedPreferences(Define.PREF, Context.MODE_PRIVATE).getString(key, "");
	}

	// ------------------------------------------------------------------ sizes and numbers

	/** A number format with at most digits decimals, "." as the point and no grouping. */
	public static NumberFormat getCustomNumberFormat(int digits) {
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
		format.setGroupingUsed(false);
		format.setMaximumFractionDigits(digits);
		return format;
	}

	private static int unitIndex(double bytes) {
		int unit = 0;
		while (Math.abs(bytes) >= 1024 && unit < UNITS.length - 1) {
			bytes /= 1024;
			unit++;
		}
		return unit;
	}

	/** The number part of a size in bytes, in the largest unit under 1024: 1536 gives "1.5". */
	public String getSizeValue(double bytes) {
		return getCustomNumberFormat(2).format(bytes / Math.pow(1024, unitIndex(bytes)));
	}

	/** The unit part of a size in bytes: 1536 gives "KB". */
	public String getSizeUnit(double bytes) {
		return UNITS[unitIndex(bytes)];
	}

	/** A size in bytes as text: 1536 gives "1.5 KB". */
	public String getUnitSize(double bytes) {
		return getSizeValue(bytes) + " " + getSizeUnit(bytes);
	}

	// ------------------------------------------------------------------ times and dates

	/** A number of seconds as hh:mm:ss ("3725" gives "01:02:05"); other text is returned as is. */
	public String getTime(String seconds) {
		long total;
		try {
			total = (long) Double.parseDouble(seconds);
		} catch (Exception e) {
			return seconds;
		}
		return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, total / 60 % 60, total % 60);
	}

	/** The date and time the given number of seconds from now, as when a block ends. */
	public String secondsStrToDate(String seconds) {
		try {
			long millis = System.currentTimeMillis() + (long) (Double.parseDouble(seconds) * 1000);
			return new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(new Date(millis));
		} catch (Exception e) {
			return seconds;
		}
	}

	/** A point in time as a date: time in milliseconds, or in seconds when unit is "s". */
	public String millisecondsStrToDate(String time, String unit) {
		try {
			long millis = (long) Double.parseDouble(time);
			if ("s".equalsIgnoreCase(unit)) {
				millis *= 1000;
			}
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
		} catch (Exception e) {
			return time;
		}
	}

	/**
	 * Sets the setup's date and time to the phone's now, in the form the NAS's firmware takes
	 * (MMDDhhmmYYYY.00 from 3.1.0.RFF0 on, else YYYYMMDDhhmm.00), and the time zone to the
	 * phone's when none was read from the NAS.
	 */
	public void setDefaultInitialDateTime() {
		Date now = Calendar.getInstance().getTime();
		if (LoginTool.isValidAdmVersion("3.1.0.RFF0", InitialConfig.version)) {
			InitialConfig.setTime(new SimpleDateFormat("MMddHHmmyyyy", Locale.US).format(now) + ".00");
		} else {
			InitialConfig.setTime(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(now) + ".00");
		}
		if (InitialConfig.timezone == null) {
			InitialSetupTime.setTimeZone();
		}
	}

	// ------------------------------------------------------------------ text

	/** Replaces each text in regular by the one at the same index in replace (plain text, no patterns). */
	public String replaceAllValueUseArray(String value, String[] regular, String[] replace) {
		for (int i = 0; i < regular.length; i++) {
			value = value.replace(regular[i], replace[i]);
		}
		return value;
	}

	/** Sets the font of view to the one at assetPath in the assets, such as "fonts/roboto/Roboto-Light.ttf". */
	public void setTextTypeface(TextView view, String assetPath) {
		view.setTypeface(getTypeface(assetPath));
	}

	/** Sets the font of every view to the one at assetPath in the assets. */
	public void setTextTypeface(String assetPath, TextView... views) {
		Typeface typeface = getTypeface(assetPath);
		for (TextView view : views) {
			view.setTypeface(typeface);
		}
	}

	private Typeface getTypeface(String assetPath) {
		synchronized (typefaces) {
			Typeface typeface = typefaces.get(assetPath);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
				typefaces.put(assetPath, typeface);
			}
			return typeface;
		}
	}

	// ------------------------------------------------------------------ checks

	public boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** Whether name holds none of the characters a folder name may not have: / \ : * ? " < > | */
	public boolean isFolderNameValid(String name) {
		return !name.matches(".*[/\\\\:*?\"<>|].*");
	}

	/** Whether password keeps the firmware's rules; see isPasswordValidMap. */
	public boolean isPasswordValid(String password, boolean isAfterAdm300, String account) {
		return Boolean.TRUE.equals(isPasswordValidMap(password, isAfterAdm300, account).get("success"));
	}

	/**
	 * Checks a password against the firmware's rules and returns "success" (Boolean) and, when it
	 * fails, "msg" (the text to show). Every firmware takes 1 to 64 printable ASCII characters.
	 * From 3.0.0.R6B1 on (isAfterAdm300) a password also needs at least 8 characters, no spaces,
	 * and must not contain the account name.
	 */
	public Map<String, Object> isPasswordValidMap(String password, boolean isAfterAdm300, String account) {
		Map<String, Object> map = new HashMap<String, Object>();
		int min = isAfterAdm300 ? 8 : 1;
		String msg = null;
		if (password == null || password.length() < min || password.length() > 64) {
			msg = context.getString(R.string.PWD_RULE_LENGTH, min, 64);
		} else if (!password.matches(isAfterAdm300 ? "[\\x21-\\x7E]+" : "[\\x20-\\x7E]+")) {
			msg = context.getString(R.string.PWD_RULE_CHARS);
		} else if (isAfterAdm300 && account != null && account.length() > 0
				&& password.toLowerCase(Locale.US).contains(account.toLowerCase(Locale.US))) {
			msg = context.getString(R.string.PWD_RULE_ACCOUNT);
		}
		map.put("success", msg == null);
		if (msg != null) {
			map.put("msg", msg);
		}
		return map;
	}
}
