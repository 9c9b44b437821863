/*
 * Builds six tabs whose fragments register static update interfaces on this class, then listens to
 * the "bratera_db" node of Firebase Realtime Database. Each delivery rebuilds a category-to-items
 * map. handOn then runs every category through arrange, which applies the language flags and the
 * sort option saved by Utils, and pushes each result to whichever interface is set. The menu opens
 * the sort and filter dialog or the language dialog; the dialog answers through the
 * onSortedOrFiltered methods, which re-run handOn as a reorder. Choices made before the first
 * delivery take effect only when it arrives, because handOn does nothing while the map is empty.
 */
package bratera.abdulbasith.viewpager;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import bratera.abdulbasith.viewpager.datainterface.AqeedahDataUpdateInterface;
import bratera.abdulbasith.viewpager.datainterface.HadithDataUpdateInterface;
import bratera.abdulbasith.viewpager.datainterface.HistoryDataUpdateInterface;
import bratera.abdulbasith.viewpager.datainterface.OtherDataUpdateInterface;
import bratera.abdulbasith.viewpager.datainterface.QAndAUpdateInterface;
import bratera.abdulbasith.viewpager.datainterface.QuranDataUpdateInterface;
import bratera.abdulbasith.viewpager.fragment.AqeedahFragment;
import bratera.abdulbasith.viewpager.fragment.HadithFragment;
import bratera.abdulbasith.viewpager.fragment.HistoryFragment;
import bratera.abdulbasith.viewpager.fragment.OtherFragment;
import bratera.abdulbasith.viewpager.fragment.QAndAFragment;
import bratera.abdulbasith.viewpager.fragment.QuranFragment;
import bratera.abdulbasith.viewpager.menu.DialogTabAdapter;
import bratera.abdulbasith.viewpager.menu.LanguageFragment;
import bratera.abdulbasith.viewpager.menu.TabbedDialog;
import bratera.abdulbasith.viewpager.menu.onSortedOrFiltered;
import bratera.abdulbasith.viewpager.model.Oeuvre;
import bratera.abdulbasith.viewpager.utils.UtilLang;
import bratera.abdulbasith.viewpager.utils.Utils;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the six tabs, reads the items under "bratera_db" and hands each tab the items of its
 * category, ordered by the saved sort option and kept by the language filter.
 */
public class MainActivity extends AppCompatActivity implements onSortedOrFiltered {

    /**
     * The folder downloads go under, ending with '/'.
     */
    public static String PATH;

    /**
     * Static, so a tab can register with the class itself; each is null until its setter is
     * called, and handOn skips a null one.
     */
    private static AqeedahDataUpdateInterface aqeedahDataUpdateInterface;
    private static QuranDataUpdateInterface quranDataUpdateInterface;
    private static HadithDataUpdateInterface hadithDataUpdateInterface;
    private static HistoryDataUpdateInterface historyDataUpdateInterface;
    private static OtherDataUpdateInterface otherDataUpdateInterface;
    private static QAndAUpdateInterface qAndAUpdateInterface;

    /**
     * Category keys in the same order as the tabs added in onCreate. The length also sets the
     * pager's offscreen limit, and arrange is called once for each key.
     */
    private static final String[] CATEGORIES = {"aqeedah", "quran", "hadith", "history", "other", "qanda"};
    /** Language codes in the order of the filter flags: En, Fr, Ta, Ar. */
    private static final String[] FILTER_LANGUAGES = {"en", "fr", "ta", "ar"};

