package com.valsaro.selfhelp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class to hold lots of useful utility methods
 */
public class Utils {
    /**
     * Both zip validators use this exact length.
     */
    private static final int SHORT_ZIP_LENGTH = 5;
    // Log preface indention
    private static final int LOG_INDENTION = 51;
    // Fake empty-string
    private static final String EMPTY_STRING = "";
    // The most commonly used date formats
    private static final String[] dateFormats = {"MM-dd-yyyy", "yyyy-MM-dd", "yyyyMMdd", "MM/dd/yy", "MM/dd/yyyy"};
    // The standard date format for parsing and formatting dates
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd-yy");
    // Used for temporarily storing the calling thread during file logging
    private static Thread sLastThreadFileLogged;
    // The subscriber id
    private static String sSubscriberId;

    /**
     * A utility for determining if a specified string is null or has zero length.
     *
     * @param string The string to evaluate
     * @return true if null or zero length
     */
    public static final boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static boolean isEmpty(CharSequence string) {
        return string == null || string.length() == 0;
    }

    /**
     * A utility for determining if a specified string is not null and not zero length.
     *
     * @param string The string to evaluate
     * @return true if not null and not zero length.
     */
    public static final boolean isNotEmpty(String string) {
        return string != null && string.length() > 0;
    }

    /**
     * A utility for determining if a specified string is blank, null or only contains whitespace.
     *
     * @param string The string to evaluate
     * @return true if null, blank or whitespace only
     */
    public static final boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * A utility for determining if a specified string is not blank or null and not only whitespace.
     *
     * @param string The string to evaluate
     * @return true if not null or not blank and not only whitespace
     */
    public static final boolean isNotBlank(String string) {
        return string != null && string.trim().length() > 0;
    }

    /**
     * A utility for determining if 2 strings are the same instance or have the same value.
     *
     * @param string1 The first string
     * @param string2 The second string
     * @return true if the same string-instance or equal string values.
     */
    public static final boolean stringsEqual(String string1, String string2) {
        // Two nulls count as equal; one null and one non-null do not.
        return string1 == string2 || string1 != null && string1.equals(string2);
    }

