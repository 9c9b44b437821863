/*
 * Robolectric tests of the menu: the search view filtering the current tab, the sort and filter
 * dialog opened by action_sort, direct onSorted calls for every option, and the language dialog.
 * Data comes from database(...) and rows are read with titles, as in the activity tests.
 * assertShows polls because the list's filter works on another thread and publishes on the main
 * one.
 */
package bratera.abdulbasith.viewpager;

import static bratera.abdulbasith.viewpager.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SearchView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bratera.abdulbasith.viewpager.utils.UtilLang;
import bratera.abdulbasith.viewpager.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * UtilLang.changeLang sets the JVM-wide default locale, which would otherwise carry into later
     * tests.
     */
    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    /** Alpha, Beta and Gamma: title A-Z, date descending and date ascending give three orders. */
    private static MainActivity startWithAlphaBetaGamma(int sortOption) throws Exception {
        // Saved before start, so the first hand-on already uses the option. Beta is the only "fr"
        // item and the only one by "Someone".
        Utils.saveSortOption(RuntimeEnvironment.getApplication(), sortOption);
        database(book("aqeedah", "Alpha", 1), item("aqeedah", "Beta", "Someone", "", "fr", 0, 3, "x"),
                book("aqeedah", "Gamma", 2), book("quran", "Qb", 1), book("quran", "Qa", 2));
        return start();
    }

    /** Waits for the list's filter, which works on a thread of its own, to show the titles. */
    private static void assertShows(List<String> titles, MainActivity activity, int tab) throws Exception {
        // Up to 300 tries 10 ms apart, about 3 s, with the main looper run between tries so the
        // filter's published result gets applied. The final assert reports the last titles if they
        // never match.
        for (int i = 0; i < 300 && !titles.equals(titles(activity, tab)); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(titles, titles(activity, tab));
    }

    private static SearchView search(MainActivity activity) {
        // Clicking the action item in the decor view opens the search view, which is then looked
        // up in the same view tree.
        View decor = activity.getWindow().getDecorView();
        find(decor, ActionMenuItemView.class).performClick();
        idle();
        return find(decor, SearchView.class);
    }

    private static View sortDialog(MainActivity activity) {
        // Goes through onOptionsItemSelected, which shows the TabbedDialog under the tag "sort".
        shadowOf(activity).clickMenuItem(R.id.action_sort);
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sort")).getView();
    }

    private static void click(View dialog, int button) {
        dialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void searchFiltersTheTabByNameOrAuthorInAnyCase() throws Exception {
        MainActivity activity = startWithAlphaBetaGamma(9);
        SearchView search = search(activity);
        // The filter's thread leaves the shown rows alone: only its published result replaces them.
        RecyclerView.Adapter adapter = list(activity, AQEEDAH).getAdapter();
        int shown = adapter.getItemCount();
        // performFiltering is protected, so it is called by reflection on the test thread; the
        // assert after it checks that the call alone changes no item count.
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        performFiltering.invoke(((Filterable) adapter).getFilter(), "someONE");
        assertEquals(shown, adapter.getItemCount());

        // A mixed-case query matches Beta by author and "gAm" matches Gamma by name. A query that
        // matches nothing empties the tab, and "" brings back all three.
        search.setQuery("someONE", false);
        assertShows(Collections.singletonList("Beta"), activity, AQEEDAH);
        search.setQuery("gAm", false);
        assertShows(Collections.singletonList("Gamma"), activity, AQEEDAH);
        search.setQuery("nothing like it", false);
        assertShows(Collections.<String>emptyList(), activity, AQEEDAH);
        search.setQuery("", false);
        assertShows(Arrays.asList("Alpha", "Beta", "Gamma"), activity, AQEEDAH);

        search.setQuery("someone", false);
        assertShows(Collections.singletonList("Beta"), activity, AQEEDAH);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(QURAN);
        // After a move to the quran tab, the aqeedah search is dropped and its full list is back.
        assertShows(Arrays.asList("Alpha", "Beta", "Gamma"), activity, AQEEDAH);
    }

    @Test
    public void sortOpensOnTheSavedOptionAndValidateReordersEveryTab() throws Exception {
        MainActivity activity = startWithAlphaBetaGamma(9);
        View dialog = sortDialog(activity);
        // The saved option 9 opens the dialog with the title A-Z radio checked.
        assertEquals(R.id.radio_titleAsc, ((android.widget.RadioGroup) dialog.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());

        // Date ascending is saved as option 1 and reorders both tabs, not only the one on screen.
        click(dialog, R.id.radio_dateAsc);
        click(dialog, R.id.btn_validate_sort_filter);
        assertEquals(1, Utils.loadSortOption(activity));
        assertEquals(Arrays.asList("Alpha", "Gamma", "Beta"), titles(activity, AQEEDAH));
        assertEquals(Arrays.asList("Qb", "Qa"), titles(activity, QURAN));
    }

    @Test
    public void validateUntouchedKeepsTheOrderAndCancelChangesNothing() throws Exception {
        MainActivity activity = startWithAlphaBetaGamma(9);
        // Validating without a change keeps option 9 and the order.
        click(sortDialog(activity), R.id.btn_validate_sort_filter);
        assertEquals(9, Utils.loadSortOption(activity));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(activity, AQEEDAH));

        View dialog = sortDialog(activity);
        // A choice followed by cancel saves nothing.
        click(dialog, R.id.radio_dateDesc);
        click(dialog, R.id.btn_cancel_sort_filter);
        assertEquals(9, Utils.loadSortOption(activity));
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(activity, AQEEDAH));
    }

    @Test
    public void theLanguageFilterKeepsTheTickedLanguagesInEveryTab() throws Exception {
        Utils.saveSortOption(RuntimeEnvironment.getApplication(), 9);
        database(book("aqeedah", "En", 1), item("aqeedah", "Fr", "A", "", "fr", 0, 2, "x"),
                item("aqeedah", "Ta", "A", "", "ta", 0, 2, "x"), item("quran", "QFr", "A", "", "fr", 1, 2, "x"),
                book("quran", "QEn", 1));
        MainActivity activity = start();

        View dialog = sortDialog(activity);
        // Ticking French alone keeps only "fr" items in every tab, through arrange's flag at index
        // 1.
        click(dialog, R.id.checkbox_fr);
        click(dialog, R.id.btn_validate_sort_filter);
        assertEquals(Collections.singletonList("Fr"), titles(activity, AQEEDAH));
        assertEquals(Collections.singletonList("QFr"), titles(activity, QURAN));

        dialog = sortDialog(activity);
        // The dialog reopens with the box unticked, and validating with no box ticked shows every
        // language again.
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkbox_fr)).isChecked());
        click(dialog, R.id.btn_validate_sort_filter);
        assertEquals(Arrays.asList("En", "Fr", "Ta"), titles(activity, AQEEDAH));
        assertEquals(Arrays.asList("QEn", "QFr"), titles(activity, QURAN));
    }

    @Test
    public void eachSortOptionPutsItsItemFirst() throws Exception {
        // Four items that differ in name, author, language and type, so the options can put
        // different ones first.
        database(item("aqeedah", "Bk", "Zed", "", "en", 0, 5, "x"), item("aqeedah", "Au", "Amy", "", "fr", 1, 1, "x"),
                item("aqeedah", "Vi", "Max", "", "ar", 2, 3, "x"), item("aqeedah", "Ta", "Bob", "", "ta", 0, 2, "x"));
        MainActivity activity = start();
        // Expected first title per option: 0 is newest first and 1 oldest first. Options 2 to 4
        // put types 0, 2 and 1 first, and 5 to 8 put en, fr, ar and ta first. Options 9 and 10
        // sort by name A-Z and Z-A, and 11 and 12 by author A-Z (Amy) and Z-A (Zed).
        String[] first = {"Bk", "Au", "Bk", "Vi", "Au", "Bk", "Au", "Vi", "Ta", "Au", "Vi", "Au", "Bk"};
        for (int option = 0; option < first.length; option++) {
            // onSorted is called directly, so each step also checks that the option is saved.
            activity.onSorted(option);
            idle();
            assertEquals("option " + option, first[option], titles(activity, AQEEDAH).get(0));
            assertEquals(option, Utils.loadSortOption(activity));
        }
    }

    @Test
    public void languagePreselectsTheSavedOneAndOkShowsTheScreenInIt() throws Exception {
        database(book("quran", "Q", 1));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_language);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no saved language, the first entry is checked.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());

        // Picking the second entry and pressing OK saves "fr" and ends this activity.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("fr", UtilLang.getPrefLanguage(activity));
        assertTrue(activity.isDestroyed());

        // A new start reads "fr" in onCreate, so the quran tab's title is "Coran" and the dialog
        // now checks the second entry.
        activity = start();
        assertEquals("Coran", ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getPageTitle(QURAN));
        shadowOf(activity).clickMenuItem(R.id.action_language);
        idle();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }
}
