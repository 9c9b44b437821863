/*
 * Holds small static helpers around a shared preference file, file paths and sort ranking. The
 * sort option saved through saveSortOption is the same integer that sortByType reads as 2 to 4 and
 * sortByLanguage reads as 5 to 8. getFilePath builds the one path from which fileExist, openFile
 * and getFileSize each make their File. stringToCalendar turns timestamp strings into calendars so
 * they can be compared.
 */
package bratera.abdulbasith.viewpager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.content.FileProvider;

import bratera.abdulbasith.viewpager.MainActivity;
import bratera.abdulbasith.viewpager.R;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for the "BrateRaPrefs" preference file, date handling, sort ranking and
 * the on-disk paths of downloaded files. All state is kept in SharedPreferences; the two static
 * fields only hold the last handle used.
 */
public class Utils {
    /**
     * Reassigned by every load method before it is read, so it carries nothing from one call to
     * the next.
     */
    private static SharedPreferences preferences;
    /**
     * Each save method takes a fresh editor here and applies it straight away.
     */
    private static SharedPreferences.Editor editor;

    /* Checks whether the target file exists */
    private static boolean fileExist(Context context, String langCode, String holder, String type) {
        // trim drops surrounding whitespace from the built path; exists is false when nothing is
        // at that path.
        return new File(Utils.getFilePath(context, langCode, holder, type).trim()).exists();
    }

    public static boolean loadNotification(Context context) {
        preferences = context.getSharedPreferences("BrateRaPrefs",
                Context.MODE_PRIVATE);
        // Defaults to false until setNotification has written the key.
        return preferences.getBoolean("NotificationReminder", false);
    }

    public static void setNotification(Context context, boolean enabled) {
        editor = context.getSharedPreferences("BrateRaPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("NotificationReminder", enabled);
        // apply writes to disk asynchronously, but later reads in this process already see the new
        // value.
        editor.apply();
    }

    public static int loadSortOption(Context context) {
        preferences = context.getSharedPreferences("BrateRaPrefs", Context.MODE_PRIVATE);
        // The default 0 is outside the ranges handled by sortByType and sortByLanguage, so both
        // return -1 until a sort option is saved.
        return preferences.getInt("sortOption", 0);
    }

    public static boolean loadNightModeOption(Context context) {
        preferences = context.getSharedPreferences("BrateRaPrefs", Context.MODE_PRIVATE);
        // Night mode defaults to on before any choice is saved.
        return preferences.getBoolean("nightModeOption", true);
    }

    public static void saveSortOption(Context context, int option) {
        editor = context.getSharedPreferences("BrateRaPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("sortOption", option);
        editor.apply();
    }

    public static void saveNightModeOption(Context context, boolean option) {
        editor = context.getSharedPreferences("BrateRaPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("nightModeOption", option);
        editor.apply();
    }


    /**
     * Converts a date-time string to a calendar for comparison [sorting]
     */
    public static Calendar stringToCalendar(String UTC) {
        Calendar cal = Calendar.getInstance();
        // The pattern has no zone or fractional seconds, so the value is read in the device's
        // default zone. Text after the seconds, such as a trailing Z, is ignored by parse.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date;
        try {
            date = utcFormat.parse(UTC);
        } catch (ParseException e) {
            date = null;
            e.printStackTrace();
        }
        cal.setTime(date);
        return cal;
    }


    private static void openFile(Context context, String langCode, String holder, String type) {
        final File file = new File(Utils.getFilePath(context, langCode, holder, type).trim());
        // The type argument is compared with the pdf extension resource to choose between a PDF
        // and an audio MIME type.
        final String fileExtension = context.getString(R.string.ext_pdf);
        final Intent intent = new Intent(Intent.ACTION_VIEW);

        /* Creating Uri */
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                .getPackageName() + ".provider", file);

        /* Setting MIME type based on extension */
        intent.setDataAndType(uri, type.equals(fileExtension) ?
                "application/pdf" : "audio/*");
        // Lets the receiving viewer read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        /* Launch file */
        context.startActivity(intent);
    }

    public static String formatDateString(Date date) {
        // Uses the default locale's default date style and leaves out the time of day.
        DateFormat df = DateFormat.getDateInstance();
        return df.format(date);
    }

    // Function to check sorting preferences
    // Returns 0 for the language to be on top, 1 for the rest, -1 for unknown options
    public static Integer sortByLanguage(String first, int preference) {
        // Stays -1 for a preference outside 5 to 8 or a code other than the four listed.
        int flag = -1;
        switch (preference) {
            // Example: with preference 6, "fr" gives 0, "en" gives 1 and "de" leaves -1.
            case 5:
                switch (first) {
                    case "en":
                        flag = 0;
                        break;
                    case "fr":
                    case "ar":
                    case "ta":
                        flag = 1;
                        break;
                }
                break;
            case 6:
                switch (first) {
                    case "fr":
                        flag = 0;
                        break;
                    case "en":
                    case "ar":
                    case "ta":
                        flag = 1;
                        break;
                }
                break;
            case 7:
                switch (first) {
                    case "ar":
                        flag = 0;
                        break;
                    case "en":
                    case "fr":
                    case "ta":
                        flag = 1;
                        break;
                }
                break;
            case 8:
                switch (first) {
                    case "ta":
                        flag = 0;
                        break;
                    case "en":
                    case "fr":
                    case "ar":
                        flag = 1;
                        break;
                }
                break;
        }
        return flag;
    }

    // Function to check sorting preferences
    // Returns 0 for the type to be on top, 1 for the rest, -1 for unknown options
    public static Integer sortByType(int flag, int preference) {
        // Example: preference 3 with flag 2 returns 0, flag 0 or 1 returns 1, and flag 3 falls
        // through to -1.
        switch (preference) {
            case 2:
                switch (flag) {
                    case 0:
                        return 0;
                    case 1:
                    case 2:
                        return 1;
                }
                // An unmatched flag leaves the inner switch, so execution reaches the final return
                // -1.
                break;
            case 3:
                switch (flag) {
                    case 2:
                        return 0;
                    case 0:
                    case 1:
                        return 1;
                }
                break;
            case 4:
                switch (flag) {
                    case 1:
                        return 0;
                    case 0:
                    case 2:
                        return 1;
                }
                break;
            default:
        }
        return -1;
    }

    public static String getFilePath(Context context, String langCode, String holder, String type) {
        // Any type other than the pdf resource value gets the mp3 extension. The path is
        // MainActivity.PATH, then the language code, a slash, the holder name and the extension.
        String pdf = context.getString(R.string.ext_pdf);
        String mp3 = context.getString(R.string.ext_mp3);

        // Building string path
        return MainActivity.PATH + langCode + "/" + holder + (type.equals(pdf) ? "." + pdf : "." + mp3);
    }

    /* Fetch file's size */
    private static String getFileSize(Context context, String langCode, String holder, String type) {
        File file = new File(Utils.getFilePath(context, langCode, holder, type).trim());

        // Integer division truncates. Example: 1,600,000 bytes gives 1562 KB and then 1 MB, so the
        // result is "1 MB". 900,000 bytes gives 878 KB and 0 MB, so the result is "878 KB". A
        // missing file has length 0, so the result is "0 KB".
        long fileSizeInKB = file.length() / 1024;
        long fileSizeInMB = fileSizeInKB / 1024;

        return fileSizeInMB > 0 ? fileSizeInMB + " MB" : fileSizeInKB + " KB";
    }
}
