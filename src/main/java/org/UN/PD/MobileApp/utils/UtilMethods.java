/*
 * Holds shared static state: the current screen, the application context, the install's id and a
 * lazily made cache database handler. initialize (or initializeDeviceUUID) must run before
 * anything that needs the application context, above all getDatabaseHandler. Most helpers prefer
 * mActivity and fall back to appContext. All simple message dialogs go through one builder. Date
 * helpers try the formats of Constants.dateFormat in array order. addToCalendar works against the
 * system calendar provider: it checks permission, checks for a duplicate, picks a calendar,
 * inserts the event and then an optional reminder.
 */
package org.UN.PD.MobileApp.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.UN.PD.MobileApp.calendar.caching.DatabaseHandler;

/**
 * Static helpers shared by the screens: device checks, dialogs, formatting, the offline cache and
 * the device calendar.
 */
public class UtilMethods {

	/**
	 * Replaced on every initialize call. The Play services check and its dialog use it directly,
	 * so they need initialize to have run first.
	 */
	public static Activity mActivity;
	public static Typeface customFont;
	public static Typeface customFontTutorial;

	/**
	 * The application context outlives any one screen, so it serves as the fallback context and
	 * builds the database handler.
	 */
	private static Context appContext;
	private static DatabaseHandler databaseHandler;
	/**
	 * Null until initializeDeviceUUID has run.
	 */
	private static String deviceUUID;

	public static void initialize(Activity activity) {
		mActivity = activity;
		appContext = activity.getApplicationContext();
		initializeDeviceUUID(activity);
	}

