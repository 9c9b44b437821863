/*
 * Shows one list of Oeuvre items in a RecyclerView five at a time, with a search box that filters
 * through the adapter. MainActivity pushes data in through onOtherDataUpdated or onOtherSorted.
 * Both copy the data into otherList and seed partialOtherList with its first five items.
 * onLoadMore then appends up to five more after a placeholder row and a two-second wait. The
 * fragment holds MainActivity's static data callback from attach and resume until pause, and over
 * the same resumed span a download-complete receiver redraws every row.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bratera.abdulbasith.viewpager.MainActivity;
import bratera.abdulbasith.viewpager.R;
import bratera.abdulbasith.viewpager.adapter.OeuvreAdapter;
import bratera.abdulbasith.viewpager.datainterface.OtherDataUpdateInterface;
import bratera.abdulbasith.viewpager.listener.OnLoadMoreListener;
import bratera.abdulbasith.viewpager.model.Oeuvre;
import bratera.abdulbasith.viewpager.model.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class OtherFragment extends Fragment implements OtherDataUpdateInterface, OnLoadMoreListener {

    private View view;
    private Activity mActivity;
    private SearchView searchView;
    private OeuvreAdapter adapter;
    /**
     * Full data last pushed by MainActivity; it is refilled in place with clear and addAll rather
     * than reassigned.
     */
    private List<Oeuvre> otherList = new ArrayList<>();
    /**
     * Prefix of otherList given to the adapter; onLoadMore grows it by up to five items per call
     * and briefly holds a trailing null while loading.
     */
    private List<Oeuvre> partialOtherList = new ArrayList<>();
    /**
     * Both handlers are created in initRecyclerView on the thread running onCreateView, so their
     * runnables run on that thread's looper.
     */
    private Handler handler;
    private Handler handlerProgress;

    public OtherFragment() {
        // Required empty public constructor
    }

    /**
     * Reads view, so it must run after the layout is inflated in onCreateView; onLoadMore and the
     * data callbacks rely on the adapter and handlers built here.
     */
    public void initRecyclerView() {
        final RecyclerView recyclerView = view.findViewById(R.id.other_recycler);
        handler = new Handler();
        handlerProgress = new Handler();
        // With item animations off, the insert and remove notifications from onLoadMore take
        // effect without animation.
        recyclerView.setItemAnimator(null);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The fragment passes itself as the adapter's OnLoadMoreListener.
        adapter = new OeuvreAdapter(otherList, getContext(), getActivity(), recyclerView, this);
        recyclerView.setAdapter(adapter);
    }

    //To allow Fragments to communicate to the main activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Makes this fragment the object MainActivity calls with new or sorted data; onPause
        // clears it and onResume restores it.
        MainActivity.setOtherDataUpdateInterface(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The menu must already hold an action_search item; otherwise findItem returns null and
        // getActionView throws.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE lifts the width cap so the expanded box can fill the bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                searchView.clearFocus();
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                // Filters on every text change; returning false leaves SearchView free to show
                // suggestions.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.other_fragment, container, false);
        initRecyclerView();
        mActivity = getActivity();
        // Without this, onCreateOptionsMenu is never called and the search box is never wired up.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onLoadMore() {
        // The zero-delay post is queued ahead of the two-second one, so the null placeholder is
        // appended before the later step removes the last entry.
        handlerProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null entry stands for the loading row, and its position is the new last
                // index.
                partialOtherList.add(null);
                adapter.notifyItemInserted(partialOtherList.size() - 1);
            }
        }, 0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes the placeholder; after removal its old index equals the new size, which
                // is the position reported.
                partialOtherList.remove(partialOtherList.size() - 1);
                adapter.notifyItemRemoved(partialOtherList.size());

                //Generate more data
                int posStart = partialOtherList.size();
                int posEnd = posStart + 5;
                for (int i = posStart; i < posEnd; i++) {
                    if (i < otherList.size() && otherList.get(i) != null) {
                        partialOtherList.add(otherList.get(i));
                        adapter.notifyItemInserted(partialOtherList.size() - 1);
                    }
                }

                // Signals the adapter once all insertions are reported.
                adapter.setLoaded();
            }
        }, 2000);
    }

    @Override
    public void onOtherDataUpdated(List<Oeuvre> list) {
        // list must not be null, since addAll throws on null; both lists lose their old contents.
        otherList.clear();
        otherList.addAll(list);
        partialOtherList.clear();

        // Example: a list of 3 yields a partial list of 3 and a list of 20 yields its first 5; an
        // empty list leaves partialOtherList empty, and addItems still runs.
        if (otherList.size() > 0) {
            for (int i = 0; i < 5 && i < otherList.size(); i++) {
                partialOtherList.add(otherList.get(i));
            }
        }
        adapter.addItems(partialOtherList);
    }

    @Override
    public void onOtherSorted(List<Oeuvre> list) {
        // Same rebuild as onOtherDataUpdated, so a reordered list restarts the view from the first
        // five of its new order.
        otherList.clear();
        otherList.addAll(list);
        partialOtherList.clear();

        if (otherList.size() > 0) {
            for (int i = 0; i < 5 && i < otherList.size(); i++) {
                partialOtherList.add(otherList.get(i));
            }
        }

        // Like onOtherDataUpdated, this calls addItems even when the sorted list is empty.
        adapter.addItems(partialOtherList);
    }

    @Override
    public void onPause() {
        super.onPause();
        //Prevent communication if fragment isn't visible
        MainActivity.setOtherDataUpdateInterface(null);
        // mActivity is set in onCreateView, before the first pause; the guard keeps this
        // unregister paired with the register in onResume.
        if (mActivity != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the slot back only if it is empty, so a callback set by another object in the
        // meantime is kept.
        if (MainActivity.getOtherDataUpdateInterface() == null) {
            MainActivity.setOtherDataUpdateInterface(this);
        }
        if (mActivity != null) {
            // Registered only while resumed, matching the unregister in onPause.
            mActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, the query text is cleared without submitting and focus is
        // dropped, so no old query is left in the box.
        if (!isVisibleToUser) {
            if (searchView != null) {
                searchView.setQuery("", false);
                searchView.clearFocus();
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // A finished download rebinds every row.
                adapter.notifyDataSetChanged();
            }
        }
    };
}
