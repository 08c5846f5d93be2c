package com.dorrevex.printerzips.controller.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dorrevex.printerzips.R;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers for text checks, dates, ids and the app's state.
 */
public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * The same rule as PolaroidWelcomeActivity.isValidEmail: name parts of letters, digits, '_'
     * and '-' joined by dots, '@', a domain of dotted parts and a top level of 2 or more letters.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    /**
     * Letters only in each word, words separated by single spaces or an apostrophe, hyphen or dot
     * inside a word: "Ann Lee", "Jean-Luc O'Neil". Digits and other symbols are refused.
     */
    private static final Pattern FULL_NAME_PATTERN = Pattern.compile(
            "^\\p{L}+([ '.-]+\\p{L}+)*\\.?$");

    /**
     * The youngest age, in years, a birth date may give.
     */
    private static final int MINIMUM_AGE = 13;

    public static boolean isStringEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Returns "" for null, otherwise the value itself.
     */
    public static String isStringNull(String value) {
        return value == null ? "" : value;
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Leading and trailing spaces are ignored.
     */
    public static boolean validaFullname(String fullName) {
        return fullName != null && FULL_NAME_PATTERN.matcher(fullName.trim()).matches();
    }

    /**
     * month is zero-based, as in Calendar: 0 gives "Jan", in English so that "MMM" parses it back.
     */
    public static String getMonthShortName(int month) {
        return new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[month];
    }

    /**
     * Rewrites a date from one pattern to another (English month names). A date that doesn't
     * parse is returned unchanged.
     */
    public static String dateFormat(String date, String inPattern, String outPattern) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, Locale.ENGLISH);
            in.setLenient(false);
            Date parsed = in.parse(date);
            return new SimpleDateFormat(outPattern, Locale.ENGLISH).format(parsed);
        } catch (ParseException | NullPointerException e) {
            Log.e(TAG, "dateFormat: " + date + " is not " + inPattern);
            return date;
        }
    }

    /**
     * Checks a birth date given as yyyy-MM-dd. Returns "" when it is a real date, not in the
     * future and at least MINIMUM_AGE years ago; otherwise the message to show.
     */
    public static String validateDate(Context context, String date) {
        Date birth;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            format.setLenient(false);
            birth = format.parse(date);
        } catch (ParseException | NullPointerException e) {
            return context.getString(R.string.invalid_birth_date);
        }
        Calendar today = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        if (born.after(today)) {
            return context.getString(R.string.invalid_birth_date);
        }
        Calendar youngest = (Calendar) born.clone();
        youngest.add(Calendar.YEAR, MINIMUM_AGE);
        if (youngest.after(today)) {
            return context.getString(R.string.minimum_age_error, MINIMUM_AGE);
        }
        return "";
    }

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String getUniqueId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The time printed on a photo, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * True while a process of this app runs in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInternetAvailable(Context context) {
        return NetworkUtils.isInternetAvailable(context);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static File getOutputMediaFile(Context context, int type) {
        return Global.getOutputMediaFile(context, type);
    }

    public static File getLivePhotoboothOutputMediaFile(Context context) {
        return Global.getLivePhotoboothOutputMediaFile();
    }
}
