/*
 * Shows Oeuvre items in a RecyclerView, loading them five at a time as the user scrolls. The
 * fragment registers with MainActivity as its HadithDataUpdateInterface on attach and resume and
 * drops out on pause; each update or sort copies the full list into hadithList and resets the
 * visible page to its first five items. A load-more request from the adapter appends a null
 * progress row at once and swaps it, two seconds later, for the next five items. Search text is
 * handed to the adapter's filter, and finished downloads refresh the rows.
 */
package bratera.abdulbasith.viewpager.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bratera.abdulbasith.viewpager.MainActivity;
import bratera.abdulbasith.viewpager.R;
import bratera.abdulbasith.viewpager.adapter.OeuvreAdapter;
import bratera.abdulbasith.viewpager.datainterface.HadithDataUpdateInterface;
import bratera.abdulbasith.viewpager.listener.OnLoadMoreListener;
import bratera.abdulbasith.viewpager.model.Oeuvre;
import bratera.abdulbasith.viewpager.model.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HadithFragment extends Fragment implements HadithDataUpdateInterface, OnLoadMoreListener {
    /**
     * Full list from the latest callback; the adapter receives this instance at construction, so
     * it is only ever cleared and refilled.
     */
    private List<Oeuvre> hadithList = new ArrayList<>();
    /**
     * Loaded page, built in order from hadithList; its last entry is null while a load is in
     * progress.
     */
    private List<Oeuvre> partialHadithList = new ArrayList<>();

    private OeuvreAdapter adapter;
    private SearchView searchView;
    private View view;

    /**
     * Created in initRecyclerView; onLoadMore posts to both, so it cannot run before the view is
     * built.
     */
    private Handler handlerProgress, handler;
    /**
     * Assigned in onCreateView after initRecyclerView; a null value makes onResume and onPause
     * skip the receiver.
     */
    private Activity mActivity;

    public HadithFragment() { }

    /**
     * Must run after view is inflated; the item animator is turned off, so inserts and removals
     * are not animated.
     */
    public void initRecyclerView() {
        RecyclerView recyclerViewHadith = view.findViewById(R.id.hadith_recycler);

        handler = new Handler();
        handlerProgress = new Handler();

        recyclerViewHadith.setItemAnimator(null);
        recyclerViewHadith.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        // This fragment is passed as the listener that receives onLoadMore calls.
        adapter = new OeuvreAdapter(hadithList, getContext(), getActivity(), recyclerViewHadith, this);
        recyclerViewHadith.setAdapter(adapter);
    }

    /**
     * Reached because onCreateView sets setHasOptionsMenu(true); expects the menu to hold
     * action_search backed by a SearchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // A submit filters, clears focus and returns true; a text change filters and returns
        // false, leaving the SearchView its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);

                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.hadith_fragment, container, false);
        initRecyclerView();

        mActivity = getActivity();
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * The list is copied rather than kept, so the caller can change its own list afterwards
     * without affecting this page.
     */
    @Override
    public void onHadithDataUpdated(List<Oeuvre> hadithList) {
        this.hadithList.clear();
        this.hadithList.addAll(hadithList);
        partialHadithList.clear();

        // The first 5 items become partialHadithList. An empty list gives an empty page.
        if(this.hadithList.size() > 0) {
            for(int i = 0; i < 5 && i < this.hadithList.size(); i++) {
                partialHadithList.add(this.hadithList.get(i));
            }
        }

        adapter.addItems(partialHadithList);
    }

    /**
     * Identical to onHadithDataUpdated: a re-sort discards any extra pages and shows the first
     * five again.
     */
    @Override
    public void onHadithSorted(List<Oeuvre> hadithList) {
        this.hadithList.clear();
        this.hadithList.addAll(hadithList);
        partialHadithList.clear();

        if(this.hadithList.size() > 0) {
            for(int i = 0; i < 5 && i < this.hadithList.size(); i++) {
                partialHadithList.add(this.hadithList.get(i));
            }
        }

        adapter.addItems(partialHadithList);
    }

    /**
     * On hiding, the query is emptied without a submit and focus cleared; a null searchView means
     * no menu was created yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);

        if (!isVisible) {
            if (searchView != null) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        }
    }

    /**
     * Takes MainActivity's one hadith callback slot; onPause empties it and onResume takes it back
     * only if still empty.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity.setHadithDataUpdateInterface(this);
    }

    /**
     * Example: 5 of 8 items shown, so a null is added at index 5; after 2000 ms it is removed,
     * start is 5, end is 10, and only items 5-7 exist to add. Null items in hadithList are skipped
     * without taking their place.
     */
    @Override
    public void onLoadMore() {
        //add loading progress view
        handlerProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Even at zero delay, this runs as a later looper message, not inside the caller.
                partialHadithList.add(null);
                adapter.notifyItemInserted(partialHadithList.size() - 1);
            }
        }, 0);

        //remove progress view
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The last entry is taken to be the placeholder, which the earlier 0 ms post has
                // already added.
                partialHadithList.remove(partialHadithList.size() - 1);

                // Once the placeholder is removed, size is its former position.
                adapter.notifyItemRemoved(partialHadithList.size());

                //add items one by one
                int start = partialHadithList.size();
                int end = start + 5;

                for (int i = start; i < end; i++) {
                    if (i < hadithList.size() && null != hadithList.get(i)) {
                        partialHadithList.add(hadithList.get(i));
                        adapter.notifyItemInserted(partialHadithList.size() - 1);
                    }
                }
                // Called after the page is appended, even when no items were left to add.
                adapter.setLoaded();
            }
        }, 2000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty slot is filled, so another registered callback is not replaced.
        if(MainActivity.getHadithDataUpdateInterface() == null) {
            MainActivity.setHadithDataUpdateInterface(this);
        }
        if(mActivity != null) {
            mActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering shares the null check with registering in onResume, so the two stay
        // balanced.
        MainActivity.setHadithDataUpdateInterface(null);
        if(mActivity != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Every completed DownloadManager download, whoever requested it, rebinds all rows.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
                adapter.notifyDataSetChanged();
            }
        }
    };
}