    /**
     * Takes a file size and returns it formated to the most applicable size (e.g. bytes, KB or MB).
     *
     * @param size The size value to be formatted
     * @return The formatted size value
     */
    public static final String formatSize(long size) {
        String suffix = " bytes";
        // Integer division truncates at each step. For example, 1536 gives "1 KB", and 1500000
        // gives 1464 KB and then "1 MB".
        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
            }
        }
        // Grouping follows the default locale, so 1023 may show as "1,023 bytes".
        DecimalFormat formatter = new DecimalFormat();
        formatter.setGroupingSize(3);
        String result = formatter.format(size);
        if (suffix != null) {
            result += suffix;
        }
        return result;
    }

    /**
     * A method for formatting numbers in quantities of 1000's (e.g., 0.84 GB, 14 MB).
     *
     * @param number The number to be formatted
     * @return The formatted string
     */
    public static final String formatLargeSize(long number) {
        String dataValue;
        // The threshold is 1000 MB but the divisor is 1024, so exactly 1000 MB shows as "0.98 GB".
        // Below the threshold, fractional megabytes are truncated, so 1.9 MB shows as "1 MB".
        float numberInMB = number / 1048576.0f;
        if (numberInMB >= 1000) {
            dataValue = String.format(Locale.US, "%.2f GB", numberInMB / 1024);
        } else {
            dataValue = String.format("%d MB", (int) numberInMB);
        }
        return dataValue;
    }

    public static final String formatLargeSizeWithFiveDecimals(long number) {
        String dataValue;
        float numberInMB = number / 1048576.0f;
        if (numberInMB >= 1000) {
            // This uses the default locale, so the decimal separator may be a comma. For example,
            // 1572864 bytes gives "1.50000 MB".
            dataValue = String.format("%.5f GB", numberInMB / 1024);
        } else {
            dataValue = String.format("%.5f MB", numberInMB);
        }
        return dataValue;
    }

    public static final String formatMBtoGBSize(long number) {
        String dataValue;
        // The input is already in megabytes. For example, 2048 gives "2.00 GB" and 999 gives "999
        // MB".
        float numberInMB = number;
        if (numberInMB >= 1000) {
            dataValue = String.format(Locale.US, "%.2f GB", numberInMB / 1024);
        } else {
            dataValue = String.format("%d MB", (int) numberInMB);
        }
        return dataValue;
    }

    /**
     * A utility for finding the index location of an object in a specified array, where
     * the target value is the exact same instance or equivalent in value ({@link Object#equals(java.lang.Object)})
     *
     * @param value The value to find
     * @param array The array to search
     * @return The array index or -1 if not found.
     */
    public static final int indexOf(Object value, Object[] array) {
        for (int i = 0; i < array.length; ++i) {
            Object o = array[i];
            // A null value matches only when a null element is reached first; a non-null element
            // before it makes value.equals throw.
            if (o == value || value.equals(o)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Dumps the contents of an object array to a String (easier than loop printing all the contents).
     * Useful for debugging and logging contents, not for file persisting.
     *
     * @param array The array to be printed.
     * @return The string value of the array.
     */
    public static final String arrayToString(Object[] array) {
        StringBuilder sb = new StringBuilder(64);
        sb.append('[');
        for (int i = 0; i < array.length; ++i) {
            sb.append(array[i]);
            if (i < (array.length - 1)) {
                sb.append(", ");
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Useful for formatting data amounts for displaying within a UI.
     * Note: Do not use this method for calculations and storing within a DB. This is only for UI use.
     *
     * @param x the number to be formatted.
     */
    public static final String tenthsToFixedString(int x) {
        // The input is in tenths. For example, 123 gives "12.3" and 5 gives "0.5".
        int thousands = x / 10;
        int hundreds = x - (thousands * 10);
        return new String(thousands + "." + hundreds);
    }

    /**
     * Helper function to quickly log info to LogCat with SelfHelp tags.
     * This should be used when dumping log info that is useful for debugging and
     * not actual errors.
     *
     * @param o The value to log--generally a String or other Object to log or convert toString().
     */
    public static final void d(Object o) {
        String text = getLogPreface() + o;
        Log.d("SelfHelp", text);
    }

    public static final void i(Object o) {
        String text = getLogPreface() + o;
        Log.i("SelfHelp", text);
    }

    /**
     * Helper function to quickly log errors to LogCat with SelfHelp tags.
     * Should be used when logging Exceptions or data that indicates invalid or broken code.
     *
     * @param o The value to log--generally a String or other Object to log or convert toString().
     */
    public static final void e(Object o) {
        String text;
        // Throwables get their full trace, causes included, instead of a single toString line.
        if (o instanceof Throwable) {
            text = getStackTrace(getLogPreface(), ((Throwable) o));
        } else {
            text = getLogPreface() + o;
        }
        Log.e("SelfHelp", text);
    }

    /**
     * Returns the the line number and method and class for that line that called the currently
     * running methods.
     *
     * @return The stack trace location of a call.
     */
    private static String getLogPreface() {
        String location;
        try {
            // Index 4 skips the stack-capture frames, this method and the d, i or e frame, so it
            // lands on whoever called the logging helper. This holds only while getLogPreface is
            // called directly from d, i or e. An extra wrapper frame shifts the reported location,
            // and a stack too short to reach index 4 throws and falls to the blank preface below.
            int stackSlideIndex = 4;
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String clazz = elements[stackSlideIndex].getClassName();
            int dotLocation = clazz.lastIndexOf('.');
            if (dotLocation != -1) {
                clazz = clazz.substring(dotLocation + 1);
            }
            location = "[" + clazz + "." + elements[stackSlideIndex].getMethodName()
                    + ":" + elements[stackSlideIndex].getLineNumber() + "] ";
            // Short prefixes are padded with spaces to 51 characters so the messages line up;
            // longer prefixes are left as they are.
            if (location.length() < LOG_INDENTION) {
                location += "                                                              ".substring(0, LOG_INDENTION - location.length());
            }
        } catch (Exception e) {
            // If we can't get the stack trace, then at least return the basic blank preface
            location = " ";
        }
        return location;
    }

    /**
     * Gets the stack trace for a Throwable.  Each line is returned in a new row using a newline character.
     *
     * @param tag The tag to preface each stack element.
     * @param t   The Throwable.
     * @return The stack trace values.
     */
    private static String getStackTrace(String tag, Throwable t) {
        String result;
        try {
            StringBuilder stack = new StringBuilder();
            stack.append(tag);
            stack.append(t).append('\n');
            StackTraceElement[] trace = t.getStackTrace();
            for (int i = 0, trace_length = trace.length; i < trace_length; i++) {
                stack.append(tag).append("  at ").append(trace[i]);
                if (i < trace.length - 1) {
                    stack.append("\n");
                }
            }
            // Causes are added recursively, each with the same tag, until getCause returns null.
            if (t.getCause() != null) {
                stack.append("\n").append(tag).append("Caused by...\n").append(getStackTrace(tag, t.getCause()));
            }
            result = stack.toString();
        } catch (Exception e) {
            // If we can't get the trace then we'll fall to just returning the exception
            result = tag + t;
        }
        return result;
    }

    /**
     * Writes a log message to a file on the device (in the self_help directory of external storage
     * called log.txt).  This file does not roll and will just append to it constantly.
     *
     * @param text The message to be logged.
     */
    private static final synchronized void writeFileLog(String text) {
        try {
            String logDir = Environment.getExternalStorageDirectory() + "/self_help/";
            String logFile = logDir + "log.txt";
            // Just in case the folder was deleted since the last time.
            File stylesheet = new File(logDir);
            if (!stylesheet.exists()) {
                stylesheet.mkdirs();
            }
            // The file is opened in append mode on every call, so it grows without limit. Any
            // failure is swallowed, so logging never disturbs the caller.
            PrintWriter pw = new PrintWriter(new FileOutputStream(logFile, true));
            Thread curThread = Thread.currentThread();
            // Because the method is synchronized, this marker and the lines that follow it cannot
            // interleave with another thread's output. sLastThreadFileLogged is touched only under
            // that lock.
            if (curThread != sLastThreadFileLogged) {
                sLastThreadFileLogged = curThread;
                pw.println(" --- Switching to thread " + curThread + " ---");
            }
            String time = new SimpleDateFormat("MM/dd HH:mm:ss ").format(new Date());
            pw.print(time);
            pw.println(text);
            pw.close();
        } catch (Throwable e) {
            // Ho-hum.  We don't care.
        }
    }

    /**
     * Performs a check to see if a string value is null and if it is, just return an empty String.
     * In other words, this is a method used to prevent receiving null string values so that you do
     * not have to worry about them.
     *
     * @param string The string to check
     * @return The original string or an empty string if it was null.
     */
    public static String validateString(String string) {
        if (string == null) {
            string = EMPTY_STRING;
        }
        return string;
    }

    public static String validateDate(String dateStringIn) {
        String dateStringOut = dateStringIn;
        if (dateStringOut != null) {
            SimpleDateFormat sdfDate_Month_Year = new SimpleDateFormat("MM-dd-yyyy");
            SimpleDateFormat sdfYear_Month_Date = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdfYearMonthDate = new SimpleDateFormat("yyyyMMdd");
            sdfYear_Month_Date.setLenient(false);
            sdfYearMonthDate.setLenient(false);
            Date dtDate = new Date();
            try {
                // The parse, format and parse sequence passes the strict parse through its own
                // format before the final output. The result is in the MM-dd-yyyy form.
                dtDate = sdfYear_Month_Date.parse(dateStringIn);
                dateStringIn = sdfYear_Month_Date.format(dtDate);
                dtDate = sdfYear_Month_Date.parse(dateStringIn);
                dateStringOut = sdfDate_Month_Year.format(dtDate);
            } catch (Exception e) {
                try {
                    dtDate = sdfYearMonthDate.parse(dateStringIn);
                    dateStringIn = sdfYearMonthDate.format(dtDate);
                    dtDate = sdfYearMonthDate.parse(dateStringIn);
                    dateStringOut = sdfDate_Month_Year.format(dtDate);
                } catch (Exception e1) {
                    // Input that neither format parses is returned unchanged. A null input returns
                    // the empty string instead.
                    return dateStringOut;
                }
            }
        } else if (dateStringOut == null || dateStringOut.trim().length() == 0) {
            dateStringOut = EMPTY_STRING;
        }
        return dateStringOut;
    }

    /**
     * Returns the date value for the first format that works out of a set of common date formats.
     *
     * @param dateString        The string to be parsed
     * @param dateFormatStrings The array of date format Strings to try in order.
     * @return The first format that works or null
     */
    public static Date parseDate(String dateString, String[] dateFormatStrings) {
        Date date = null;
        // The first format that parses wins, so the order matters. Parsing is strict but may use
        // only the leading part of the text. A null string or an empty format array yields null.
        for (String dateFormatString : dateFormatStrings) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(dateFormatString);
                format.setLenient(false);
                date = format.parse(dateString);
                break;
            } catch (Exception pe) {
                //Ignore
            }
        }
        return date;
    }

    /**
     * Returns the date value for the first format that works out of a set of common date formats.
     *
     * @param dateToParse The string to be parsed
     * @return The first format that works or null
     */
    public static Date parseDate(String dateToParse) {
        return parseDate(dateToParse, dateFormats);
    }

    public static String format(Date date) {
        String value = EMPTY_STRING;
        if (date != null) {
            value = DATE_FORMAT.format(date);
        }
        return value;
    }

    public static String format(Calendar cal) {
        String value = EMPTY_STRING;
        if (cal != null) {
            value = DATE_FORMAT.format(cal.getTime());
        }
        return value;
    }

    /**
     * Takes a date String of just about any format and attempts to return the date String
     * in only the "MM-dd-yy" format.
     *
     * @param orignalDate The date String to reformat
     * @return The formatted date string or an empty-String if the data wasn't valid
     */
    public static String reformatDate(String orignalDate) {
        String validFormat = EMPTY_STRING;
        if (orignalDate != null) {
            Date date = parseDate(orignalDate);
            if (date != null) {
                validFormat = format(date);

            }
        }
        return validFormat;
    }

    /**
     * Converts a <code>Calendar</code> value to a String date value in the
     * MM-dd-yy format.
     *
     * @param cal The Calendar instance.
     * @return The string value;
     */
    public static String convertCalendar(Calendar cal) {
        // Calendar.MONTH is zero-based. The padded string is then run through reformatDate to
        // produce MM-dd-yy.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int year = cal.get(Calendar.YEAR);
        return reformatDate(String.format("%02d/%02d/%04d", month, day, year));
    }

    /**
     * Returns the current date in local time using the standards in {@link #convertCalendar(java.util.Calendar)}
     *
     * @return The date in MM-dd-yy format.
     */
    public static String getCurrentDate() {
        Calendar today = Calendar.getInstance();
        return convertCalendar(today);
    }

    /**
     * Returns a two digit decimal String representation of a numerical string value.
     *
     * @param amountIn The amount
     * @return The formatted value with exactly two decimals (e.g., 0.00)
     */
    public static String checkForCents(String amountIn) {
        String amountOut = amountIn;
        if (amountOut == null) {
            amountOut = EMPTY_STRING;
        } else {
            //Don't really know anything about the value here, so just test for the most reliable pattern (hopefully).
            int decimal = amountOut.lastIndexOf('.');
            boolean hasDecimal = decimal != -1;
            int numberDecimals = 0;
            if (hasDecimal) {
                if (decimal == 0) {
                    amountOut = '0' + amountOut;
                    decimal++;
                }
                // numberDecimals counts the decimal point as well as the digits after it, so 1
                // means nothing follows the point. "3." becomes "3.00", "3.1" becomes "3.10",
                // "3.12" is kept, "3.123" is cut to "3.12", ".5" becomes "0.50" and "5" becomes
                // "5.00". Extra digits are cut, never rounded.
                numberDecimals = amountOut.length() - decimal;
            }
            if (hasDecimal) {
                if (numberDecimals == 1 || numberDecimals == 2) {
                    // Add the appropriate number of trailing digits
                    amountOut += "00".substring(numberDecimals - 1);
                } else if (numberDecimals > 2) {
                    // Get rid of excessive decimals.
                    amountOut = amountOut.substring(0, decimal + 3);
                }
            } else {
                amountOut += ".00";
            }
        }
        return amountOut;
    }

    /**
     * Performs any rounding in a String rather than a double to make sure we are always
     * processing the rounding logic identically every time.
     *
     * @param value The formatted numerical string value
     * @return The truncated or validated value that will contain a maximum of 2 decimal places
     */
    public static String truncateDigits(String value) {
        int decimal = value.lastIndexOf('.');
        boolean hasDecimal = decimal != -1;
        int numberDecimals = 0;
        String newValue = value;
        if (hasDecimal) {
            // This counts the point as well, as in checkForCents, so "1.239" becomes "1.23" with
            // no rounding, and "1.2" is kept. The value must not be null.
            numberDecimals = value.length() - decimal;
        }
        if (numberDecimals > 2) {
            // Get rid of excessive decimals.
            newValue = value.substring(0, decimal + 3);
        }
        return newValue;
    }

    /**
     * Takes an exception name, if it includes the path/package name, just display the final piece
     * the class name, with its lower case vowels removed, followed by the rest of the description.
     *
     * @param exceptionName the java exception name of one of its subclasses.
     * @return displayException the beautified version of the exception name.
     */
    public static String parseExceptionName(String exceptionName) {
        String displayException = exceptionName;
        try {
            // Example: "java.lang.IllegalStateException: bad" becomes "IllglSttExcptn: bad". With
            // no colon, a space is appended and used as the split point, so that result ends in a
            // space. A name with no dot is returned unchanged, apart from that appended space.
            // Null input fails inside the try and returns null.
            int colon = displayException.indexOf(':');
            if (colon == -1) {
                displayException += " ";
                colon = displayException.length() - 1;
            }
            String lastName = displayException.substring(0, colon + 1);
            int classDot = lastName.lastIndexOf('.');
            if (classDot >= 0) {
                lastName = lastName.substring(classDot + 1);
                String firstPart = removeLowerCaseConsonants(lastName);
                displayException = firstPart + displayException.substring(colon + 1);
            }
        } catch (Exception e) {
            // We don't really care about this failing--it's just to beautify a technical description.
        }
        return displayException;
    }

    /**
     * A utility for filtering out all lower case vowels from a string.  This is typically
     * used in letter-shortening.
     *
     * @param string The string to beautify
     * @return The formated String
     */
    public static String removeLowerCaseConsonants(String string) {
        StringBuilder sb = new StringBuilder(string.length());
        for (int i = 0; i < string.length(); ++i) {
            char c = string.charAt(i);
            // Only lowercase a, e, i, o and u are dropped; uppercase vowels and 'y' are kept.
            if (c != 'a' && c != 'e' && c != 'i' && c != 'o' && c != 'u') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A method for determining if WiFi is currently enabled AND connected.
     *
     * @return true if WiFi is turned on and connected.
     */
    public static boolean isWiFiOn() {
        boolean connected = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MyAccountApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
            connected = nwInfo != null && nwInfo.isConnected() && nwInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return connected;
    }

    /**
     * A method to determine if airplane mode is enabled.
     *
     * @return true if enabled, false if disabled.
     */
    public static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * A utility for determining if any data network is currently available.
     *
     * @param context The current Context.
     * @return true if any data connection is active.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean networkAvailable = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNWInfo = connectivityManager.getActiveNetworkInfo();
            // A non-null active network counts as available even if it is not connected; isWiFiOn
            // also requires isConnected.
            networkAvailable = activeNWInfo != null;
        }
        return networkAvailable;
    }

    /**
     * For use during SelfHelp widget internationalizations.  It will determine which assets folder
     * should be used for the current default language (e.g., "en", "es", etc.).  If the default is
     * not available, it will return the default English asset dir (e.g., "en")
     *
     * @param context The current context.
     * @return The default language asset directory code to use.
     */
    public static String getAssetDir(Context context) {
        String assetDir;
        // This model is always given English assets, whatever the locale.
        if ("Behold II".equals(Build.MODEL)) {
            assetDir = "en";
        } else {
            assetDir = getLanguageCode();
            if (assetDir.length() == 0) {
                assetDir = "en";
            }
        }
        // Any language without a non-empty asset folder falls back to "en".
        if (!pathExists(context, assetDir)) {
            assetDir = "en";
        }
        return assetDir;
    }

    /**
     * Determines if an assets path exists.
     *
     * @param context The Context to be used to get the assets.
     * @param path    The full asset path to test.
     * @return true if it exists (it's up to you to determined if you're looking at a directory
     * or a file and it it's the one your expect.
     */
    public static boolean pathExists(Context context, String path) {
        boolean exists = false;
        if (!isBlank(path)) {
            try {
                String[] catalogs = context.getAssets().list(path);
                // True only when the path lists at least one entry, so an empty folder counts as
                // missing.
                if (catalogs.length > 0) {
                    exists = true;
                }
            } catch (Exception e) {
                // Leave exists false.
            }
        }
        return exists;
    }

    public static int parseNumberValue(String number) {
        return parseNumberValue(number, 0);
    }

    public static int parseNumberValue(String number, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(number);
        } catch (Exception e) {
            try {
                // This is the fallback for decimal text, and the cast truncates toward zero: "3.9"
                // gives 3 and "-2.5" gives -2. Values beyond int range clamp, so "1e12" gives
                // 2147483647. Null or text that is not a number leaves the default.
                value = (int) Float.parseFloat(number);
            } catch (Exception e2) {
                // Ignore
            }
        }
        return value;
    }


    public static float parseFloatValue(String number) {
        return parseFloatValue(number, 0);
    }

    public static float parseFloatValue(String number, int defaultValue) {
        float value = defaultValue;
        try {
            value = Float.parseFloat(number);
        } catch (Exception e) {
            // Ignore
        }
        return value;
    }


    /**
     * Just removes the $ sign from a currency String.  This was designed to allow easier transfer
     * between classes that use either $ sign or non-$ sign values (e.g., display versus calculation).
     *
     * @param dollarString The String that needs the dollar sign removed
     * @return The original or passed in String without the dollar sign.
     */
    public static String removeDollarSign(String dollarString) {
        String dollarAmount = dollarString;
        // Only one leading '$' is removed; "-$5" is left as it is.
        if (dollarAmount != null && dollarAmount.startsWith("$")) {
            dollarAmount = dollarAmount.substring(1);
        }
        return dollarAmount;
    }

    /**
     * Creates a %100 now Calendar but removes all time portions.
     *
     * @return The current time.
     */
    public static Calendar getFlatNowCalendar() {
        Calendar currentTime = Calendar.getInstance();
        int year = currentTime.get(Calendar.YEAR);
        int month = currentTime.get(Calendar.MONTH);
        int day = currentTime.get(Calendar.DATE);
        // set(y, m, d, h, m, s) leaves the milliseconds untouched, so they are cleared in a
        // separate step.
        currentTime.set(year, month, day, 0, 0, 0);
        // And make sure the milliseconds are zeroed out.
        currentTime.set(Calendar.MILLISECOND, 0);
        return currentTime;
    }

    /**
     * A utility for finding or building the best translated resource string when you only know the
     * resource name.  The scenario that uses this is when you're only given the resource name from
     * the server rather than a text value.
     *
     * @param refStringName The string resource name that is either a full translated string OR the
     *                      resource reference name.  If it's the reference name, it will look up the translation.
     * @return The translated string.
     */
    public static String getStringResource(String refStringName) {
        String refText = refStringName;
        // Text containing a space is taken as already-translated text and returned as it is.
        // Anything else is looked up as a resource name. A null name throws here.
        if (!refText.contains(" ")) {
            refText = getStringResource(MyAccountApplication.getContext(), refStringName, 0);
        }
        return refText;
    }

    /**
     * A utility for finding or building the best translated resource string when you only know the
     * resource name.  The scenario that uses this is when you're only given the resource name from
     * the server rather than a text value.
     *
     * @param context          The current context.
     * @param refStringName    The string resource name that is either a full translated string OR the
     *                         resource reference name.  If it's the reference name, it will look up the translation.
     * @param refStringDefault The default string resource reference to use if refStringName did not
     *                         provide a valid reference to use.
     * @return The translated string.
     */
    public static String getStringResource(Context context, String refStringName, int refStringDefault) {
        int resId = getResourceIdByName(context, "string", refStringName);
        // getIdentifier returns 0 for an unknown name, and 0 also means there is no default. With
        // neither found, the name itself is returned.
        if (resId == 0) {
            resId = refStringDefault;
        }
        String refText;
        if (resId != 0) {
            refText = context.getResources().getString(resId);
        } else {
            // Should only really get here if we are looking up a resource that has changed on the
            // server and we've gotten a different string resource reference name out of sync with
            // producton versions.
            refText = refStringName;
        }
        return refText;
    }

    /**
     * Gets a local drawable resource if you only know the name of the drawable.
     *
     * @param context               The current context.
     * @param drawableName          The drawable name.
     * @param defaultDrawableRefski The default drawable to use if not found.
     * @return The resource.
     */
    public static Drawable getDrawableResource(Context context, String drawableName, int defaultDrawableRefski) {
        Drawable drawable;
        int resId = getResourceIdByName(context, "drawable", drawableName);
        if (resId == 0) {
            resId = defaultDrawableRefski;
        }
        // If the name is unknown and the default is 0, getDrawable is given id 0, which throws.
        drawable = context.getResources().getDrawable(resId);
        return drawable;
    }

    /**
     * Gets a local raw resource if you only know the name of the raw resource.
     *
     * @param context               The current context.
     * @param rawName               The raw resource name.
     * @param rawDefaultResourceRef The default raw resource to use if not found.
     * @return The resource stream.
     */
    public static InputStream getRawResource(Context context, String rawName, int rawDefaultResourceRef) {
        int resId = getResourceIdByName(context, "raw", rawName);
        if (resId == 0) {
            resId = rawDefaultResourceRef;
        }
        // The same rule applies here: the default must be a real id. The caller owns the returned
        // stream and must close it.
        InputStream inputStream = context.getResources().openRawResource(resId);
        return inputStream;
    }

    /**
     *
     * @param context the current context.
     * @param resourceType the resource type ("string", "drawable", "raw", etc.)
     * @param resName The resource name to search for.
     * @return The resource or zero 0 (and edge-case).
     */
    private static int getResourceIdByName(Context context, String resourceType, String resName) {
        int rescId = 0;
        try {
            // A blank name skips the lookup and returns 0.
            if (isNotBlank(resName)) {
                rescId = context.getResources().getIdentifier(resName, resourceType, context.getPackageName());
            }
        } catch (Exception e) {
            // Ignore. Rescid will return 0 for a failure (which is an edge-case)
        }
        return rescId;
    }

    /**
     * The current system language code text (e.g., "en", "es", etc.).
     *
     * @return The language code.
     */
    public static String getLanguageCode() {
        String language = "";
        Locale local = Locale.getDefault();
        if (local != null && local.getLanguage() != null) {
            language = local.getLanguage();
            // A five-character value keeps only its first two characters. The result is empty when
            // there is no default language.
            if (language.length() == 5) {
                language = language.substring(0, 2);
            }
        }
        return language;
    }

    public static int getSdkVersion() {
        try {
            return Integer.parseInt(Build.VERSION.SDK);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Determines if the device we're running on is the emulator (good for resolving use of unsupported
     * features that give emulator warnings).
     *
     * @return True if this is the emulator, false if a real device.
     */
    public static boolean isEmulator() {
        return "sdk".equalsIgnoreCase(Build.MODEL) || "google_sdk".equalsIgnoreCase(Build.MODEL);
    }

    /**
     * Determines if the default language is set to Spanish (es).
     *
     * @return true for Spanish, false for anything else.
     */
    public static boolean isLanguageSpanish() {
        return "es".equalsIgnoreCase(getLanguageCode());
    }

    /**
     * The model name of the current device with all spaces removed.
     *
     * @return The flattened name of the model.
     */
    public static String getFlatModelName() {
        return Build.MODEL.replaceAll(" ", "");
    }

    /**
     * Validates an email-address according to generally accepted email standards.
     *
     * @param email The email address to validate.
     * @return true if the address is valid.
     */
    public static boolean isEmailValid(String email) {
        boolean valid;
        if (isBlank(email)) {
            valid = false;
        } else {
            String EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            valid = matcher.matches();
        }
        return valid;
    }

    /**
     * A utility for returning the last number of characters of a string.
     *
     * @param inputString     The string to start from.
     * @param subStringLength The number of characters to return.
     * @return The substring (or the original string if none left).
     */
    public static String getLastnCharacters(String inputString, int subStringLength) {
        int length = inputString.length();
        // For example, ("12345678", 4) gives "5678"; a shorter string is returned whole.
        if (length > subStringLength) {
            int startIndex = length - subStringLength;
            inputString = inputString.substring(startIndex);
        }
        return inputString;
    }

    /**
     * Linkifies a textview for a section by searching for a specified start string.
     *
     * @param textView     The textview that needs to be linkified.
     * @param searchString The string to search for in the textview.
     * @param hyperLink    The string to use as the hyperlink.
     */
    public static void linkify(TextView textView, String searchString, String hyperLink) {
        // The link is applied as a span on the displayed text, so the text itself stays unchanged.
        CharSequence sequence = textView.getText();
        String strSpanned = sequence.toString();
        // Link Creation
        URLSpan span = new URLSpan(hyperLink);

        // Link start
        int i1 = strSpanned.indexOf(searchString);
        // Link end
        int i2 = i1 + searchString.length();

        // Only the first occurrence is linked. If the text is not already Spannable, a copy
        // carrying the span is set back on the view.
        if (i1 != -1) {
            if (sequence instanceof Spannable) {
                ((Spannable) sequence).setSpan(span, i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                SpannableString spannableString = SpannableString.valueOf(sequence);
                spannableString.setSpan(span, i1, i2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            }
            // LinkMovementMethod is what makes the span respond to taps. A LinkMovementMethod that
            // is already set is kept.
            MovementMethod movementMethod = textView.getMovementMethod();
            if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod)) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Specifically the network is roaming.  This is different than international roaming.
     *
     * @param context The context.
     * @return true if the network is roaming (could be international).
     */
    public static boolean isRoaming(Context context) {
        TelephonyManager mTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTM != null && mTM.isNetworkRoaming();

    }

    /**
     * This is a simply attempt to see if we are in "international" roaming.  This is network has
     * roaming turned on and the SIM-card country code is set and different from the Network country
     * code.
     *
     * @param context The Context.
     * @return true if we (appear to) be in a different country than the SIM-card's.
     */
    public static boolean isInternationalRoaming(Context context) {
        boolean isInternationalRoaming = false;
        TelephonyManager mTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTM != null && mTM.isNetworkRoaming()) {
            String networkMCCMNC = mTM.getNetworkCountryIso();
            String simMCCMNC = mTM.getSimCountryIso();
            // If either country code is missing, assume we are not roaming internationally.
            if (!isEmpty(networkMCCMNC) && !isEmpty(simMCCMNC)) {
                // Roaming but the codes don't match so international.
                if (!networkMCCMNC.equalsIgnoreCase(simMCCMNC)) {
                    isInternationalRoaming = true;
                }
            }
        }
        return isInternationalRoaming;
    }

    /**
     * Gets the version code for the application.
     *
     * @param context   The Context to use.
     * @param shortened To shorten the code by dropping its last three digits (divided by 1000).
     * @return The version code value.
     */
    public static int getApplicationVersion(Context context, boolean shortened) {
        int version = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.valsaro.selfhelp", 0);
            // Shortening drops the last three digits, so 12345 gives 12. Any lookup failure gives
            // 0.
            version = shortened ? pi.versionCode / 1000 : pi.versionCode;
        } catch (Exception e) {
            // Leave it at 0 if this didn't work.
        }
        return version;
    }

    /**
     * Determines if a package exists on the device.
     *
     * @param context     The context.
     * @param packageName The package to search for.
     * @return true if the package is installed.
     */
    public static boolean doesPackageExist(Context context, String packageName) {
        boolean packageExists = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            packageExists = true;
        } catch (Exception e) {
            // A missing package is the expected failure here, so nothing is logged.
        }
        return packageExists;
    }

    /**
     * Gets the subscriber-id (if a phone device).
     *
     * @param context The current context.
     * @return The subscriber-id or null if not applicable.
     */
    public static synchronized String getSubscriberId(Context context) {
        // Only a non-blank id is cached, so a null or blank result is queried again on the next
        // call. The synchronized method guards the cache.
        if (Utils.isBlank(sSubscriberId)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                sSubscriberId = telephonyManager.getSubscriberId();
            }
        }
        return sSubscriberId;
    }

    public static String getUserId(Context context) {
        String userId;
        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, including a missing telephony service, falls back to the subscriber id.
            // That fallback may also be null.
            String mdn = tManager.getLine1Number();
            if (isNotBlank(mdn)) {
                userId = mdn;
            } else {
                userId = getSubscriberId(context);
            }
        } catch (Exception e) {
            userId = getSubscriberId(context);
        }
        return userId;
    }

    public static boolean isCreditCardValid(String number) {
        if (isBlank(number)) {
            return false;
        }

        // Luhn checksum
        int[][] sumTable = {{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {0, 2, 4, 6, 8, 1, 3, 5, 7, 9}};
        int sum = 0;
        int flip = 0;

        for (int i = number.length() - 1; i >= 0; i--) {
            // Luhn check. Digits are read from the right, and every second one goes through row 1,
            // which holds the digit sum of the doubled digit (7 doubles to 14, and 1 + 4 = 5). For
            // example, "18" gives 8 + 2 = 10, so it is valid. Callers must pass digits only:
            // Character.digit returns -1 for any other character, and the table lookup then
            // throws.
            sum += sumTable[flip++ & 0x1][Character.digit(number.charAt(i), 10)];
        }

        return sum % 10 == 0;
    }

    public static boolean isBankRoutingNumberValid(String p_strValue) {
        boolean l_bReturn = false;
        if (!Utils.isBlank(p_strValue) && p_strValue.length() == 9 && TextUtils.isDigitsOnly(p_strValue)) {
            // This is a nine-digit routing checksum with repeating weights 3, 7, 1 whose total
            // must be a multiple of 10. For example, "123456780" sums to 150, so it is valid.
            int[] weights = {3, 7, 1, 3, 7, 1, 3, 7, 1};
            int m_iSum = 0;
            int j = 0;
            while (j < p_strValue.length()) {
                m_iSum += Character.digit(p_strValue.charAt(j), 10) * weights[j];
                j++;
            }
            l_bReturn = m_iSum % 10 == (int) 0;
        }
        return l_bReturn;
    }

    public static boolean isCvvValid(String cvv, int MIN_CVV_LENGTH, int MAX_CVV_LENGTH) {
        return !Utils.isBlank(cvv) && TextUtils.isDigitsOnly(cvv) && cvv.length() >= MIN_CVV_LENGTH && cvv.length() <= MAX_CVV_LENGTH;
    }

    public static boolean isCCExpirationDateValid(String mmMonth, String yyYear) {
        int currMonth;
        int currYear;
        int testMonth;
        int testYear;
        if (Utils.isBlank(mmMonth) || Utils.isBlank(yyYear)) {
            return false;
        }
        try {
            testMonth = Integer.parseInt(mmMonth);
            testYear = Integer.parseInt(yyYear);
        } catch (Exception ignored) {
            return false;
        }
        // The year is compared with the four-digit calendar year, so it must be given in full; a
        // two-digit value is treated as a year long past. A card stays valid through the whole of
        // its expiry month.
        if (testMonth < 1 || testMonth > 12 || testYear > 2099) {
            return false;
        }
        final Calendar now = Calendar.getInstance();
        currMonth = now.get(Calendar.MONTH) + 1; // Java numbers Jan=0, Feb=1, etc.
        currYear = now.get(Calendar.YEAR);
        if (testYear > currYear) {
            return true;
        } else if (testYear == currYear && testMonth >= currMonth) {
            return true;
        }
        return false;
    }

    public static boolean isZipCodeValid(String zipCode) {
        // isDigitsOnly accepts any Unicode digit; zipCodeValid below accepts only ASCII 0 to 9.
        return !Utils.isBlank(zipCode) && TextUtils.isDigitsOnly(zipCode) && zipCode.length() == SHORT_ZIP_LENGTH;
    }

    public static boolean isSSNLast4Valid(String ssnLast4) {
        return !Utils.isBlank(ssnLast4) && TextUtils.isDigitsOnly(ssnLast4) && ssnLast4.length() == 4;
    }

    public static boolean isTenDigitPhoneNumberValid(String number) {
        return !Utils.isBlank(number) && TextUtils.isDigitsOnly(number) && number.length() == 10;
    }

    public static boolean isTrue(String stringBoolean) {
        return stringBoolean != null && "true".equalsIgnoreCase(stringBoolean);
    }

    public static Calendar convertXMLSchemaDate(String sXMLSchemaDate) {
        Calendar cal = null;

        if (sXMLSchemaDate == null) {
            return cal;
        }

        String xsdTime = sXMLSchemaDate.trim();
        cal = Calendar.getInstance();

        try {
            SimpleDateFormat parser = null;

            Date parsedate;

            String formatPattern;
            // The pattern is picked only by the trimmed length, so an input of an unlisted length
            // falls to the millisecond-with-zone pattern. Patterns without a zone are read in the
            // default time zone.
            switch (xsdTime.length()) {
                case 10: //common (date only)
                    formatPattern = "yyyy-MM-dd";
                    break;
                case 16: //Double GMT
                    formatPattern = "yyyy-MM-ddz";
                    // A length of 16 is a date followed by a signed hh:mm offset. Dropping the
                    // colon at index 13 leaves a signed hhmm offset, which the z pattern accepts.
                    xsdTime = xsdTime.substring(0, 13) + xsdTime.substring(14, 16);
                    break;
                case 19: //xmlschema time
                    formatPattern = "yyyy-MM-dd'T'HH:mm:ss";
                    break;
                case 23: //xmlschema time with milliseconds
                    formatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS";
                    break;
                case 25: //xmlschema time with GMT
                    formatPattern = "yyyy-MM-dd'T'HH:mm:ssz";
                    break;
                default:
                    formatPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSz";
                    break;
            }
            parser = new SimpleDateFormat(formatPattern);

            parsedate = parser.parse(xsdTime);
            cal.setTime(parsedate);

        } catch (ParseException e) {
            // If the full pattern fails, the first 10 characters are tried as a bare date, which
            // drops any time part. Only ParseException is handled here. A null input returns null
            // before this point.
            try {
                if (xsdTime.length() >= 10) {
                    SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
                    Date parsedate = parser.parse(xsdTime.substring(0, 10));
                    cal.setTime(parsedate);
                    return cal;
                }
            } catch (ParseException e1) {
                // Fine, we'll just ignore it and return null (not even trying  MM/dd/yyyy).
                return null;
            }
            // If we can't parse it, nothing should be displayed at all.
            cal = null;
        }

        return cal;
    }

    public static void logBundleContents(Bundle bundle) {
        if (bundle == null) {
            d("Bundle is null.");
        } else if (bundle.isEmpty()) {
            d("Bundle is empty.");
        } else {
            // Each line goes through d(), so the logged location is this method, not its caller.
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value != null) {
                    if (isSensitiveData(key)) {
                        d(key + " = " + obfuscateData(value.toString()));
                    } else {
                        d(key + " = " + value.toString());
                    }
                } else {
                    d(key + " = null");
                }
            }
        }
    }

    public static boolean isSensitiveData(String dataItem) {
        return false;
    }

    public static String obfuscateData(String data) {
        String result;
        if (isBlank(data)) {
            result = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < data.length(); i++) {
                // The first and last characters stay and the rest become 'X': "12345" gives
                // "1XXX5". Values of one or two characters are unchanged.
                if (i == 0 || i == data.length() - 1) {
                    builder.append(data.charAt(i));
                } else {
                    builder.append('X');
                }
            }
            result = builder.toString();
        }
        return result;
    }

    public static float convertFahrenheitToCelsius(float fahrenheitTemp) {
        // For example, 212 gives 100. Being float arithmetic, the result may carry rounding error.
        return (fahrenheitTemp - 32) * 5 / 9;
    }

    public static float convertCelsiusToFahrenheit(float celciusTemp) {
        return (celciusTemp * 9 / 5) + 32;
    }

    public static void sleep(long milliseconds) {
        try {
            // An interrupt ends the sleep early and is swallowed here, so the caller cannot see
            // it.
            Thread.sleep(milliseconds);
        } catch (Exception ignored) {
            // I don't care if I didn't sleep.  I woke up and I'm still alive.
        }
    }

    public static boolean zipCodeValid(String aZip) {
        // Exactly five ASCII digits are required.
        return aZip != null && aZip.length() == SHORT_ZIP_LENGTH && aZip.matches("[0-9]+");
    }

    public static String removeHTMLFormatting(String cdata) {
        Spanned result = Html.fromHtml("<wrap>" + cdata + "</wrap>");
        return result.toString().trim();
    }

    public static String createJSONString(String... elements) {
        JSONObject jObject = new JSONObject();
        try {
            // Arguments are alternating key and value pairs. An odd count throws on the last key.
            // A repeated key keeps its later value, and a JSONException stops the loop, so later
            // pairs are dropped.
            for (int i = 0; i < elements.length; i += 2) {
                jObject.put(elements[i], elements[i + 1]);
            }
        } catch (JSONException ignored) {
            // Hey! it's all strings so it won't throw for jacked up JSON formatting.
        }
        return jObject.toString();
    }

    public static String getTenDigitMsisdn(String msisdn) {
        String trimmedMsisdn = "";
        if (isNotBlank(msisdn)) {
            trimmedMsisdn = msisdn.trim();
            // An 11-character value loses its first character. Any other length is returned
            // trimmed, and the digits are not checked.
            if (trimmedMsisdn.length() == 11) {
                trimmedMsisdn = trimmedMsisdn.substring(1);
            }
        }
        return trimmedMsisdn;
    }

    public static String convertFloatToDollar(float amount) {
        // Locale.US keeps '.' as the separator. For example, 3.456f gives "3.46".
        return String.format(Locale.US, "%.2f", amount);
    }

    public static String convertFloatToDollarWith$(float amount) {
        return MyAccountApplication.getResString(R.string.currency_symbol) + convertFloatToDollar(amount);
    }

}
