/*
 * Shows Oeuvre items in a RecyclerView and pages them in five at a time. MainActivity reaches this
 * fragment through HistoryDataUpdateInterface, set on attach, cleared on pause and restored on
 * resume if empty; each update or sort refills historyList and restarts the page at its first five
 * items. When the adapter asks for more through onLoadMore, a null progress row is shown, then
 * after two seconds replaced by the next five items. Search text is passed to the adapter's
 * filter, and download-complete broadcasts refresh every row while resumed.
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
import bratera.abdulbasith.viewpager.datainterface.HistoryDataUpdateInterface;
import bratera.abdulbasith.viewpager.listener.OnLoadMoreListener;
import bratera.abdulbasith.viewpager.model.Oeuvre;
import bratera.abdulbasith.viewpager.model.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment implements HistoryDataUpdateInterface, OnLoadMoreListener {

    /**
     * Holds the full list from the last callback; the same instance goes to the adapter's
     * constructor, so it is refilled, never replaced.
     */
    private List<Oeuvre> historyList = new ArrayList<>();
    /**
     * Items paged in so far, in order from historyList; a null at the end marks a load in
     * progress.
     */
    private List<Oeuvre> partialHistoryList = new ArrayList<>();

    private OeuvreAdapter adapter;
    private SearchView searchView;
    private View view;

    /**
     * Created by initRecyclerView on the thread that runs onCreateView; onLoadMore posts to both
     * and needs them to exist.
     */
    private Handler handlerProgress, handler;
    /**
     * Set in onCreateView; when it is null, the receiver is neither registered nor unregistered.
     */
    private Activity mActivity;

    public HistoryFragment() { }

    /**
     * Requires view to be inflated; turning off the item animator makes page and placeholder
     * changes appear without animation.
     */
    public void initRecyclerView() {
        RecyclerView recyclerViewHistory = view.findViewById(R.id.history_recycler);

        handler = new Handler();
        handlerProgress = new Handler();

        recyclerViewHistory.setItemAnimator(null);
        recyclerViewHistory.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the full list and this fragment as the listener for onLoadMore.
        adapter = new OeuvreAdapter(historyList, getContext(), getActivity(), recyclerViewHistory, this);
        recyclerViewHistory.setAdapter(adapter);
    }

    /**
     * Called only because onCreateView sets setHasOptionsMenu(true); the menu needs action_search
     * with a SearchView action view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // Submitting filters, clears focus and reports the event handled; each text change filters
        // too but returns false so default handling continues.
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

    /**
     * Inflation comes first because initRecyclerView looks up the recycler inside view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.history_fragment, container, false);
        initRecyclerView();

        mActivity = getActivity();
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Copies the incoming list, so later changes to the caller's list do not reach this fragment.
     */
    @Override
    public void onHistoryDataUpdated(List<Oeuvre> historyList) {
        this.historyList.clear();
        this.historyList.addAll(historyList);
        partialHistoryList.clear();
        // No size check is needed: with an empty list the bound i < size stops the loop at once,
        // and with 3 items all 3 are added.
        for(int i = 0; i < 5 && i < this.historyList.size(); i++) {
            partialHistoryList.add(this.historyList.get(i));
        }

        // The page of the first 5 items goes to the adapter, even when empty.
        adapter.addItems(partialHistoryList);
    }

    /**
     * Same steps as onHistoryDataUpdated, so a sort discards extra pages and shows the first five
     * again.
     */
    @Override
    public void onHistorySorted(List<Oeuvre> historyList) {
        this.historyList.clear();
        this.historyList.addAll(historyList);
        partialHistoryList.clear();

        if(this.historyList.size() > 0) {
            for(int i = 0; i < 5 && i < this.historyList.size(); i++) {
                partialHistoryList.add(this.historyList.get(i));
            }
        }

        adapter.addItems(partialHistoryList);
    }

    /**
     * Hiding the page empties the query without submitting and clears focus; a null searchView
     * means the menu was never built.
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
     * Claims MainActivity's single history callback slot; onPause empties it and onResume reclaims
     * it only when empty.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity.setHistoryDataUpdateInterface(this);
    }

    /**
     * Example: with 7 items and 5 shown, a null is added at index 5; after 2000 ms it is removed,
     * start is 5, end is 10, and items 5 and 6 are added. Indices past the list end and null items
     * are skipped.
     */
    @Override
    public void onLoadMore() {
        //add loading progress view
        handlerProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The zero delay still places this insert in a later looper message instead of
                // running it inside the caller.
                partialHistoryList.add(null);
                adapter.notifyItemInserted(partialHistoryList.size() - 1);
            }
        }, 0);

        //remove progress view
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The last entry is taken to be the placeholder, added earlier by the 0 ms post on
                // the same looper.
                partialHistoryList.remove(partialHistoryList.size() - 1);

                // After removal, size equals the placeholder's old index.
                adapter.notifyItemRemoved(partialHistoryList.size());

                //add items one by one
                int start = partialHistoryList.size();
                int end = start + 5;

                for (int i = start; i < end; i++) {
                    if (i < historyList.size() && null != historyList.get(i)) {
                        partialHistoryList.add(historyList.get(i));
                        adapter.notifyItemInserted(partialHistoryList.size() - 1);
                    }
                }
                // Runs after the page is appended, even when no items remained.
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

        // Fills the slot only when it is empty, leaving any callback already there.
        if(MainActivity.getHistoryDataUpdateInterface() == null) {
            MainActivity.setHistoryDataUpdateInterface(this);
        }
        if(mActivity != null) {
            mActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Shares the null check with registration in onResume, so register and unregister stay
        // paired.
        MainActivity.setHistoryDataUpdateInterface(null);
        if(mActivity != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Any completed DownloadManager download, from any source, rebinds all rows.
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
