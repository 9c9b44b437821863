/*
 * Robolectric tests of Utils' static helpers against the application context. They cover saved
 * options and their defaults, date parsing and formatting, ranking by language and by type, and
 * download paths built from MainActivity.PATH.
 */
package bratera.abdulbasith.viewpager;

import static org.junit.Assert.*;

import android.content.Context;

import bratera.abdulbasith.viewpager.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void optionsHaveTheirDefaultsUntilSaved() {
        // These reads come before any save, so they show the defaults; each save must then change
        // its value.
        assertEquals(0, Utils.loadSortOption(context));
        assertTrue(Utils.loadNightModeOption(context));
        assertFalse(Utils.loadNotification(context));

        Utils.saveSortOption(context, 12);
        Utils.saveNightModeOption(context, false);
        Utils.setNotification(context, true);
        assertEquals(12, Utils.loadSortOption(context));
        assertFalse(Utils.loadNightModeOption(context));
        assertTrue(Utils.loadNotification(context));
    }

    @Test
    public void datesAreReadAndFormatted() {
        // Seconds are not checked, and the formatted date leaves out the time.
        Calendar calendar = Utils.stringToCalendar("2021-03-04T05:06:07");
        assertEquals(2021, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));
        assertEquals(4, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(6, calendar.get(Calendar.MINUTE));
        assertEquals("Mar 4, 2021", Utils.formatDateString(calendar.getTime()));
    }

    @Test
    public void sortByLanguageRanksTheChosenLanguageFirst() {
        // The second argument picks the language to rank first: 5 ranks "en" 0 and "fr" 1, 6 ranks
        // "fr" 0, 7 ranks "ar" 0, and 8 ranks "en" 1. An unranked language such as "de" gives -1,
        // and option 2 gives -1 even for "en".
        assertEquals(0, (int) Utils.sortByLanguage("en", 5));
        assertEquals(1, (int) Utils.sortByLanguage("fr", 5));
        assertEquals(0, (int) Utils.sortByLanguage("fr", 6));
        assertEquals(0, (int) Utils.sortByLanguage("ar", 7));
        assertEquals(1, (int) Utils.sortByLanguage("en", 8));
        assertEquals(-1, (int) Utils.sortByLanguage("de", 5));
        assertEquals(-1, (int) Utils.sortByLanguage("en", 2));
    }

    @Test
    public void sortByTypeRanksTheChosenTypeFirst() {
        // Option 2 ranks type 0 first and type 2 second, option 3 ranks type 2 first, and option 4
        // ranks type 1 first and type 0 second. An unknown type gives -1, and option 5 gives -1.
        assertEquals(0, (int) Utils.sortByType(0, 2));
        assertEquals(1, (int) Utils.sortByType(2, 2));
        assertEquals(0, (int) Utils.sortByType(2, 3));
        assertEquals(0, (int) Utils.sortByType(1, 4));
        assertEquals(1, (int) Utils.sortByType(0, 4));
        assertEquals(-1, (int) Utils.sortByType(7, 2));
        assertEquals(-1, (int) Utils.sortByType(0, 5));
    }

    @Test
    public void filePathsLieUnderThePath() {
        // The path is PATH, then the language folder, then the name and extension, so
        // "/downloads/" with "en", "Book" and "pdf" gives "/downloads/en/Book.pdf".
        MainActivity.PATH = "/downloads/";
        assertEquals("/downloads/en/Book.pdf", Utils.getFilePath(context, "en", "Book", "pdf"));
        assertEquals("/downloads/fr/Talk.mp3", Utils.getFilePath(context, "fr", "Talk", "mp3"));
    }
}
