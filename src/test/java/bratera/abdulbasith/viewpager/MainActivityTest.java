/*
 * Robolectric tests that fill the database through database(...), start MainActivity and read each
 * tab's rows with titles and list, using tab indices from Screen. They check which items reach
 * which tab and in what order. They also check the first page of five rows with its "..." progress
 * row, the paging of the rest after pass(2000), and what happens on empty or unreadable data.
 */
package bratera.abdulbasith.viewpager;

import static bratera.abdulbasith.viewpager.Screen.*;
import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bratera.abdulbasith.viewpager.model.Oeuvre;
import bratera.abdulbasith.viewpager.utils.Utils;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEachTabTheFirstPageOfItsItemsInTheSavedOrder() throws Exception {
        // Option 9 sorts by name A-Z, so the aqeedah items given from F to A come back as A to E
        // on the first page.
        Utils.saveSortOption(RuntimeEnvironment.getApplication(), 9);
        // The "nonmuslim" item has no key in CATEGORIES, so onDataChange drops it; the loop below
        // checks that it is absent from all six tabs.
        database(book("aqeedah", "F", 1), book("aqeedah", "E", 2), book("aqeedah", "D", 3),
                book("aqeedah", "C", 4), book("aqeedah", "B", 5), book("aqeedah", "A", 6),
                book("quran", "Q", 1), book("hadith", "H", 1), book("history", "S", 1),
                book("other", "O", 1), book("qanda", "QA2", 2), book("qanda", "QA1", 1),
                book("nonmuslim", "N", 1));
        MainActivity activity = start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyFirebaseApp);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(6, pager.getAdapter().getCount());
        // Q&A is the tab at index Q_AND_A, the last one added.
        assertEquals("Q&A", pager.getAdapter().getPageTitle(Q_AND_A));
        // Only the first five rows are compared, since a sixth item puts more rows after them.
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), titles(activity, AQEEDAH).subList(0, 5));
        assertEquals(Collections.singletonList("Q"), titles(activity, QURAN).subList(0, 1));
        assertEquals("H", titles(activity, HADITH).get(0));
        assertEquals("S", titles(activity, HISTORY).get(0));
        assertEquals("O", titles(activity, OTHER).get(0));
        assertEquals(Arrays.asList("QA1", "QA2"), titles(activity, Q_AND_A).subList(0, 2));
        for (int tab = 0; tab < 6; tab++) {
            assertFalse(titles(activity, tab).contains("N"));
        }
        assertTrue(MainActivity.PATH.endsWith("/"));
        assertTrue(activity.findViewById(R.id.adViewAqeedah) instanceof AdView);
    }

    @Test
    public void aTabPagesFiveMoreItemsAfterTheProgressRowAndAShortTabNeverPages() throws Exception {
        // Seven aqeedah items are more than one page of five, while the two quran items fit in one
        // page.
        database(book("aqeedah", "1", 9), book("aqeedah", "2", 8), book("aqeedah", "3", 7), book("aqeedah", "4", 6),
                book("aqeedah", "5", 5), book("aqeedah", "6", 4), book("aqeedah", "7", 3),
                book("quran", "Q1", 2), book("quran", "Q2", 1));
        MainActivity activity = start();
        // The whole first page fits on the screen, so its end is reached at once.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "..."), titles(activity, AQEEDAH));

        // After 2000 ms the progress row is replaced by items 6 and 7. The quran tab, with no
        // sixth item, never shows a progress row.
        pass(2000);
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), titles(activity, AQEEDAH));
        assertEquals(Arrays.asList("Q1", "Q2"), titles(activity, QURAN));
    }

    @Test
    public void everyTabReportsEachPagedRowAtItsOwnPosition() throws Exception {
        // Seven items in every category, so each tab has exactly two items to page in after its
        // first five.
        List<String> items = new ArrayList<>();
        for (String category : Arrays.asList("aqeedah", "quran", "hadith", "history", "other", "qanda")) {
            for (int i = 1; i <= 7; i++) {
                items.add(book(category, category + i, 10 - i));
            }
        }
        database(items.toArray(new String[0]));
        MainActivity activity = start();
        // Observers are registered after start, so the first page's rows are not recorded, only
        // the paged ones.
        final List<List<Integer>> inserted = new ArrayList<>();
        for (int tab = 0; tab < 6; tab++) {
            final List<Integer> positions = new ArrayList<>();
            inserted.add(positions);
            list(activity, tab).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    positions.add(positionStart);
                }
            });
        }

        pass(2000);
        for (int tab = 0; tab < 6; tab++) {
            // Inserts at 5 and then 6 show that each paged row is reported at its own position,
            // not as one range, in every tab.
            assertEquals(Arrays.asList(5, 6), inserted.get(tab));
            assertEquals(7, list(activity, tab).getAdapter().getItemCount());
        }
    }

    @Test
    public void anEmptyDeliveryTakesTheRowsOffEveryTab() throws Exception {
        // One item per tab, so each tab shows a single row once the wait is over.
        database(book("aqeedah", "A", 1), book("quran", "Q", 1), book("hadith", "H", 1),
                book("history", "S", 1), book("other", "O", 1), book("qanda", "QA", 1));
        MainActivity activity = start();
        pass(2000);
        for (int tab = 0; tab < 6; tab++) {
            assertEquals(1, list(activity, tab).getChildCount());
        }

        List<Oeuvre> none = new ArrayList<>();
        // Empty lists are handed to the registered interfaces directly, as a delivery with no
        // items would be.
        MainActivity.getAqeedahDataUpdateInterface().onAqeedahDataUpdated(none);
        MainActivity.getQuranDataUpdateInterface().onQuranDataUpdated(none);
        MainActivity.getHadithDataUpdateInterface().onHadithDataUpdated(none);
        MainActivity.getHistoryDataUpdateInterface().onHistoryDataUpdated(none);
        MainActivity.getOtherDataUpdateInterface().onOtherDataUpdated(none);
        MainActivity.getqAndAUpdateInterface().QAndADataUpdated(none);
        // The empty page asks for more at once: its progress row is gone after 2000 ms.
        pass(2000);
        for (int tab = 0; tab < 6; tab++) {
            assertEquals(0, list(activity, tab).getChildCount());
        }
    }

    @Test
    public void aDocumentThatCannotBeReadLeavesTheTabsEmpty() {
        // With the "firebase.database.file" property set to a path that does not exist, start must
        // leave the activity running and every tab's adapter without items.
        System.setProperty("firebase.database.file", "no/such/document.json");
        MainActivity activity = start();

        assertFalse(activity.isFinishing());
        for (int tab = 0; tab < 6; tab++) {
            assertEquals(0, list(activity, tab).getAdapter().getItemCount());
        }
    }

    @Test
    public void aSecondDeliveryOfHadithShowsTheFirstPageOnce() throws Exception {
        List<String> items = new ArrayList<>();
        List<Oeuvre> hadith = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            // The same seven items are both stored in the database and built here, so the direct
            // call below repeats what start already delivered.
            items.add(book("hadith", "H" + i, 10 - i));
            hadith.add(new Oeuvre("H" + i, "Author H" + i, "", "en", "https://example.org/H" + i + ".pdf", 0,
                    "hadith", "2020-01-0" + (10 - i) + "T10:00:00"));
        }
        database(items.toArray(new String[0]));
        MainActivity activity = start();

        // A second DataUpdated call with the same list must leave exactly the first five rows: no
        // second copy of them and no progress row.
        MainActivity.getHadithDataUpdateInterface().onHadithDataUpdated(hadith);
        idle();
        assertEquals(Arrays.asList("H1", "H2", "H3", "H4", "H5"), titles(activity, HADITH));
    }

    @Test
    public void historyShowsItsFirstPageThenPagesTheRest() throws Exception {
        List<String> items = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            items.add(book("history", "S" + i, 10 - i));
        }
        database(items.toArray(new String[0]));
        MainActivity activity = start();
        // The same paging as aqeedah, checked on the history tab: five rows and "..." at start,
        // then all seven after 2000 ms.
        assertEquals(Arrays.asList("S1", "S2", "S3", "S4", "S5", "..."), titles(activity, HISTORY));

        pass(2000);
        assertEquals(Arrays.asList("S1", "S2", "S3", "S4", "S5", "S6", "S7"), titles(activity, HISTORY));
    }
}
