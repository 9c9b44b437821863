/*
 * Adapts a list of Oeuvre items into a RecyclerView that shows three kinds of rows: downloadable
 * book or audio rows, YouTube video rows, and a progress row for null entries. Book and audio rows
 * use the system DownloadManager to fetch a file into a category folder under MainActivity.PATH,
 * then open, delete or cancel it. Each bind rebuilds the row's state from DownloadManager's
 * records and the file on disk. The search filter reads oeuvreList and replaces
 * oeuvreListFiltered, which is the list actually displayed. Path helpers read the adapter-wide
 * dirName, which is reassigned by every book or audio bind.
 */
package bratera.abdulbasith.viewpager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import bratera.abdulbasith.viewpager.MainActivity;
import bratera.abdulbasith.viewpager.R;
import bratera.abdulbasith.viewpager.listener.OnLoadMoreListener;
import bratera.abdulbasith.viewpager.model.Oeuvre;
import bratera.abdulbasith.viewpager.utils.OeuvreDiffCallback;
import bratera.abdulbasith.viewpager.utils.Utils;

import com.google.android.material.snackbar.Snackbar;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OeuvreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type for the loading row, returned when an entry is null; it sits outside the item
     * types 0 to 2 that Oeuvre.getType supplies.
     */
    private final int VIEW_PROG = 4;
    /**
     * Full list the filter searches and updateList rewrites in place; at construction it is the
     * same object as oeuvreListFiltered.
     */
    private List<Oeuvre> oeuvreList;
    private Context mContext;
    private Activity mActivity;
    /**
     * Set in onCreateViewHolder when a book or audio holder is created; the download and cancel
     * click handlers use it, so it is non-null only after such a holder exists.
     */
    private DownloadManager downloadManager;
    private RecyclerView mRecyclerView;
    /**Load more items*/
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True from the moment load-more fires until the caller calls setLoaded, which keeps each
     * scroll event from firing it again.
     */
    private boolean loading;
    /**
     * visibleThreshold is how many rows from the end load-more is requested; the other two are
     * overwritten on every scroll event.
     */
    private int totalItemCount, lastVisibleItem, visibleThreshold = 5;
    /**
     * True only while onBindViewHolder runs; OeuvreViewHolder.setData refreshes its row only when
     * this is set.
     */
    private boolean onBind = false;
    /** filter*/
    private List<Oeuvre> oeuvreListFiltered;
    /**Animation for hourglass*/
    private AnimationDrawable hourGlassAnimation;
    /**needed to store downloaded id*/
    private long requestId;
    private ArrayList<Long> list = new ArrayList<>();
    /**
     * dirName is one folder name shared by every row, set from the category of the last bound book
     * or audio item; pdf and mp3 are extension strings read from resources.
     */
    private String dirName, mp3, pdf;


    /**
     * Takes no load-more listener and attaches no scroll listener, so load-more never fires with
     * this constructor, even if a listener is set later.
     */
    public OeuvreAdapter(List<Oeuvre> oeuvreList, Context context, Activity activity, RecyclerView recyclerView) {
        this.oeuvreList = oeuvreList;
        this.oeuvreListFiltered = oeuvreList;
        mContext = context;
        mActivity = activity;
        mRecyclerView = recyclerView;
        pdf = mContext.getString(R.string.ext_pdf);
        mp3 = mContext.getString(R.string.ext_mp3);
    }

    public OeuvreAdapter(List<Oeuvre> oeuvreList, Context context, Activity activity
            , RecyclerView recyclerView, OnLoadMoreListener mOnLoadMoreListener) {
        this.oeuvreList = oeuvreList;
        this.oeuvreListFiltered = oeuvreList;
        mContext = context;
        mActivity = activity;
        mRecyclerView = recyclerView;
        this.mOnLoadMoreListener = mOnLoadMoreListener;

        // The scroll listener is attached only for a LinearLayoutManager, since it needs
        // findLastCompletelyVisibleItemPosition.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: 20 items, last fully visible position 15, threshold 5 gives 20 <=
                    // 20, so load-more fires; at position 14 it gives 20 <= 19, so it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (OeuvreAdapter.this.mOnLoadMoreListener != null) {
                            OeuvreAdapter.this.mOnLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so no further request fires
                        // until setLoaded is called.
                        loading = true;
                    }
                }
            });

        }
        pdf = mContext.getString(R.string.ext_pdf);
        mp3 = mContext.getString(R.string.ext_mp3);
    }

    /**
     * True only when the built path resolves inside the current category folder and the file is
     * present there.
     */
    private boolean fileExist(String name, String fileExt) {
        String filePath = getFilePath(name, fileExt);
        File file = new File(filePath.trim());
        return isInsideBaseDir(file) && file.exists();
    }

    private boolean isInsideBaseDir(File file) {
        try {
            // The base is the current dirName folder, so the answer depends on which item was
            // bound last.
            String base = new File(MainActivity.PATH + "/" + dirName).getCanonicalPath();
            // Canonical paths resolve ".." and links, so a name that climbs out of the folder
            // fails; appending the separator also rejects the folder itself and siblings whose
            // names start with the same text.
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so callers skip the file.
            return false;
        }
    }

    /**
     * Any extension that does not equal the pdf resource string becomes the mp3 one, so every
     * non-book row is treated as audio.
     */
    private String getFilePath(String name, String fileExt) {
        return MainActivity.PATH
                + "/" + dirName + "/" + name + "."
                + (fileExt.equals(pdf) ? pdf : mp3);
    }

    /**
     * Integer division truncates at each step; File.length gives 0 for a missing file, which shows
     * as "0 KB".
     */
    private String getFileSize(String name, String fileExt) {
        String filePath = getFilePath(name, fileExt);
        File file = new File(filePath.trim());
        long sizeInBytes = file.length();
        long sizeInKb = sizeInBytes / 1024L;
        long sizeInMb = sizeInKb / 1024L;
        // Example: 1,572,864 bytes is 1536 KB and 1 MB, so "1 MB"; 900,000 bytes is 878 KB and 0
        // MB, so "878 KB".
        if (sizeInMb > 0)
            return sizeInMb + " MB";
        else
            return sizeInKb + " KB";
    }

    private void openFile(String name, String fileExt) {
        try {
            String path = getFilePath(name, fileExt);
            File file = new File(path.trim());
            // A path outside the category folder is not opened and the click does nothing.
            if (!isInsideBaseDir(file)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The URI is built through FileProvider with the authority package name plus
            // ".provider", which must match a provider declared for this package, and the read
            // flag lets the viewing app read it.
            intent.setDataAndType(FileProvider.getUriForFile(mContext,
                    mContext.getApplicationContext().getPackageName() + ".provider", file),
                    fileExt.equals(pdf
                    ) ? "application/*" : "audio/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) { }
    }

    // Add a list of items
    public void addItems(List<Oeuvre> oeuvre) {
        // Only the displayed list is replaced; oeuvreList stays as it was, so a later search does
        // not see these items unless they are also in oeuvreList.
        oeuvreListFiltered = oeuvre;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on the filter's own thread, so the displayed list is only replaced in
                // publishResults.
                List<Oeuvre> result;
                // An empty query restores the whole unfiltered list.
                if (charString.isEmpty()) {
                    result = oeuvreList;
                } else {
                    // search for particular (query with name or author)
                    ArrayList<Oeuvre> filteredList = new ArrayList<>();
                    for (Oeuvre row : oeuvreList) {
                        // Matching is case-insensitive and looks for a substring in either name or
                        // author; for example "ibn" matches the author "Ibn Kathir".
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getAuthor().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result list and redraws every row, on the UI thread.
                oeuvreListFiltered = (ArrayList<Oeuvre>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return oeuvreListFiltered.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the placeholder for a pending page and gets the progress row.
        return oeuvreListFiltered.get(position) != null ? oeuvreListFiltered.get(position).getType() : VIEW_PROG;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Raising the flag before the holder runs lets OeuvreViewHolder.setData know it is called
        // from a bind; it is lowered again below.
        onBind = true;

        Oeuvre oeuvre = oeuvreListFiltered.get(position);

        if (oeuvre != null) {
            switch (oeuvre.getType()) {
                case 0: // book
                case 1: // audio
                    ((OeuvreViewHolder) holder).setData(oeuvre);
                    break;
                case 2: // video
                    // Video rows install their share listener on every bind so it reads the item
                    // just set.
                    YouTubeViewHolder youTubeViewHolder = (YouTubeViewHolder) holder;
                    youTubeViewHolder.setData(oeuvre);
                    youTubeViewHolder.setListeners();

                    break;
            }
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
        onBind = false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case 0: // book
                // Both book and audio holders fetch the download service, so the field is ready
                // before any click handler that uses it.
                downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler, viewGroup, false);
                viewHolder = new OeuvreViewHolder(view);
                break;
            case 1: // audio
                downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler, viewGroup, false);
                viewHolder = new OeuvreViewHolder(view);
                break;
            case 2: // video
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recycler_video, viewGroup, false);
                viewHolder = new YouTubeViewHolder(view);
                break;
            // Null entries, mapped by getItemViewType, get an indeterminate progress row.
            case VIEW_PROG:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar, viewGroup, false);
                viewHolder = new ProgressViewHolder(view);
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    /**
     * Set bool loading to indicate that the process of loading is ended
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Only swaps the callback; the scroll listener that calls it exists only when the second
     * constructor was used.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    // Verify the items who has changed
    public void updateList(List<Oeuvre> newList) {
        // The diff is taken against oeuvreList while it still holds the old items, before the
        // clear below.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new OeuvreDiffCallback(this.oeuvreList, newList));

        // Rewrites the list object in place; while oeuvreListFiltered is still the same object,
        // the displayed rows change too.
        this.oeuvreList.clear();
        this.oeuvreList.addAll(newList);
        diffResult.dispatchUpdatesTo(this);

        // After the diff updates, the list jumps to the top and a full refresh follows.
        mRecyclerView.scrollToPosition(0);
        notifyDataSetChanged();
    }

    /**
     * ViewHolder for loading progress
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBarLoadMore);
        }
    }

    /**
     * ViewHolder for video item
     */
    private class YouTubeViewHolder extends RecyclerView.ViewHolder {
        private YouTubePlayer currentYoutubePlayer;
        private Oeuvre currentOeuvre;
        private TextView title, author, date, lang;
        private ImageView share;
        /**
         * Field initializers run after super(view) has set itemView, so this lookup is valid
         * before the constructor body.
         */
        private YouTubePlayerView youTubePlayerView = itemView.findViewById(R.id.item_youtube_player);


        private YouTubeViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_video_title);
            author = view.findViewById(R.id.item_video_author);
            date = view.findViewById(R.id.item_video_date);
            lang = view.findViewById(R.id.item_video_lang);
            share = view.findViewById(R.id.img_share_video);

            // This is to properly handle lifecycle of youTubePlayerView
            ((AppCompatActivity) mActivity).getLifecycle().addObserver(youTubePlayerView);

            // The player is initialized manually with the listener below
            youTubePlayerView.setEnableAutomaticInitialization(false);

            // The player becomes ready asynchronously; when ready it cues the item this holder
            // shows at that moment, which covers a setData that ran before the player existed.
            AbstractYouTubePlayerListener listener = new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                    super.onReady(youTubePlayer);
                    currentYoutubePlayer = youTubePlayer;
                    // cueVideo loads the video at second 0 without starting playback.
                    currentYoutubePlayer.cueVideo(currentOeuvre.getLink(), 0);
                }

            };

            // initialize view with custom options
            youTubePlayerView.initialize(listener, true);
        }

        /**
         * Set data for each component
         * @param data : current item data
         */
        private void setData(Oeuvre data) {
            // Stored so the ready callback and the share button use the latest bound item.
            currentOeuvre = data;

            title.setText(data.getName());
            author.setText(data.getAuthor());
            date.setText(Utils.formatDateString(data.getCalendar().getTime()));
            lang.setText(data.getLanguage());

            // Before the player is ready there is nothing to cue; onReady cues the stored item
            // later.
            if (currentYoutubePlayer == null)
                return;

            currentYoutubePlayer.cueVideo(data.getLink(), 0);
        }

        private void setListeners() {
            // Share button of an oeuvre
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share text is built from the share_item template with the video label,
                    // name and author, and sent through a chooser.
                    String message = mContext.getString(R.string.share_item, mContext.getString(R.string.share_video), currentOeuvre.getName(), currentOeuvre.getAuthor());
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.action_share)));
                }
            });
        }
    }

    /**
     * ViewHolder for Oeuvre item
     */
    public class OeuvreViewHolder extends RecyclerView.ViewHolder {
        private Oeuvre currentOeuvre;
        private Button btnDownload, btnOpen, btnDelete, btnCancel;
        private ImageView icon, share, hourGlassImage;
        private TextView title, author, house, language, date, percent, size;
        /**
         * Set to "pdf" or "mp3" by setData; it forms the download title and is passed to every
         * path helper.
         */
        private String fileExtension = "";
        private ProgressBar progressBar;
        private LinearLayout ll_btn;
        private RelativeLayout rl_progress;

        private OeuvreViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            title = view.findViewById(R.id.item_title);
            author = view.findViewById(R.id.item_author);
            house = view.findViewById(R.id.item_house);
            language = view.findViewById(R.id.item_lang);
            date = view.findViewById(R.id.item_date);
            btnDownload = view.findViewById(R.id.btn_download);
            btnOpen = view.findViewById(R.id.btn_open);
            btnDelete = view.findViewById(R.id.btn_delete);
            btnCancel = view.findViewById(R.id.btn_cancel);
            progressBar = view.findViewById(R.id.progressBar);
            ll_btn = view.findViewById(R.id.ll_btn);
            rl_progress = view.findViewById(R.id.ll_progress);
            percent = view.findViewById(R.id.txt_percent);
            size = view.findViewById(R.id.item_size);
            share = view.findViewById(R.id.img_share_pdf_mp3);

            hourGlassImage = view.findViewById(R.id.img_hourglass);
            // The hourglass frames are the view's background, which setData later casts to
            // AnimationDrawable to start.
            hourGlassImage.setBackgroundResource(R.drawable.hourglass_animation);
        }

        /**
         * Set listener for download button, open button, delete button, cancel button and share button
         * @param currentOeuvre : current oeuvre data
         */
        private void setListeners(final Oeuvre currentOeuvre) {
            // Start download
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button row is swapped for the progress area right away; the refresh
                    // after each branch rebuilds the row from the real download state.
                    ll_btn.setVisibility(View.GONE);
                    rl_progress.setVisibility(View.VISIBLE);

                    // The destination is checked before enqueueing, so only a path inside the
                    // category folder becomes a download target.
                    File file = new File(getFilePath(currentOeuvre.getName(), fileExtension));

                    if (!currentOeuvre.getLink().equals("") && isInsideBaseDir(file)) {
                        try {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(currentOeuvre.getLink()));
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            request.setAllowedOverRoaming(false);
                            // The title name.extension is what setData later matches in
                            // DownloadManager's records to restore this row's state.
                            request.setTitle(currentOeuvre.getName() + "." + fileExtension);
                            request.setVisibleInDownloadsUi(true);
                            request.setDestinationUri(Uri.fromFile(file));

                            // Enqueue the request
                            requestId = downloadManager.enqueue(request);
                            // The id is kept on the item so the cancel button can remove this
                            // download.
                            currentOeuvre.setRequestId(requestId);

                            // Rebinding runs setData, which finds the new download as pending or
                            // running and shows the hourglass.
                            notifyDataSetChanged();
                        } catch (IllegalArgumentException ex) {
                            // A link that is not http or https is refused like an empty one.
                            Snackbar.make(mActivity.findViewById(R.id.viewPager),
                                    R.string.snack_link_invalid, Snackbar.LENGTH_LONG).show();
                            notifyDataSetChanged();
                        }
                    } else {
                        Snackbar.make(mActivity.findViewById(R.id.viewPager),
                                R.string.snack_link_invalid, Snackbar.LENGTH_LONG).show();
                        notifyDataSetChanged();
                    }

                }
            });

            // Open file
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFile(currentOeuvre.getName(), fileExtension);
                }
            });

            // Delete file
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion happens only after the user confirms in the dialog.
                    new AlertDialog.Builder(mContext, R.style.MyDialogTheme)
                            .setTitle(R.string.dialog_delete_title)
                            .setMessage(R.string.dialog_delete_message)
                            .setPositiveButton(R.string.dialog_delete_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    File file = new File(getFilePath(currentOeuvre.getName(), fileExtension));
                                    // The file must exist and lie inside the category folder
                                    // before it is deleted.
                                    if (file.exists() && isInsideBaseDir(file)) {
                                        boolean deleted = file.delete();
                                        // When delete fails no message is shown and the row keeps
                                        // its downloaded state.
                                        if (deleted) {
                                            Snackbar.make(mActivity.findViewById(R.id.viewPager), R.string.snack_file_deleted, Snackbar.LENGTH_LONG).show();
                                            currentOeuvre.setDownloaded(false);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }
                            })
                            .setNegativeButton(R.string.dialog_delete_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });

            // Cancel download
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts as the failure message and changes only when a download id is known.
                    int msg = R.string.snack_cancel_failed;

                    // An id of 0 means this item has no recorded download, so nothing is removed
                    // and the failure message is shown.
                    if (currentOeuvre.getRequestId() != 0L) {
                        int number = downloadManager.remove(currentOeuvre.getRequestId());
                        // remove returns how many downloads it dropped; 1 means this one was
                        // removed, so any partial file is deleted too.
                        if (number == 1) {
                            File file = new File(getFilePath(currentOeuvre.getName(), fileExtension));
                            if (file.exists() && isInsideBaseDir(file)) {
                                file.delete();
                            }
                        }
                        // The row leaves the downloading state whenever an id was known, even if
                        // remove dropped nothing.
                        currentOeuvre.setDownloading(false);
                        notifyDataSetChanged();
                        msg = R.string.snack_download_canceled;
                    }

                    Snackbar.make(mActivity.findViewById(R.id.viewPager), msg, Snackbar.LENGTH_LONG).show();
                }
            });

            // Share button of an oeuvre
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 uses the book label in the share text; every other type here uses the
                    // audio label.
                    String message = mContext.getString(R.string.share_item, currentOeuvre.getType() == 0 ? mContext.getString(R.string.share_book) : mContext.getString(R.string.share_audio), currentOeuvre.getName(), currentOeuvre.getAuthor());
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.action_share)));
                }
            });
        }

        void setData(final Oeuvre oeuvre) {
            // Outside a bind only the listeners below are reinstalled, using the item already
            // stored.
            if (onBind) {
                currentOeuvre = oeuvre;
                // An unknown category leaves dirName at the folder of the previously bound item.
                switch (currentOeuvre.getCategory()) {
                    case "aqeedah": dirName = mContext.getString(R.string.dir_aqeedah); break;
                    case "quran": dirName = mContext.getString(R.string.dir_quran); break;
                    case "hadith": dirName = mContext.getString(R.string.dir_hadith); break;
                    case "history": dirName = mContext.getString(R.string.dir_history); break;
                    case "nonmuslim": dirName = mContext.getString(R.string.dir_non_new_muslims); break;
                    case "other": dirName = mContext.getString(R.string.dir_other); break;
                    case "qanda": dirName = mContext.getString(R.string.dir_q_and_a); break;
                }

                // Only types 0 and 1 reach this holder; the extension chosen here feeds every path
                // and title below.
                switch (currentOeuvre.getType()) {
                    case 0: // book
                        fileExtension = "pdf";
                        icon.setBackgroundResource(R.mipmap.note);
                        break;
                    case 1: // audio
                        fileExtension = "mp3";
                        icon.setBackgroundResource(R.mipmap.casette);
                        break;
                }

                title.setText(currentOeuvre.getName());
                language.setText(currentOeuvre.getLanguage());
                date.setText(Utils.formatDateString(currentOeuvre.getCalendar().getTime()));

                if (!currentOeuvre.getAuthor().equals("")) {
                    author.setText(currentOeuvre.getAuthor());
                    author.setVisibility(View.VISIBLE);
                } else {
                    author.setVisibility(View.GONE);
                }

                if (!currentOeuvre.getHouse().equals("")) {
                    house.setText(currentOeuvre.getHouse());
                    house.setVisibility(View.VISIBLE);
                } else {
                    house.setVisibility(View.GONE);
                }

                DownloadManager.Query query = new DownloadManager.Query();
                // The status flags are ORed so one query returns pending, running, successful and
                // failed downloads together.
                query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_SUCCESSFUL | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_FAILED);
                Cursor cursor = null;
                // A fresh service lookup is used here instead of the shared field.
                DownloadManager manager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);

                if (manager != null) {
                    cursor = manager.query(query);
                    // Only the first download with this item's exact title is inspected
                    String title = currentOeuvre.getName() + "." + fileExtension;
                    while (cursor != null && cursor.moveToNext()) {
                        // Column indexes are read by name on each row; the title is compared with
                        // this item's name plus extension.
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        String name = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        Log.d("DownloadManager", "running : " + name + " / " + status);
                        if (!title.equals(name)) continue;
                        // Running or pending marks the item as downloading; successful marks it
                        // downloaded; failed clears both flags.
                        switch (status) {
                            case DownloadManager.STATUS_RUNNING:
                            case DownloadManager.STATUS_PENDING:
                                currentOeuvre.setDownloading(true);
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                currentOeuvre.setDownloading(false);
                                currentOeuvre.setDownloaded(true);
                                break;
                            case DownloadManager.STATUS_FAILED:
                                currentOeuvre.setDownloading(false);
                                currentOeuvre.setDownloaded(false);
                                break;
                        }
                        break;
                    }
                    if (cursor != null) cursor.close();
                }

                // Check if file exists
                if (fileExist(currentOeuvre.getName(), fileExtension)) {
                    Log.d("file?", currentOeuvre.getName() + "fileSize : " + currentOeuvre.getFileSize() + " / " + currentOeuvre.getDownloadedSize());
                    // A file on disk counts as downloaded only when no download is active; while
                    // one is active the downloading flag stays set.
                    if (!currentOeuvre.isDownloading()) currentOeuvre.setDownloaded(true);
                    else currentOeuvre.setDownloading(true);
                } else {
                    currentOeuvre.setDownloaded(false);
                }

                // Downloaded rows show open, delete and the size; other rows show only the
                // download button.
                if (currentOeuvre.isDownloaded()) {
                    btnDownload.setVisibility(View.GONE);
                    btnOpen.setVisibility(View.VISIBLE);
                    btnDelete.setVisibility(View.VISIBLE);
                    size.setVisibility(View.VISIBLE);
                    size.setText(getFileSize(currentOeuvre.getName(), fileExtension));
                } else {
                    btnDownload.setVisibility(View.VISIBLE);
                    btnOpen.setVisibility(View.GONE);
                    btnDelete.setVisibility(View.GONE);
                    size.setVisibility(View.GONE);
                }

                // While downloading, the button row is hidden and the progress area shown,
                // whatever the downloaded flag says.
                if (currentOeuvre.isDownloading()) {
                    ll_btn.setVisibility(View.GONE);
                    rl_progress.setVisibility(View.VISIBLE);
                    // Start the hourglass animation while the download is in progress
                    hourGlassImage.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the view's queue so the animation starts after the view is
                            // attached and laid out.
                            hourGlassAnimation = (AnimationDrawable) hourGlassImage.getBackground();
                            hourGlassAnimation.start();
                        }
                    });
                } else {
                    ll_btn.setVisibility(View.VISIBLE);
                    rl_progress.setVisibility(View.GONE);
                }

            }
            // Runs on every call, so the click handlers always capture the item stored in
            // currentOeuvre.
            setListeners(currentOeuvre);
        }
    }

}
