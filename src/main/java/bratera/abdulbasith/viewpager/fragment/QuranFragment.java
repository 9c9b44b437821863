/*
 * Shows the Quran list of Oeuvre items in a RecyclerView five at a time, with a search box that
 * filters through the adapter. MainActivity pushes data through onQuranDataUpdated or
 * onQuranSorted. Both refill quranList and seed partialQuranList with its first five entries.
 * onLoadMore adds a null placeholder row, then after two seconds replaces it with up to five
 * further items. The fragment holds MainActivity's static Quran callback from attach and resume
 * until pause, and over the same resumed span a download-complete receiver rebinds every row.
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
import bratera.abdulbasith.viewpager.datainterface.QuranDataUpdateInterface;
import bratera.abdulbasith.viewpager.listener.OnLoadMoreListener;
import bratera.abdulbasith.viewpager.model.Oeuvre;
import bratera.abdulbasith.viewpager.model.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class QuranFragment extends Fragment implements QuranDataUpdateInterface, OnLoadMoreListener {

    private View view;
    private Activity mActivity;
    private SearchView searchView;
    private OeuvreAdapter adapter;
    /**
     * Full data last pushed by MainActivity, refilled in place with clear and addAll.
     */
    private List<Oeuvre> quranList = new ArrayList<>();
    /**
     * Prefix of quranList given to the adapter; grows by up to five per onLoadMore and holds a
     * trailing null only while a load is pending.
     */
    private List<Oeuvre> partialQuranList = new ArrayList<>();
    /**
     * Both handlers are built in initRecyclerView on onCreateView's thread, so their runnables run
     * on its looper.
     */
    private Handler handler;
    private Handler handlerProgress;

    public QuranFragment() {
        // Required empty public constructor
    }

    /**
     * Uses view, so it must follow inflation in onCreateView; later callbacks depend on the
     * adapter and handlers made here.
     */
    public void initRecyclerView() {
        final RecyclerView recyclerView = view.findViewById(R.id.quran_recycler);
        handler = new Handler();
        handlerProgress = new Handler();
        // No item animator, so the inserts and removals reported by onLoadMore are applied
        // directly.
        recyclerView.setItemAnimator(null);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The fragment is given to the adapter as its OnLoadMoreListener.
        adapter = new OeuvreAdapter(quranList, getContext(), getActivity(), recyclerView, this);
        recyclerView.setAdapter(adapter);
    }

    //To allow Fragments to communicate to the main activity
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Makes this fragment MainActivity's target for Quran data; onPause clears it and onResume
        // restores it.
        MainActivity.setQuranDataUpdateInterface(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // The menu must already contain action_search; otherwise findItem returns null and
        // getActionView throws.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) menuItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Integer.MAX_VALUE removes the width cap so the expanded box can fill the bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                searchView.clearFocus();
                // true means the submit was handled, so SearchView does not run its default search
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                // Refilters on each change; false lets SearchView still offer suggestions.
                return false;
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.quran_fragment, container, false);
        initRecyclerView();
        mActivity = getActivity();
        // Required for onCreateOptionsMenu to be invoked, which wires the search box.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onLoadMore() {
        // The zero-delay runnable is queued ahead of the two-second one, so the placeholder is
        // added before the later removal of the last entry.
        handlerProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The null entry stands for the loading row at the new last position.
                partialQuranList.add(null);
                adapter.notifyItemInserted(partialQuranList.size() - 1);
            }
        }, 0);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes the placeholder; its former index is now the size, the position
                // reported.
                partialQuranList.remove(partialQuranList.size() - 1);
                adapter.notifyItemRemoved(partialQuranList.size());

                //Generate more data
                int posStart = partialQuranList.size();
                int posEnd = posStart + 5;
                for (int i = posStart; i < posEnd; i++) {
                    if (i < quranList.size() && quranList.get(i) != null) {
                        partialQuranList.add(quranList.get(i));
                        adapter.notifyItemInserted(partialQuranList.size() - 1);
                    }
                }

                // Reports the end of the load after all insertions.
                adapter.setLoaded();
            }
        }, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //Prevent communication if fragment isn't visible
        MainActivity.setQuranDataUpdateInterface(null);
        // mActivity is set in onCreateView before any pause; the check keeps this matched with
        // registration in onResume.
        if (mActivity != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onQuranDataUpdated(List<Oeuvre> list) {
        // list must not be null, since addAll throws on null; previous contents of both lists are
        // discarded.
        quranList.clear();
        quranList.addAll(list);
        partialQuranList.clear();

        // Example: 3 items give a partial list of 3 and 20 give the first 5; an empty list leaves
        // partialQuranList empty, but addItems still runs.
        if (quranList.size() > 0) {
            for (int i = 0; i < 5 && i < quranList.size(); i++) {
                partialQuranList.add(quranList.get(i));
            }
        }
        adapter.addItems(partialQuranList);
    }

    @Override
    public void onQuranSorted(List<Oeuvre> list) {
        // Same rebuild as onQuranDataUpdated, restarting the view at the first five of the new
        // order.
        quranList.clear();
        quranList.addAll(list);
        partialQuranList.clear();

        if (quranList.size() > 0) {
            for (int i = 0; i < 5 && i < quranList.size(); i++) {
                partialQuranList.add(quranList.get(i));
            }
        }

        // Like onQuranDataUpdated, this calls addItems even when the sorted list is empty.
        adapter.addItems(partialQuranList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retakes the slot only if empty, keeping any callback another object set in the meantime.
        if (MainActivity.getQuranDataUpdateInterface() == null) {
            MainActivity.setQuranDataUpdateInterface(this);
        }
        if (mActivity != null) {
            // Registered only while resumed, paired with the unregister in onPause.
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
        // When the page is hidden, the query is cleared without submitting and focus is released,
        // leaving no old query behind.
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
                // A completed download causes every row to rebind.
                adapter.notifyDataSetChanged();
            }
        }
    };
}
