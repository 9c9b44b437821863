/*
 * Robolectric tests that use OeuvreAdapter's rows in the Quran tab as a user would. Each test
 * writes its items with Screen.database, starts MainActivity, then clicks or reads rows through
 * the Screen helpers. It then checks the bound views, snackbars, started intents, dialogs and
 * DownloadManager requests. Which buttons a row shows depends on whether its file exists under
 * MainActivity.PATH + "quran/", so a test that writes or removes a file rebinds the rows before
 * checking them. The items must be written before the activity starts, because the document is
 * read when the app listens.
 */
package bratera.abdulbasith.viewpager;

import static bratera.abdulbasith.viewpager.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bratera.abdulbasith.viewpager.adapter.OeuvreAdapter;
import bratera.abdulbasith.viewpager.model.Oeuvre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OeuvreAdapterTest {

    /**
     * The link's last segment, "Book.pdf", is the file name that the download tests expect as the
     * destination and that the other tests write by hand.
     */
    private static final String BOOK = "https://example.org/Book.pdf";

    /**
     * database runs first because the activity's listener reads the document only when the
     * activity is started.
     */
    private MainActivity startWith(String... items) throws Exception {
        database(items);
        return start();
    }

    /**
     * The folder is the items' category, "quran", which is where the app looks for a row's file.
     */
    private static File file(String name) {
        return new File(MainActivity.PATH + "quran/" + name);
    }

    /**
     * The parent folders are made first, since Files.write does not create them; the content is
     * all zero bytes, so only the size matters, as in 2048 bytes shown as "2 KB".
     */
    private static File write(String name, int bytes) throws Exception {
        File file = file(name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idling first lets a snackbar posted on the main looper appear; null means no snackbar text
     * view is in the window.
     */
    private static String snackbar(MainActivity activity) {
        idle();
        TextView text = activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static DownloadManager downloads(MainActivity activity) {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Clicks Download on the first row and returns the newest request; the platform's ids start
     * at 1, as the app expects.
     */
    private static DownloadManager.Request download(MainActivity activity) {
        DownloadManager downloads = downloads(activity);
        // The throwaway request is removed again at once, so the query below does not return it.
        downloads.remove(downloads.enqueue(new DownloadManager.Request(Uri.parse(BOOK))));
        row(activity, QURAN, 0).findViewById(R.id.btn_download).performClick();
        idle();
        // The loop keeps the id of the last row the cursor returns; if no request exists the id
        // stays 0, and the assertion fails.
        Cursor cursor = downloads.query(new DownloadManager.Query());
        long id = 0;
        while (cursor.moveToNext()) id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        assertNotEquals(0, id);
        return shadowOf(downloads).getRequest(id);
    }

    @Test
    public void bookAndAudioRowsShowTheirFieldsAndTheFileOnceOnDisk() throws Exception {
        // Type 0 is drawn as a book and type 1 as audio, and day 5 becomes "Jan 5, 2020"; the
        // audio item's empty author and house must hide those fields rather than show blanks.
        MainActivity activity = startWith(item("quran", "Book", "Writer", "House", "en", 0, 5, BOOK),
                item("quran", "Talk", "", "", "fr", 1, 4, "https://example.org/Talk.mp3"));
        List<View> rows = rows(activity, QURAN);
        View book = rows.get(0), audio = rows.get(1);

        assertEquals(R.mipmap.note, shadowOf(((ImageView) book.findViewById(R.id.item_icon)).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.casette, shadowOf(((ImageView) audio.findViewById(R.id.item_icon)).getBackground()).getCreatedFromResId());
        assertEquals("Book", text(book, R.id.item_title));
        assertEquals("Writer", text(book, R.id.item_author));
        assertEquals("House", text(book, R.id.item_house));
        assertEquals("en", text(book, R.id.item_lang));
        assertEquals("Jan 5, 2020", text(book, R.id.item_date));
        assertEquals(View.GONE, shown(audio, R.id.item_author));
        assertEquals(View.GONE, shown(audio, R.id.item_house));
        // Before any file exists, both rows offer only Download.
        for (View row : rows.subList(0, 2)) {
            assertEquals(View.VISIBLE, shown(row, R.id.btn_download));
            assertEquals(View.GONE, shown(row, R.id.btn_open));
            assertEquals(View.GONE, shown(row, R.id.btn_delete));
        }

        // 2048 bytes reads "2 KB" and 3 * 1024 * 1024 = 3145728 bytes reads "3 MB", so sizes are
        // shown in units of 1024; rows() binds fresh holders, so the new files are seen without
        // notifying the adapter.
        write("Book.pdf", 2048);
        write("Talk.mp3", 3 * 1024 * 1024);
        rows = rows(activity, QURAN);
        assertEquals(View.GONE, shown(rows.get(0), R.id.btn_download));
        assertEquals(View.VISIBLE, shown(rows.get(0), R.id.btn_open));
        assertEquals(View.VISIBLE, shown(rows.get(0), R.id.btn_delete));
        assertEquals("2 KB", text(rows.get(0), R.id.item_size));
        assertEquals("3 MB", text(rows.get(1), R.id.item_size));
    }

    @Test
    public void downloadEnqueuesTheFileAndShowsTheProgress() throws Exception {
        MainActivity activity = startWith(item("quran", "Book", "Writer", "", "en", 0, 5, BOOK));
        // Another item's finished download comes first and leaves this row's state alone.
        DownloadManager.Request other = new DownloadManager.Request(Uri.parse(BOOK)).setTitle("Other.pdf");
        // The status is set before enqueueing, so this request is already finished when the row's
        // request is made.
        shadowOf(other).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloads(activity).enqueue(other);
        DownloadManager.Request request = download(activity);
        assertEquals(BOOK, shadowOf(request).getUri().toString());
        // Canonical paths are compared, so a relative and an absolute form of MainActivity.PATH
        // still count as the same file.
        assertEquals(file("Book.pdf").getCanonicalPath(), new File(shadowOf(request).getDestination().getPath()).getCanonicalPath());

        // Marking the request as running and then rebinding makes the row swap its buttons for the
        // progress layout.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        list(activity, QURAN).getAdapter().notifyDataSetChanged();
        View row = row(activity, QURAN, 0);
        assertEquals(View.VISIBLE, shown(row, R.id.ll_progress));
        assertEquals(View.GONE, shown(row, R.id.ll_btn));
    }

    @Test
    public void anEmptyLinkStartsNoDownload() throws Exception {
        // The empty link must be refused before anything is enqueued: a snackbar appears and the
        // request count stays 0.
        MainActivity activity = startWith(item("quran", "Book", "Writer", "", "en", 0, 5, ""));
        row(activity, QURAN, 0).findViewById(R.id.btn_download).performClick();

        assertEquals("The download link is invalid", snackbar(activity));
        assertEquals(0, shadowOf(downloads(activity)).getRequestCount());
    }

    @Test
    public void cancelRemovesTheDownloadAndItsPartialFileAndShowsDownloadAgain() throws Exception {
        MainActivity activity = startWith(item("quran", "Talk", "Writer", "", "en", 1, 5, "https://example.org/Talk.mp3"));
        shadowOf(download(activity)).setStatus(DownloadManager.STATUS_RUNNING);
        // A 100-byte file plays the part of a partly downloaded file, which cancelling must delete
        // together with the request.
        File partial = write("Talk.mp3", 100);
        list(activity, QURAN).getAdapter().notifyDataSetChanged();
        assertEquals(View.VISIBLE, shown(row(activity, QURAN, 0), R.id.ll_progress));

        row(activity, QURAN, 0).findViewById(R.id.btn_cancel).performClick();
        assertEquals("Download canceled", snackbar(activity));
        assertEquals(0, shadowOf(downloads(activity)).getRequestCount());
        assertFalse(partial.exists());
        View row = row(activity, QURAN, 0);
        assertEquals(View.VISIBLE, shown(row, R.id.btn_download));
        assertEquals(View.VISIBLE, shown(row, R.id.ll_btn));
        assertEquals(View.GONE, shown(row, R.id.ll_progress));
    }

    @Test
    public void cancelWithNoDownloadStartedFails() throws Exception {
        MainActivity activity = startWith(item("quran", "Book", "Writer", "", "en", 0, 5, BOOK));
        // performClick works on a hidden view, so Cancel can be clicked while the row shows its
        // buttons and no request exists.
        row(activity, QURAN, 0).findViewById(R.id.btn_cancel).performClick();

        assertEquals("No download to cancel", snackbar(activity));
    }

    @Test
    public void openViewsTheFileThroughTheFileProvider() throws Exception {
        MainActivity activity = startWith(item("quran", "Book", "Writer", "", "en", 0, 5, BOOK));
        write("Book.pdf", 10);
        // The row must be rebound after writing the file, so that Open is shown and can be
        // clicked.
        list(activity, QURAN).getAdapter().notifyDataSetChanged();
        row(activity, QURAN, 0).findViewById(R.id.btn_open).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("bratera.abdulbasith.viewpager.provider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/quran/Book.pdf"));
        assertEquals("application/*", intent.getType());
        // Only the read-grant bit is checked; other flags may be set as well.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesTheFileOnlyOnceConfirmed() throws Exception {
        MainActivity activity = startWith(item("quran", "Book", "Writer", "", "en", 0, 5, BOOK));
        File file = write("Book.pdf", 10);
        list(activity, QURAN).getAdapter().notifyDataSetChanged();

        row(activity, QURAN, 0).findViewById(R.id.btn_delete).performClick();
        // Answering No first must leave the file in place; the second click opens a new dialog,
        // which getLatestAlertDialog then returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(file.exists());

        row(activity, QURAN, 0).findViewById(R.id.btn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals("File deleted", snackbar(activity));
        assertEquals(View.VISIBLE, shown(row(activity, QURAN, 0), R.id.btn_download));
    }

    @Test
    public void shareSendsTheItemAsTextThroughTheChooser() throws Exception {
        MainActivity activity = startWith(item("quran", "Book", "Writer", "", "en", 0, 5, BOOK),
                item("quran", "Talk", "Speaker", "", "en", 1, 4, "https://example.org/Talk.mp3"),
                item("quran", "Film", "Maker", "", "en", 2, 3, "video00001"));
        // Book and audio rows share one share button id, while video rows have their own; the text
        // is the type label, the name, a comma and the author.
        int[] shares = {R.id.img_share_pdf_mp3, R.id.img_share_pdf_mp3, R.id.img_share_video};
        String[] texts = {"Book: Book, Writer", "Audio: Talk, Speaker", "Video: Film, Maker"};
        for (int position = 0; position < 3; position++) {
            row(activity, QURAN, position).findViewById(shares[position]).performClick();
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(texts[position], share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void aVideoRowShowsItsFieldsAndCuesItsVideo() throws Exception {
        // Type 2 gives the video layout, and the link is the video id that must reach the player's
        // cueVideo call.
        MainActivity activity = startWith(item("quran", "Film", "Maker", "", "ar", 2, 3, "video00001"));
        View row = row(activity, QURAN, 0);
        assertEquals("Film", text(row, R.id.item_video_title));
        assertEquals("Maker", text(row, R.id.item_video_author));
        assertEquals("Jan 3, 2020", text(row, R.id.item_video_date));
        assertEquals("ar", text(row, R.id.item_video_lang));

        // The player loads once the network is there, then its page reports that it is ready.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered network callback is told that a network is available, which lets the
        // player load its page.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle();
        WebView page = find(row, WebView.class);
        // The bridge's class is not visible here, so its methods are called by reflection: first
        // the iframe API ready signal, then the player ready signal.
        Object bridge = shadowOf(page).getJavascriptInterface("YouTubePlayerBridge");
        bridge.getClass().getMethod("sendYouTubeIFrameAPIReady").invoke(bridge);
        bridge.getClass().getMethod("sendReady").invoke(bridge);
        idle();
        // The loaded URL is also the failure message, so a mismatch shows what was loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("cueVideo('video00001'"));
    }

    @Test
    public void aFinishedDownloadRedrawsTheOpenTabsRows() throws Exception {
        MainActivity activity = startWith(item("quran", "Book", "Writer", "", "en", 0, 5, BOOK));
        assertEquals(View.VISIBLE, shown(row(activity, QURAN, 0), R.id.btn_download));
        write("Book.pdf", 10);

        // The file is written before the completion broadcast, so the redraw it triggers must show
        // Open in place of Download.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        assertEquals(View.VISIBLE, shown(row(activity, QURAN, 0), R.id.btn_open));
    }

    @Test
    public void updateListShowsTheNewListFromTheTop() throws Exception {
        // The activity starts with no items, and a list built by the test replaces its adapter.
        MainActivity activity = startWith();
        RecyclerView list = list(activity, QURAN);
        List<Oeuvre> items = new ArrayList<>();
        // Eight items, scrolled to the last one, put the list away from its top before updating.
        for (int i = 0; i < 8; i++) {
            items.add(new Oeuvre("Old " + i, "A", "", "en", BOOK, 0, "quran", "2020-01-01T10:00:00"));
        }
        OeuvreAdapter adapter = new OeuvreAdapter(items, activity, activity, list);
        list.setAdapter(adapter);
        list.scrollToPosition(7);
        idle();

        // The new list keeps one old item ("Old 3") and puts a new one before it; after updating,
        // the list must show the new contents and be scrolled back to position 0.
        adapter.updateList(Arrays.asList(new Oeuvre("New", "B", "", "fr", BOOK, 0, "quran", "2020-01-02T10:00:00"),
                items.get(3)));
        idle();
        assertEquals(Arrays.asList("New", "Old 3"), titles(activity, QURAN));
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
