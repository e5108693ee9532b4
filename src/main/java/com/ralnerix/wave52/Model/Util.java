/*
 * Static helpers for the date strings exchanged with the server, for checking connectivity and for
 * a one-button alert. Parsing and formatting use SimpleDateFormat with Locale.US, and every step
 * except getDate's parse uses the device's default time zone.
 */
package com.ralnerix.wave52.Model;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Util {
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Turns the server's UTC date into the device's local time, both in DATE_PATTERN.
     */
    public static String getDate(String utcDate) {
        SimpleDateFormat utcFormat = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        // The input is read as UTC and convertDateToString formats it in the default zone: 20:00
        // UTC comes out as 01:30 of the next day on a device set to +05:30.
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return convertDateToString(utcFormat.parse(utcDate), DATE_PATTERN);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable string is returned unchanged, so callers always get a string back.
            return utcDate;
        }
    }

    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH rolls over into the next or previous month, and a negative count
        // moves back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static Date convertToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            // Returns null on a parse failure, so callers must check the result before using it.
            return null;
        }
    }

    public static String convertDateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Having no active network counts as offline.
        return info != null && info.isConnected();
    }

    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