	public static boolean isTablet() {
		// Uses the live screen's resources so its current configuration counts. With no context at
		// all the result is false. For example, 411 dp gives false and 600 dp gives true.
		Context context = mActivity != null ? mActivity : appContext;
		return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isNetworkAvailable() {
		return isNetworkAvailable(mActivity != null ? mActivity : appContext);
	}

	/**
	 * A null context returns false before any system service is asked. A null active network also
	 * counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isGooglePlayServiceAvailable() {
		try {
			// Only tests that the package is installed; its version and enabled state are not
			// checked.
			mActivity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * If no app can open the store link, the exception is logged and the dialog simply closes.
	 */
	public static void showGooglePlayServiceDownloadDialog() {
		new AlertDialog.Builder(mActivity)
				.setTitle("Google Play services")
				.setMessage("Notifications need Google Play services, which are missing on this device.")
				.setPositiveButton("Get it", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.google.android.gms")));
						} catch (Exception e) {
							Log.e(Constants.LOG_TAG, "Play Store not available " + e.getMessage());
						}
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}

	public static void showNetworkErrorDialog(Activity activity) {
		showMessageDialog(activity, "No network connection",
				"Please check your internet connection and try again.");
	}

	public static void showDataNotFoundDialog(Activity activity) {
		showMessageDialog(activity, "No data", "No data was found. Please try again later.");
	}

	public static void showPostingAllowExpressInterestSuccessfullDialog(Activity activity, String message) {
		showMessageDialog(activity, "Interest expressed", message);
	}

	/**
	 * Any exception while building or showing the dialog is logged and the dialog is skipped. The
	 * single "OK" button is the negative one and only dismisses.
	 */
	private static void showMessageDialog(Activity activity, String title, String message) {
		try {
			new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
					.setCancelable(true).setNegativeButton("OK", null).show();
		} catch (Exception e) {
			Log.d(Constants.LOG_TAG, "showMessageDialog " + e.getMessage());
		}
	}

	public static boolean isValidString(String value) {
		// Trims before both tests, so "  " and " NULL " are invalid.
		return value != null && value.trim().length() > 0 && !value.trim().equalsIgnoreCase("null");
	}

	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * Reads the date with the first of Constants.dateFormat that fits; null when none does.
	 */
	public static Date parseDateToDate(String date) {
		if (date == null) {
			return null;
		}
		// The first format that parses wins. SimpleDateFormat.parse is lenient by default and may
		// read only a prefix of the text, so an earlier, looser format can accept text meant for a
		// later one.
		for (String format : Constants.dateFormat) {
			try {
				// A new formatter per attempt, because SimpleDateFormat is not thread-safe.
				// Locale.US makes month names parse whatever the device language is.
				return new SimpleDateFormat(format, Locale.US).parse(date.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

	/**
	 * Server date (Constants.dateFormat[0]) to display text (Constants.dateFormat[1]); null when
	 * the date can't be read.
	 */
	public static String parseDateToString(String date) {
		Date parsed = parseDateToDate(date);
		if (parsed == null) {
			return null;
		}
		// Input may match any listed format, including dateFormat[1] itself, so already-formatted
		// text comes back unchanged.
		return new SimpleDateFormat(Constants.dateFormat[1], Locale.US).format(parsed);
	}

	public static String convertToCurrency(String value) {
		try {
			// "1234.5" gives "$1,234.50". Text that is not a number comes back as is, and null
			// comes back as null.
			return NumberFormat.getCurrencyInstance(Locale.US).format(Double.parseDouble(value));
		} catch (Exception e) {
			return value;
		}
	}

	public static BigDecimal truncateDecimal(double value) {
		// Going through String.valueOf keeps the short decimal form rather than the binary
		// expansion. RoundingMode.DOWN cuts toward zero: 19.999 gives 19.99 and -1.239 gives
		// -1.23.
		return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.DOWN);
	}

	public static float convertDpToPixel(float dp, Context context) {
		// One dp is one pixel at 160 dpi. At 480 dpi, 10 dp gives 30 px.
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}

	/**
	 * synchronized so two threads cannot build two handlers. It is built from appContext, so
	 * initialize must come first.
	 */
	public static synchronized DatabaseHandler getDatabaseHandler() {
		if (databaseHandler == null) {
			databaseHandler = new DatabaseHandler(appContext);
		}
		return databaseHandler;
	}

	public static long getCurrentDateInSeconds() {
		// Whole seconds since the epoch; the milliseconds are dropped by integer division.
		return System.currentTimeMillis() / 1000;
	}

	public static String getDeviceUUID() {
		return deviceUUID;
	}

	/**
	 * One random id per installation, kept in the settings preferences.
	 */
	public static void initializeDeviceUUID(Context context) {
		// appContext is set only when empty, so this can run before initialize from any context.
		// The early return keeps the first id for the life of the process.
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		if (deviceUUID != null) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(Constants.PREF_SETTINGS, Context.MODE_PRIVATE);
		deviceUUID = preferences.getString("device_uuid", null);
		if (deviceUUID == null) {
			deviceUUID = UUID.randomUUID().toString();
			// commit is synchronous, so the id is on disk before this returns and later launches
			// read the same one. Clearing app data makes a new id.
			preferences.edit().putString("device_uuid", deviceUUID).commit();
		}
	}

	public static void sendEmail(Activity activity, String subject, String html) {
		// The HTML goes out twice: styled in EXTRA_TEXT for apps that read only text, and raw in
		// EXTRA_HTML_TEXT. The chooser lets the user pick the app each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));
		intent.putExtra(Intent.EXTRA_HTML_TEXT, html);
		activity.startActivity(Intent.createChooser(intent, "Send e-mail"));
	}

	/**
	 * Adds the event to the first writable calendar of the device, tagged with the nid so the same
	 * record is added only once; with alarm a reminder goes off a day before the start.
	 */
	public static void addToCalendar(Context context, String title, String location, String details,
			long startMs, long endMs, boolean alarm, String nid) {
		// Without the permission, an activity asks for read and write and returns without adding
		// anything, so the user must tap again after granting. Any other context returns silently.
		if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			if (context instanceof Activity) {
				((Activity) context).requestPermissions(new String[] { Manifest.permission.READ_CALENDAR,
						Manifest.permission.WRITE_CALENDAR }, 0);
			}
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		// The duplicate check matches UID_2445 against nid and skips rows marked deleted. A null
		// cursor counts as not added.
		Cursor cursor = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] { CalendarContract.Events._ID },
				CalendarContract.Events.UID_2445 + "=? AND " + CalendarContract.Events.DELETED + "=0", new String[] { nid }, null);
		boolean added = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		if (added) {
			Toast.makeText(context, "This event is already in your calendar", Toast.LENGTH_SHORT).show();
			return;
		}
		long calendarId = -1;
		// Takes the first calendar at contributor access or above, which means a writable one. Row
		// order is whatever the provider returns, and -1 stays the value when no calendar is
		// found.
		cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[] { CalendarContract.Calendars._ID },
				CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
				new String[] { String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				calendarId = cursor.getLong(0);
			}
			cursor.close();
		}
		if (calendarId == -1) {
			Toast.makeText(context, "No calendar found on this device", Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		values.put(CalendarContract.Events.TITLE, title);
		values.put(CalendarContract.Events.EVENT_LOCATION, location);
		values.put(CalendarContract.Events.DESCRIPTION, details);
		values.put(CalendarContract.Events.DTSTART, startMs);
		values.put(CalendarContract.Events.DTEND, endMs);
		// The provider requires a time zone for timed events. startMs and endMs are epoch
		// milliseconds, so the zone affects only how the event is shown.
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		values.put(CalendarContract.Events.HAS_ALARM, alarm ? 1 : 0);
		values.put(CalendarContract.Events.UID_2445, nid);
		// A null uri means the insert failed. On success, the new event's id is the uri's last
		// path segment.
		Uri event = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
		if (event == null) {
			Toast.makeText(context, "The event could not be added to your calendar", Toast.LENGTH_SHORT).show();
			return;
		}
		if (alarm) {
			ContentValues reminder = new ContentValues();
			reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(event.getLastPathSegment()));
			// 24 * 60 = 1440 minutes before DTSTART.
			reminder.put(CalendarContract.Reminders.MINUTES, 24 * 60);
			reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
		}
		Toast.makeText(context, "Added to your calendar", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads in 4 KB chunks and decodes as UTF-8 only at the end, so a multibyte character split
	 * across chunks stays whole. Any failure, such as a missing asset, is logged and returns null.
	 */
	public static String getStringFromAssets(Context context, String fileName) {
		try {
			InputStream input = context.getAssets().open(fileName);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = input.read(buffer)) != -1;) {
				output.write(buffer, 0, read);
			}
			input.close();
			return output.toString("UTF-8");
		} catch (Exception e) {
			Log.e(Constants.LOG_TAG, "getStringFromAssets " + fileName + " " + e.getMessage());
			return null;
		}
	}

	/**
	 * Ripple colours: the pressed colour over the normal one of each home tile and of list rows.
	 */
	private static ColorStateList pressedColorStateList(String pressed, String normal) {
		// ColorStateList takes the first spec that matches. The empty spec matches every state, so
		// it must come last or the pressed colour would never show. An unparsable colour text
		// throws.
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
				new int[] { Color.parseColor(pressed), Color.parseColor(normal) });
	}

	/**
	 * Each getter builds a new list on every call, with the same pressed-then-normal layout.
	 */
	public static ColorStateList getColorStateList() {
		return pressedColorStateList("#C5E8FD", "#F1F0EB");
	}

	public static ColorStateList getBusinessOppColorStateList() {
		return pressedColorStateList("#80CBC4", "#E0F2F1");
	}

	public static ColorStateList getAboutColorStateList() {
		return pressedColorStateList("#90C4EC", "#E3F0FA");
	}

	public static ColorStateList getStatisticsColorStateList() {
		return pressedColorStateList("#CE93D8", "#F3E5F5");
	}

	public static ColorStateList getAwardsColorStateList() {
		return pressedColorStateList("#FFCC80", "#FFF0E0");
	}

	public static ColorStateList getResourcesColorStateList() {
		return pressedColorStateList("#BCAAA4", "#EFEBE9");
	}

	public static ColorStateList getBulletinColorStateList() {
		return pressedColorStateList("#EF9A9A", "#FBE9E9");
	}

	public static ColorStateList getContactColorStateList() {
		return pressedColorStateList("#9FA8DA", "#E8E8F5");
	}

	public static ColorStateList getEventsColorStateList() {
		return pressedColorStateList("#A5D6A7", "#E8F5E9");
	}
}
