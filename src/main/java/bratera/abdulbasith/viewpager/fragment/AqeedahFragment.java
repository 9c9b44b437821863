/*
 * Shows Oeuvre items in a RecyclerView under a banner ad, revealing them five at a time.
 * MainActivity holds this fragment as its AqeedahDataUpdateInterface while it is attached or
 * resumed, and each update or sort refills aqeedahList and resets the page to the first five. When
 * the adapter calls onLoadMore, a null progress row is appended and, two seconds later, replaced
 * by the next five items. Search text goes to the adapter's filter, and download-complete
 * broadcasts received while resumed redraw every row.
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
import bratera.abdulbasith.viewpager.datainterface.AqeedahDataUpdateInterface;
import bratera.abdulbasith.viewpager.listener.OnLoadMoreListener;
import bratera.abdulbasith.viewpager.model.Oeuvre;
import bratera.abdulbasith.viewpager.model.WrapContentLinearLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class AqeedahFragment extends Fragment implements AqeedahDataUpdateInterface, OnLoadMoreListener {

    /**
     * Full list from the latest update or sort; this same instance is given to the adapter's
     * constructor, so it is refilled with clear and addAll and never reassigned.
     */
    private List<Oeuvre> aqeedahList = new ArrayList<>();
    /**
     * Items paged in so far, taken in order from aqeedahList; grows by up to five per onLoadMore
     * and may briefly end with a null progress entry.
     */
    private List<Oeuvre> partialAqeedahList = new ArrayList<>();

    private OeuvreAdapter adapter;
    private SearchView searchView;
    /**
     * Both are created in initRecyclerView, on the thread running onCreateView, so onLoadMore
     * needs initRecyclerView to have run first.
     */
    private Handler handlerProgress, handler;
    /**
     * Set in onCreateView; while it is null, onResume and onPause skip the receiver.
     */
    private Activity mActivity;
    private View view;

    public AqeedahFragment() { }

    /**
     * Needs view to be inflated already. With no item animator, the placeholder and page inserts
     * from onLoadMore appear without animation.
     */
    public void initRecyclerView() {
        RecyclerView recyclerViewAqeedah = view.findViewById(R.id.aqeedah_recycler);

        handler = new Handler();
        handlerProgress = new Handler();

        recyclerViewAqeedah.setItemAnimator(null);
        recyclerViewAqeedah.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        adapter = new OeuvreAdapter(aqeedahList, getContext(), getActivity(), recyclerViewAqeedah, this);
        recyclerViewAqeedah.setAdapter(adapter);
    }

    /**
     * Runs only because onCreateView calls setHasOptionsMenu(true); the menu must contain
     * action_search with a SearchView as its action view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);


        // Submitting filters and drops keyboard focus, returning true as handled; each keystroke
        // also filters but returns false, so the SearchView keeps its default behaviour.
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
        view = inflater.inflate(R.layout.aqeedah_fragment, container, false);
        initRecyclerView();

        mActivity = getActivity();
        setHasOptionsMenu(true);

        // The ad request is sent right away, without waiting for the empty initialization
        // callback.
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        AdView mAdView = view.findViewById(R.id.adViewAqeedah);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        return view;
    }

    /**
     * Copying into the existing list means later changes to the caller's list do not reach this
     * fragment or its adapter.
     */
    @Override
    public void onAqeedahDataUpdated(List<Oeuvre> aqeedahList) {
        this.aqeedahList.clear();
        this.aqeedahList.addAll(aqeedahList);

        partialAqeedahList.clear();
        // An empty input gives an empty page. With 12 items, indices 0-4 are shown; with 3
        // items, all 3 are shown.
        if(this.aqeedahList.size() > 0) {
            for(int i = 0; i < 5 && i < this.aqeedahList.size(); i++) {
                partialAqeedahList.add(this.aqeedahList.get(i));
            }
        }

        adapter.addItems(partialAqeedahList);
    }

    /**
     * Same steps as onAqeedahDataUpdated, so a sort also drops pages added by onLoadMore and
     * starts again at five items.
     */
    @Override
    public void onAqeedahSorted(List<Oeuvre> aqeedahList) {
        this.aqeedahList.clear();
        this.aqeedahList.addAll(aqeedahList);
        partialAqeedahList.clear();

        if(this.aqeedahList.size() > 0) {
            for(int i = 0; i < 5 && i < this.aqeedahList.size(); i++) {
                partialAqeedahList.add(this.aqeedahList.get(i));
            }
        }

        // As in the update path, the adapter is called even with an empty page.
        adapter.addItems(partialAqeedahList);
    }

    /**
     * When the page is hidden, its search text is emptied without submitting and focus is dropped;
     * a null searchView means the menu was never built.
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
     * Registers as MainActivity's single aqeedah callback; onPause clears that slot and onResume
     * refills it only when it is empty.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MainActivity.setAqeedahDataUpdateInterface(this);
    }

    /**
     * Example: with 12 items and 5 shown, a null goes in at index 5; two seconds later it is
     * removed, start is 5, end is 10, and items 5-9 are added. The next call adds only 10 and 11,
     * as indices past the end and null entries are skipped.
     */
    @Override
    public void onLoadMore() {
        //add loading progress view
        handlerProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The zero delay still defers this insert to a later message on the looper instead
                // of running it inside the caller.
                partialAqeedahList.add(null);
                adapter.notifyItemInserted(partialAqeedahList.size() - 1);
            }
        }, 0);

        //remove progress view
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes the last entry, taken to be the placeholder; the 0 ms post runs before
                // this 2000 ms one on the same looper.
                partialAqeedahList.remove(partialAqeedahList.size() - 1);

                // After the removal, size equals the placeholder's old index.
                adapter.notifyItemRemoved(partialAqeedahList.size());

                //add items one by one
                int start = partialAqeedahList.size();
                int end = start + 5;

                for (int i = start; i < end; i++) {
                    if (i < aqeedahList.size() && null != aqeedahList.get(i)) {
                        partialAqeedahList.add(aqeedahList.get(i));
                        adapter.notifyItemInserted(partialAqeedahList.size() - 1);
                    }
                }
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

        // Fills the slot only when it is empty, so a callback already registered there is left in
        // place.
        if(MainActivity.getAqeedahDataUpdateInterface() == null) {
            MainActivity.setAqeedahDataUpdateInterface(this);
        }
        if(mActivity != null) {
            mActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The unregister uses the same null check as the register in onResume, keeping the two
        // paired.
        MainActivity.setAqeedahDataUpdateInterface(null);
        if(mActivity != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Any completed DownloadManager download makes every row rebind, whatever started it.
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