    /**
     * Stays empty until the first delivery, which is how handOn tells that no data has come yet.
     * Each delivery puts a new list under every key of CATEGORIES, so after that get never returns
     * null for them.
     */
    private final Map<String, List<Oeuvre>> oeuvres = new HashMap<>();
    /**
     * One flag per entry of FILTER_LANGUAGES, and all false means no filter. It is not saved, so a
     * new activity starts unfiltered.
     */
    private boolean[] filterOption = new boolean[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is changed before super.onCreate and setContentView, so the layout and the
        // tab titles read with getString below come out in the saved language. An empty code keeps
        // the device's language.
        String language = UtilLang.getPrefLanguage(this);
        if (!language.equals("")) {
            UtilLang.changeLang(language, "", this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Rewritten on every create from the app's external files directory.
        PATH = getExternalFilesDir(null) + "/";

        DialogTabAdapter tabAdapter = new DialogTabAdapter(getSupportFragmentManager());
        // Tab positions follow the add order, 0 for aqeedah through 5 for Q&A, matching
        // CATEGORIES.
        tabAdapter.addFragment(new AqeedahFragment(), getString(R.string.tab_aqeedah));
        tabAdapter.addFragment(new QuranFragment(), getString(R.string.tab_quran));
        tabAdapter.addFragment(new HadithFragment(), getString(R.string.tab_hadith));
        tabAdapter.addFragment(new HistoryFragment(), getString(R.string.tab_history));
        tabAdapter.addFragment(new OtherFragment(), getString(R.string.tab_other));
        tabAdapter.addFragment(new QAndAFragment(), getString(R.string.tab_q_and_a));

        ViewPager viewPager = findViewById(R.id.viewPager);
        // Every tab is kept attached, so each one is there to take its list.
        viewPager.setOffscreenPageLimit(CATEGORIES.length - 1);
        viewPager.setAdapter(tabAdapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);

        // The tabs attach when the pager is first laid out: the database is read after that.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                // addValueEventListener calls onDataChange with the node's current children and
                // again on each later change. Every change therefore reaches the tabs as new data.
                FirebaseDatabase.getInstance().getReference("bratera_db").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Fresh lists each time, so items removed from the database drop out and
                        // nothing is counted twice.
                        for (String category : CATEGORIES) {
                            oeuvres.put(category, new ArrayList<Oeuvre>());
                        }
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            // A missing type reads as null and becomes 0. Missing text fields
                            // become "" through text, so the later equals and compareToIgnoreCase
                            // calls get no null.
                            Integer type = item.child("type").getValue(Integer.class);
                            Oeuvre oeuvre = new Oeuvre(text(item, "name"), text(item, "author"),
                                    text(item, "house"), text(item, "language"), text(item, "link"),
                                    type == null ? 0 : type, text(item, "category"), text(item, "date"));
                            // An item of a category with no tab is in none.
                            if (oeuvres.containsKey(oeuvre.getCategory())) {
                                oeuvres.get(oeuvre.getCategory()).add(oeuvre);
                            }
                        }
                        // false marks this as new data, so each tab gets its DataUpdated call
                        // rather than a Sorted one.
                        handOn(false);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Only logged: the map keeps its last contents, so the tabs keep what they
                        // showed, or stay empty before any delivery.
                        Log.w("MainActivity", "database: " + databaseError.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Reads a child as a String and turns an absent or null value into "".
     */
    private static String text(DataSnapshot item, String key) {
        String value = item.child(key).getValue(String.class);
        return value == null ? "" : value;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog gets the saved option under "sortOption" so it opens with that choice marked.
        // The tag "sort" is how it is found again in the fragment manager.
        if (item.getItemId() == R.id.action_sort) {
            TabbedDialog tabbedDialog = new TabbedDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("sortOption", Utils.loadSortOption(this));
            tabbedDialog.setArguments(bundle);
            tabbedDialog.show(getSupportFragmentManager(), "sort");
            return true;
        } else if (item.getItemId() == R.id.action_language) {
            new LanguageFragment().show(getSupportFragmentManager(), "language");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSorted(int newSortOption) {
        // Saved before handOn because arrange reads the option back through Utils.loadSortOption
        // rather than taking it as an argument.
        Utils.saveSortOption(this, newSortOption);
        handOn(true);
    }

    @Override
    public void onFiltered(boolean[] newFilterOption) {
        // The flags stay in force for every later handOn, including the ones that follow new
        // deliveries.
        filterOption = newFilterOption;
        handOn(true);
    }

    @Override
    public void onSortedFiltered(int newSortOption, boolean[] newFilterOption) {
        // Saving first and then going through onFiltered gives a single handOn that uses both new
        // choices.
        Utils.saveSortOption(this, newSortOption);
        onFiltered(newFilterOption);
    }

    /**
     * Hands each tab its list, ordered by the saved sort option and kept by the filter, as new
     * data or, when sorted is set, as reordered data.
     */
    private void handOn(boolean sorted) {
        // Nothing to arrange before the first delivery; the saved option and flags are applied
        // when it comes.
        if (oeuvres.isEmpty()) {
            return;
        }
        // All six lists are arranged even when a tab has no interface set.
        List<Oeuvre> aqeedahList = arrange("aqeedah"), quranList = arrange("quran"),
                hadithList = arrange("hadith"), historyList = arrange("history"),
                otherList = arrange("other"), qAndAList = arrange("qanda");
        // Each tab is told on its own. A tab whose interface is still null misses this hand-on and
        // gets the next one.
        if (aqeedahDataUpdateInterface != null) {
            if (sorted) aqeedahDataUpdateInterface.onAqeedahSorted(aqeedahList);
            else aqeedahDataUpdateInterface.onAqeedahDataUpdated(aqeedahList);
        }
        if (quranDataUpdateInterface != null) {
            if (sorted) quranDataUpdateInterface.onQuranSorted(quranList);
            else quranDataUpdateInterface.onQuranDataUpdated(quranList);
        }
        if (hadithDataUpdateInterface != null) {
            if (sorted) hadithDataUpdateInterface.onHadithSorted(hadithList);
            else hadithDataUpdateInterface.onHadithDataUpdated(hadithList);
        }
        if (historyDataUpdateInterface != null) {
            if (sorted) historyDataUpdateInterface.onHistorySorted(historyList);
            else historyDataUpdateInterface.onHistoryDataUpdated(historyList);
        }
        if (otherDataUpdateInterface != null) {
            if (sorted) otherDataUpdateInterface.onOtherSorted(otherList);
            else otherDataUpdateInterface.onOtherDataUpdated(otherList);
        }
        if (qAndAUpdateInterface != null) {
            if (sorted) qAndAUpdateInterface.onQAndASorted(qAndAList);
            else qAndAUpdateInterface.QAndADataUpdated(qAndAList);
        }
    }

    /**
     * The items of a category whose language's filter flag is set (all when no flag is), ordered
     * by the saved sort option.
     */
    private List<Oeuvre> arrange(String category) {
        List<Oeuvre> list = new ArrayList<>();
        boolean filtered = false;
        // filtered is true when at least one flag is set; with none set, every item is kept.
        for (boolean flag : filterOption) {
            filtered |= flag;
        }
        for (Oeuvre oeuvre : oeuvres.get(category)) {
            // The index of the item's language is its flag, and a language not in FILTER_LANGUAGES
            // gives -1, so it is dropped whenever some flag is set. With flags {false, true,
            // false, false}, an "fr" item (index 1) is kept, while an "en" item (index 0) and a
            // "de" item (-1) are not.
            int flag = Arrays.asList(FILTER_LANGUAGES).indexOf(oeuvre.getLanguage());
            if (!filtered || (flag >= 0 && filterOption[flag])) {
                list.add(oeuvre);
            }
        }
        // Read once per list and made final, so the comparator sees one value for the whole sort.
        final int sortOption = Utils.loadSortOption(this);
        Collections.sort(list, new Comparator<Oeuvre>() {
            @Override
            public int compare(Oeuvre a, Oeuvre b) {
                // Unknown options, 0 included, fall to the default: newest date first. Option 1 is
                // oldest first; 9 and 10 sort by name A-Z and Z-A, and 11 and 12 by author A-Z and
                // Z-A, all ignoring case. Options 2 to 4 and 5 to 8 pass the option itself to
                // Utils, so the type or language key depends on which option it is.
                // Collections.sort is stable, so equal keys keep delivery order.
                switch (sortOption) {
                    case 1: return a.getCalendar().compareTo(b.getCalendar());
                    case 2:
                    case 3:
                    case 4: return Utils.sortByType(a.getType(), sortOption).compareTo(Utils.sortByType(b.getType(), sortOption));
                    case 5:
                    case 6:
                    case 7:
                    case 8: return Utils.sortByLanguage(a.getLanguage(), sortOption).compareTo(Utils.sortByLanguage(b.getLanguage(), sortOption));
                    case 9: return a.getName().compareToIgnoreCase(b.getName());
                    case 10: return b.getName().compareToIgnoreCase(a.getName());
                    case 11: return a.getAuthor().compareToIgnoreCase(b.getAuthor());
                    case 12: return b.getAuthor().compareToIgnoreCase(a.getAuthor());
                    default: return b.getCalendar().compareTo(a.getCalendar());
                }
            }
        });
        return list;
    }

    /**
     * Read back in the tests to hand lists straight to a tab; null until set.
     */
    public static AqeedahDataUpdateInterface getAqeedahDataUpdateInterface() {
        return aqeedahDataUpdateInterface;
    }

    public static void setAqeedahDataUpdateInterface(AqeedahDataUpdateInterface aqeedahDataUpdateInterface) {
        MainActivity.aqeedahDataUpdateInterface = aqeedahDataUpdateInterface;
    }

    public static QuranDataUpdateInterface getQuranDataUpdateInterface() {
        return quranDataUpdateInterface;
    }

    public static void setQuranDataUpdateInterface(QuranDataUpdateInterface quranDataUpdateInterface) {
        MainActivity.quranDataUpdateInterface = quranDataUpdateInterface;
    }

    public static HadithDataUpdateInterface getHadithDataUpdateInterface() {
        return hadithDataUpdateInterface;
    }

    public static void setHadithDataUpdateInterface(HadithDataUpdateInterface hadithDataUpdateInterface) {
        MainActivity.hadithDataUpdateInterface = hadithDataUpdateInterface;
    }

    public static HistoryDataUpdateInterface getHistoryDataUpdateInterface() {
        return historyDataUpdateInterface;
    }

    public static void setHistoryDataUpdateInterface(HistoryDataUpdateInterface historyDataUpdateInterface) {
        MainActivity.historyDataUpdateInterface = historyDataUpdateInterface;
    }

    public static OtherDataUpdateInterface getOtherDataUpdateInterface() {
        return otherDataUpdateInterface;
    }

    public static void setOtherDataUpdateInterface(OtherDataUpdateInterface otherDataUpdateInterface) {
        MainActivity.otherDataUpdateInterface = otherDataUpdateInterface;
    }

    public static QAndAUpdateInterface getqAndAUpdateInterface() {
        return qAndAUpdateInterface;
    }

    public static void setqAndAUpdateInterface(QAndAUpdateInterface qAndAUpdateInterface) {
        MainActivity.qAndAUpdateInterface = qAndAUpdateInterface;
    }
}
