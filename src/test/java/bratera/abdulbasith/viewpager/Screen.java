package bratera.abdulbasith.viewpager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drives the app as a user does, for the tests and the start: writes the document the database
 * stand-in serves, starts MainActivity and reads the rows each tab lists.
 */
public final class Screen {

    /** The lists of the six tabs, in tab order. */
    public static final int[] LISTS = {R.id.aqeedah_recycler, R.id.quran_recycler, R.id.hadith_recycler,
            R.id.history_recycler, R.id.other_recycler, R.id.q_and_a_recycler};
    public static final int AQEEDAH = 0, QURAN = 1, HADITH = 2, HISTORY = 3, OTHER = 4, Q_AND_A = 5;

    private static int count;

    /** One item of the document, dated the given day of January 2020; items keep their order. */
    public static String item(String category, String name, String author, String house, String language,
                              int type, int day, String link) {
        return String.format(Locale.ROOT, "\"k%04d\": {\"category\": \"%s\", \"name\": \"%s\", \"author\": \"%s\","
                        + " \"house\": \"%s\", \"language\": \"%s\", \"type\": %d, \"date\": \"2020-01-%02dT10:00:00\","
                        + " \"link\": \"%s\"}", ++count, category, name, author, house, language, type, day, link);
    }

    /** A book in English by "Author <name>". */
    public static String book(String category, String name, int day) {
        return item(category, name, "Author " + name, "", "en", 0, day, "https://example.org/" + name + ".pdf");
    }

    /** Has the database stand-in serve these items under "bratera_db". */
    public static void database(String... items) throws IOException {
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        String document = "{\"bratera_db\": {" + String.join(", ", items) + "}}";
        Files.write(file.toPath(), document.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the time pass on the main thread. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static RecyclerView list(Activity activity, int tab) {
        return activity.findViewById(LISTS[tab]);
    }

    /** Each row the tab lists, bound as the list binds it; a progress row is null. */
    public static List<View> rows(Activity activity, int tab) {
        RecyclerView list = list(activity, tab);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            rows.add(holder.itemView.findViewById(R.id.progressBarLoadMore) != null ? null : holder.itemView);
        }
        return rows;
    }

    /** The title of each row the tab lists; a progress row reads "...". */
    public static List<String> titles(Activity activity, int tab) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity, tab)) {
            TextView title = row == null ? null : row.findViewById(R.id.item_title);
            if (title == null && row != null) title = row.findViewById(R.id.item_video_title);
            titles.add(title == null ? "..." : title.getText().toString());
        }
        return titles;
    }

    /** The row on screen at the position, scrolled to. */
    public static View row(Activity activity, int tab, int position) {
        RecyclerView list = list(activity, tab);
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
